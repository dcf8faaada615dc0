/*
 * Watches the IMView input field. Every finished edit goes to onInputTextChanged, and an edit that
 * adds characters inside a KF5ChatActivity starts a chat if one is not yet active.
 */
package com.kf5.sdk.im.keyboard.widgets;

import android.text.Editable;
import android.text.TextWatcher;

import com.kf5.sdk.im.ui.BaseChatActivity;
import com.kf5.sdk.im.ui.KF5ChatActivity;

class IMViewTextWatcher
    implements TextWatcher
{

    final IMView imView;

    IMViewTextWatcher(IMView imview)
    {
        imView = imview;
    }

    public void afterTextChanged(Editable editable)
    {
        imView.onInputTextChanged(editable);
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        // j is the replaced length and k is the new length, so j < k means the text grew. For
        // example, typing one character gives j 0 and k 1, while deleting one gives j 1 and k 0.
        if (j < k && (imView.getContext() instanceof KF5ChatActivity))
        {
            BaseChatActivity kf5chatactivity = (KF5ChatActivity)imView.getContext();
            if (!kf5chatactivity.isInChatMode())
            {
                kf5chatactivity.startChat();
                return;
            }
        }
    }
}
