/*
 * Shrinks a view to zero size on both axes over 500 ms by default, then hides it. Its end handler
 * puts back the scale it had, so a later show is not stuck at zero size. The listener is told
 * after the view has been reset.
 */
package com.galrovan.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ScaleOutAnimation extends ViewAnimation {

    TimeInterpolator interpolator;
    long duration;
    AnimationCallback listener;

    public ScaleOutAnimation(View v) {
        view = v;
        interpolator = new AccelerateDecelerateInterpolator();
        duration = 500;
        listener = null;
    }

    public void start() {
        buildAnimator().start();
    }

    public AnimatorSet buildAnimator() {
        // Both scales are captured when the set is built, so a view at 0.5 returns to 0.5, not
        // 1.0.
        final float originalScaleX = view.getScaleX(), originalScaleY = view.getScaleY();

        AnimatorSet set = new AnimatorSet();

        set.playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, 0.0f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.0f));

        set.setInterpolator(interpolator);
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The view is hidden before its scale is restored, so it never flashes at full
                // size.
                view.setVisibility(View.INVISIBLE);
                view.setScaleX(originalScaleX);
                view.setScaleY(originalScaleY);
                if(getListener() != null) {
                    getListener().onComplete(ScaleOutAnimation.this);
                }
            }
        });

        return set;

    }

    public AnimationCallback getListener() {
        return listener;
    }

    public ScaleOutAnimation setListener(AnimationCallback lis) {
        listener = lis;
        return this;
    }


}
