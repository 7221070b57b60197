/*
 * Fades a view out to alpha 0, by default over 500 ms, then hides it. The end handler puts its
 * opacity back, so a later show brings it back at its old opacity. As with the fade-in, start
 * builds the set and runs it, and the setters chain.
 */
package com.galrovan.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class FadeOutAnimation extends ViewAnimation {

	TimeInterpolator interpolator;
	long duration;
	AnimationCallback listener;

	public FadeOutAnimation(View v) {
		view = v;
		interpolator = new AccelerateDecelerateInterpolator();
		duration = 500;
		listener = null;
	}

	public void start() {
		buildAnimator().start();
	}

	public AnimatorSet buildAnimator() {
		// Captured when the set is built, so the end handler restores the alpha the view had
		// before fading, for example 0.8 rather than 0.
		final float originalAlpha = view.getAlpha();
		AnimatorSet set = new AnimatorSet();

		set.play(ObjectAnimator.ofFloat(view, View.ALPHA, 0f));

		set.setInterpolator(interpolator);
		set.setDuration(duration);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				// INVISIBLE is set before alpha is restored, so the view never shows at full
				// alpha. It keeps its layout space.
				view.setVisibility(View.INVISIBLE);
				view.setAlpha(originalAlpha);

				if (getListener() != null) {
					getListener().onComplete(FadeOutAnimation.this);
				}
			}
		});

		return set;
	}

	public FadeOutAnimation setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	public AnimationCallback getListener() {
		return listener;
	}

	public FadeOutAnimation setListener(AnimationCallback listener) {
		this.listener = listener;
		return this;
	}
}
