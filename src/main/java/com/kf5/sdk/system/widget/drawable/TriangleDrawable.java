/*
 * Draws a filled, anti-aliased triangle within the current bounds, pointing the way set in the
 * constructor; color, alpha and color filter all go through one Paint.
 */
package com.kf5.sdk.system.widget.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A filled triangle pointing TOP, BOTTOM, LEFT or RIGHT within its bounds (the bubbles' arrows).
 */
public class TriangleDrawable extends Drawable {
    /**
     * Direction codes; any value other than TOP, BOTTOM or LEFT reaches the default branch and
     * draws the RIGHT shape.
     */
    public static final int TOP = 12;
    public static final int BOTTOM = 13;
    public static final int LEFT = 14;
    public static final int RIGHT = 15;

    private final int direction;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TriangleDrawable(int direction, int color) {
        this.direction = direction;
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // A new path is built on every draw, so changed bounds are picked up with nothing cached.
        Path path = new Path();
        switch (direction) {
            case TOP:
                // Base along the bottom edge and tip at the top center: for bounds (0,0,20,10) the
                // points are (0,10), (10,0) and (20,10).
                path.moveTo(b.left, b.bottom);
                path.lineTo(b.centerX(), b.top);
                path.lineTo(b.right, b.bottom);
                break;
            case BOTTOM:
                path.moveTo(b.left, b.top);
                path.lineTo(b.centerX(), b.bottom);
                path.lineTo(b.right, b.top);
                break;
            case LEFT:
                // Base along the right edge and tip at the left middle: for bounds (0,0,10,20) the
                // points are (10,0), (0,10) and (10,20).
                path.moveTo(b.right, b.top);
                path.lineTo(b.left, b.centerY());
                path.lineTo(b.right, b.bottom);
                break;
            default:
                path.moveTo(b.left, b.top);
                path.lineTo(b.right, b.centerY());
                path.lineTo(b.left, b.bottom);
        }
        // close adds the third side back to the start, and drawPath fills the shape with the
        // paint's default fill style.
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the corners around the triangle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
