/*
 * Grows a view from zero size to full size on both axes at once, by default over 500 ms with an
 * accelerate-decelerate curve. buildAnimator resets the view's state and returns an unstarted set,
 * and start runs it at once. The listener is told when the set ends.
 */
package com.galrovan.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ScaleInAnimation extends ViewAnimation {

    TimeInterpolator interpolator;
    long duration;
    AnimationCallback listener;

    public ScaleInAnimation(View v) {
        view = v;
        interpolator = new AccelerateDecelerateInterpolator();
        duration = 500;
        listener = null;

    }

    public void start() {
        buildAnimator().start();
    }

    public AnimatorSet buildAnimator() {
        // Scale is forced to 0 and the view made visible up front, so the growth always starts
        // from nothing, whatever scale it had.
        view.setScaleX(0.0f);
        view.setScaleY(0.0f);
        view.setVisibility(View.VISIBLE);

        AnimatorSet set = new AnimatorSet();

        // playTogether drives X and Y in step, so the view keeps its aspect ratio as it grows.
        set.playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f));

        set.setInterpolator(interpolator);
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
           public void onAnimationEnd(Animator animator) {
               // The listener is read at end time, which lets ScaleTransition clear it while the
               // set runs.
               if(getListener() != null) {
                   getListener().onComplete(ScaleInAnimation.this);
               }
           }
        });

        return set;
    }

    public AnimationCallback getListener() {
        return listener;
    }

    public ScaleInAnimation setListener(AnimationCallback lis) {
        listener = lis;
        return this;
    }


}
