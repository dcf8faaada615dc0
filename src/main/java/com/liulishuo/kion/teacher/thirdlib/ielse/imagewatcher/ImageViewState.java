/*
 * Keeps snapshots of a View's translation, scale, alpha and layout size as objects stored in the
 * view's own keyed tags, one per state id. captureState records the view's live values under a
 * tag, reusing any snapshot already stored there. applyState writes a stored snapshot back onto
 * the view. animateToState captures the current values and, if a target snapshot exists, builds a
 * 200 ms 0-to-1 ValueAnimator whose update listener is given both snapshots. The chainable setters
 * adjust a snapshot before it is applied or animated to, and AnimatorWrapper lets callers chain
 * listener setup even when no animator was built.
 */
package com.liulishuo.kion.teacher.thirdlib.ielse.imagewatcher;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import com.liulishuo.kion.teacher.thirdlib.R;

class ImageViewState {
    /**
     * Tag id given when the snapshot is created; copyState sets it to the destination tag without
     * storing the copy on any view.
     */
    int mTag;

    float translationX;
    float translationY;
    float scaleX;
    float scaleY;
    float alpha;

    int width;
    int height;

    /**
     * The state ids are resource ids because View.setTag(int, Object) accepts only resource ids as
     * keys.
     */
    static final int STATE_ORIGIN = R.id.state_origin;
    static final int STATE_THUMB = R.id.state_thumb;
    static final int STATE_DEFAULT = R.id.state_default;
    static final int STATE_CURRENT = R.id.state_current;
    static final int STATE_TEMP = R.id.state_temp;
    static final int STATE_TOUCH_DRAG = R.id.state_touch_drag;
    static final int STATE_EXIT = R.id.state_exit;
    static final int STATE_TOUCH_SCALE = R.id.state_touch_scale;

    private ImageViewState(int tag) {
        this.mTag = tag;
    }

    static void clearTag(View view, int tag) {
        if (view == null) {
            return;
        }

        view.setTag(tag, null);
    }

    static ImageViewState getState(View view, int tag) {
        if (view == null) {
            return null;
        }

        // A tag under this key holding some other type would throw ClassCastException here.
        return view.getTag(tag) == null ? null : (ImageViewState) view.getTag(tag);
    }

    static void applyState(View view, int tag) {
        ImageViewState state = getState(view, tag);

        if (state != null) {
            view.setTranslationX(state.translationX);
            view.setTranslationY(state.translationY);
            view.setScaleX(state.scaleX);
            view.setScaleY(state.scaleY);
            view.setAlpha(state.alpha);

            // Layout params are changed and a layout pass requested only when the size differs, so
            // transform-only changes skip relayout; the view must already have layout params.
            if (view.getLayoutParams().width != state.width
                    || view.getLayoutParams().height != state.height) {
                view.getLayoutParams().width = state.width;
                view.getLayoutParams().height = state.height;

                view.requestLayout();
            }
        }
    }

    static AnimatorWrapper animateToState(View view, int tag) {
        ValueAnimator animator = null;
        if (view != null) {
            // Every call overwrites the shared STATE_CURRENT snapshot, so the animation always
            // starts from the view's values at this moment.
            ImageViewState current = captureState(view, STATE_CURRENT);

            // start from the origin size when the current size is zero
            if (current.width == 0 && current.height == 0) {
                // Example: a view not yet laid out reports 0x0, so with an origin snapshot of
                // 300x200 the start size becomes 300x200; one zero dimension alone leaves the size
                // as captured.
                ImageViewState origin = getState(view, STATE_ORIGIN);
                if (origin != null) {
                    current.setWidth(origin.width).setHeight(origin.height);
                }
            }

            ImageViewState to = getState(view, tag);

            // With no target stored the animator stays null, and the returned wrapper's create()
            // then yields null, so callers must check it.
            if (to != null) {
                animator = ValueAnimator.ofFloat(0, 1).setDuration(200);
                animator.addUpdateListener(new StateAnimatorListener(view, current, to));
            }
        }

        return new AnimatorWrapper(animator);
    }

    static ImageViewState captureState(View view, int tag) {
        if (view == null) {
            return null;
        }

        ImageViewState state = getState(view, tag);
        // Only the first capture for a tag creates and stores an object; later captures mutate
        // that instance, so earlier references see the new values.
        if (state == null) {
            state = new ImageViewState(tag);
            view.setTag(tag, state);
        }

        state.width = view.getWidth();
        state.height = view.getHeight();
        state.translationX = view.getTranslationX();
        state.translationY = view.getTranslationY();
        state.scaleX = view.getScaleX();
        state.scaleY = view.getScaleY();
        state.alpha = view.getAlpha();

        return state;
    }

    static ImageViewState copyState(ImageViewState state, int destTag) {
        ImageViewState newState = new ImageViewState(destTag);
        newState.width = state.width;
        newState.height = state.height;
        newState.translationX = state.translationX;
        newState.translationY = state.translationY;
        newState.scaleX = state.scaleX;
        newState.scaleY = state.scaleY;
        newState.alpha = state.alpha;

        return newState;
    }

    ImageViewState alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    ImageViewState scaleX(float s) {
        this.scaleX = s;
        return this;
    }

    /**
     * Multiplies rather than sets: a scaleX of 0.5 scaled by 2 becomes 1.0.
     */
    ImageViewState scaleXBy(float s) {
        this.scaleX *= s;
        return this;
    }

    ImageViewState scaleY(float s) {
        this.scaleY = s;
        return this;
    }

    ImageViewState scaleYBy(float s) {
        this.scaleY *= s;
        return this;
    }

    ImageViewState setHeight(int height) {
        this.height = height;
        return this;
    }

    ImageViewState setWidth(int width) {
        this.width = width;
        return this;
    }

    ImageViewState translationX(float t) {
        this.translationX = t;
        return this;
    }

    ImageViewState translationY(float t) {
        this.translationY = t;
        return this;
    }

    static class AnimatorWrapper {
        ValueAnimator animator;

        AnimatorWrapper(ValueAnimator animator) {
            this.animator = animator;
        }

        AnimatorWrapper addListener(Animator.AnimatorListener listener) {
            // The null check keeps the chain working when animateToState found no target state.
            if (animator != null) {
                animator.addListener(listener);
            }

            return this;
        }

        ValueAnimator create() {
            return animator;
        }
    }
}
