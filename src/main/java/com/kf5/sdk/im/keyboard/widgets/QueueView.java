/*
 * Takes the child edit field of the queue row after inflation and gives it a touch listener that
 * holds this view.
 */
package com.kf5.sdk.im.keyboard.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.kf5.sdk.R;

/**
 * Input row shown while waiting in the queue.
 */
public class QueueView extends LinearLayout {
    EditText queueEditText;

    public QueueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        queueEditText = findViewById(R.id.kf5_queue_edit);
        queueEditText.setOnTouchListener(new QueueViewTouchListener(this));
    }
}
