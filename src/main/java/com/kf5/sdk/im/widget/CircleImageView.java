/*
 * Clips the image view to an oval outline set in the constructor, so the drawing is cut to a
 * circle.
 */
package com.kf5.sdk.im.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * An image clipped to a circle (the avatars).
 */
public class CircleImageView extends ImageView {
    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToOutline(true);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The oval spans the full bounds, so a non-square view is clipped to an ellipse
                // rather than a circle.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
    }
}
