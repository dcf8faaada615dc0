/*
 * Draws a filled triangle in a single colour, pointing down. Its top edge runs from (0, 0) to
 * (width, 0) and its apex sits at (width / 2, height). The reported intrinsic size is the float
 * size truncated to int, so 10.7 by 6.3 becomes 10 by 6.
 */
package com.kf5.sdk.system.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

class TriangleDrawable2 extends Drawable {
    final ActionSheetAdapter adapter;
    final int color;
    final float width;
    final float height;

    TriangleDrawable2(ActionSheetAdapter adapter, int color, float width, float height) {
        this.adapter = adapter;
        this.color = color;
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(Canvas canvas) {
        // A new Path and Paint are built on every draw. The coordinates start at the canvas origin
        // rather than at getBounds().
        Path path = new Path();
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width / 2, height);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Alpha and colour-filter requests have no effect, so the triangle always draws at its fixed
     * colour.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because everything outside the triangle stays transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) height;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) width;
    }
}
