/*
 * Interpolates linearly between two ImageViewState snapshots on each frame of a ValueAnimator,
 * using from + (to - from) * p for each property.
 */
package com.liulishuo.kion.teacher.thirdlib.ielse.imagewatcher;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Moves a view from one state to another as the animation runs: translation, scale and alpha,
 * and the size when the two states differ in it.
 */
class StateAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    private final View view;
    private final ImageViewState from;
    private final ImageViewState to;

    StateAnimatorListener(View view, ImageViewState from, ImageViewState to) {
        this.view = view;
        this.from = from;
        this.to = to;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values; p = 0 is the from state and p = 1 is the to
        // state. For example, translationX going from 0 to 100 is 25 at p = 0.25.
        float p = (float) animation.getAnimatedValue();
        view.setTranslationX(from.translationX + (to.translationX - from.translationX) * p);
        view.setTranslationY(from.translationY + (to.translationY - from.translationY) * p);
        view.setScaleX(from.scaleX + (to.scaleX - from.scaleX) * p);
        view.setScaleY(from.scaleY + (to.scaleY - from.scaleY) * p);
        view.setAlpha(from.alpha + (to.alpha - from.alpha) * p);
        // A size change needs a layout pass, so it is done only when the sizes differ. Sizes are
        // cut to int: a width going from 100 to 201 is 150 at p = 0.5.
        if (from.width != to.width || from.height != to.height) {
            view.getLayoutParams().width = (int) (from.width + (to.width - from.width) * p);
            view.getLayoutParams().height = (int) (from.height + (to.height - from.height) * p);
            view.requestLayout();
        }
    }
}
