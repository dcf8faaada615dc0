package com.kf5.sdk.im.expression.utils;

import android.content.Context;
import android.widget.EditText;

import com.kf5.sdk.im.keyboard.adapter.EmoticonsAdapter;
import com.kf5.sdk.im.keyboard.data.PageSetEntity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The common emoticon set (emoji) and how it goes into the chat input.
 */
public class ExpressionCommonUtils {
    private static final String[] EMOJI = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D",
            "\uD83D\uDE22", "\uD83D\uDE21", "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83D\uDE4F", "\u2764\uFE0F"};

    /** The chat input keeps several lines, so emoticons and text wrap. */
    public static void initEmoticonsEditText(EditText editText) {
        editText.setMaxLines(4);
    }

    public static EmoticonsAdapter.EmoticonClickListener getCommonEmoticonClickListener(EditText editText) {
        return emoticon -> editText.getText().insert(Math.max(0, editText.getSelectionStart()), emoticon);
    }

    public static EmoticonsAdapter getCommonAdapter(Context context, EmoticonsAdapter.EmoticonClickListener listener) {
        ArrayList<PageSetEntity> sets = new ArrayList<>();
        sets.add(new PageSetEntity("emoji", EMOJI[0], Arrays.asList(EMOJI)));
        return new EmoticonsAdapter(sets, listener);
    }
}
