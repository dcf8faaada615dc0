package com.kf5.sdk.system.utils;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Shows text with its links (web, mail, phone) clickable.
 */
public class Kf5CustomTextView {
    public static void applyText(Context context, TextView textView, String text, int linkMask) {
        textView.setText(text);
        Linkify.addLinks(textView, linkMask == 3 ? Linkify.ALL : linkMask);
        textView.setMovementMethod(new CustomMovementMethod());
    }

    public static class CustomMovementMethod extends LinkMovementMethod {
        /** Clears a pressed link's selection, e.g. before a long-press menu. */
        public void reset(Spannable buffer) {
            Selection.removeSelection(buffer);
        }
    }
}
