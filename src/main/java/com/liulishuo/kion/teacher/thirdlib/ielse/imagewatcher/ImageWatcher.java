/*
 * Shows a list of image Uris one at a time in a full-screen, black, FIT_CENTER ImageView. Touches
 * go through a GestureDetector: a horizontal fling moves position by one, and a confirmed single
 * tap removes the view from its parent. Each step clears the image and asks the Loader for the new
 * Uri. The callback draws only while its index still equals position, so a late result for an
 * image already left behind is dropped. setLoader must come before show, or no image is requested
 * until the next step.
 */
package com.liulishuo.kion.teacher.thirdlib.ielse.imagewatcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen image viewer laid over a screen: shows one image of a list at a time, a horizontal
 * fling goes to the next or previous one, a tap closes it. Images come through a Loader.
 */
public class ImageWatcher extends FrameLayout {

    public interface Loader {
        void load(Context context, Uri uri, LoadCallback callback);
    }

    public interface LoadCallback {
        void onResourceReady(Drawable resource);

        void onLoadFailed(Drawable errorDrawable);

        void onLoadCleared(Drawable placeholder);
    }

    private final ImageView imageView;
    private final GestureDetector gestures;
    private final List<Uri> urls = new ArrayList<>();
    private Loader loader;
    /**
     * Index of the shown image; it is -1 before any valid index has been shown.
     */
    private int position;

    public ImageWatcher(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the gesture from its first touch. Without it, the detector
                // would not get the later events that make up a fling or a tap.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                dismiss();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a mostly horizontal fling counts. A negative velocityX (finger moving left)
                // goes to the next image, e.g. position 2 becomes 3. A step past either end is
                // ignored by showPosition.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    showPosition(position + (velocityX < 0 ? 1 : -1));
                }
                return true;
            }
        });
    }

    public void setLoader(Loader loader) {
        this.loader = loader;
    }

    public void show(List<Uri> urlList, int initPosition) {
        urls.clear();
        urls.addAll(urlList);
        // Reset so that showPosition does not skip an initPosition equal to the old position. An
        // out-of-range initPosition leaves -1 and an empty view.
        position = -1;
        showPosition(initPosition);
    }

    public int getCurrentPosition() {
        return position;
    }

    private void showPosition(int index) {
        // An index outside the list, or the image already shown, changes nothing and starts no
        // load.
        if (index < 0 || index >= urls.size() || index == position) {
            return;
        }
        position = index;
        // Cleared first so the old image does not stay up while the new one loads.
        imageView.setImageDrawable(null);
        if (loader != null) {
            loader.load(getContext(), urls.get(index), new LoadCallback() {
                @Override
                public void onResourceReady(Drawable resource) {
                    if (index == position) {
                        imageView.setImageDrawable(resource);
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    if (index == position) {
                        imageView.setImageDrawable(errorDrawable);
                    }
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    if (index == position) {
                        imageView.setImageDrawable(placeholder);
                    }
                }
            });
        }
    }

    public void dismiss() {
        // Only a ViewGroup parent can remove the view; with no parent, nothing happens.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }
}
