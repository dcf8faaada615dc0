package com.kf5.sdk.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Input area of the robot chat; its Callback hears when the robot has answered.
 */
public class InputLayout extends LinearLayout {
    public interface Callback {
        void onRobotAnswered();
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
