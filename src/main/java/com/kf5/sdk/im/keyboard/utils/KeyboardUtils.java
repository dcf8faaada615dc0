/*
 * Static helpers for the chat input: reading window and screen facts from an Activity or Context,
 * and showing or hiding the soft keyboard through InputMethodManager.
 */
package com.kf5.sdk.im.keyboard.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height of the soft keyboard, taken as 240 dp. */
    public static int getKeyboardHeight(Context context) {
        // Converts dp to pixels and truncates: density 2.0 gives 480 px, and density 1.5 gives
        // 360.
        return (int) (240 * context.getResources().getDisplayMetrics().density);
    }

    public static View getRootView(Activity activity) {
        // Returns the content frame that holds the activity's own layout, not the whole decor
        // view.
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    public static void closeSoftKeyboard(Context context) {
        // Hiding needs a window token from a focused view, so nothing happens for a non-Activity
        // context or when no view has focus.
        if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void openSoftKeyboard(EditText editText) {
        // The field takes focus first so that showSoftInput targets a focused view.
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, 0);
    }
}
