/*
 * Fades a view in from fully transparent to fully opaque, by default over 500 ms with an
 * accelerate-decelerate curve. buildAnimator prepares the view and returns an unstarted set, and
 * start builds the set and runs it at once. The chained setters return this, so the duration and
 * listener can be set in one expression before start.
 */
package com.galrovan.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class FadeInAnimation extends ViewAnimation {

	TimeInterpolator interpolator;
	long duration;
	AnimationCallback listener;

	public FadeInAnimation(View v) {
		view = v;
		interpolator = new AccelerateDecelerateInterpolator();
		duration = 500;
		listener = null;
	}

	public void start() {
		buildAnimator().start();
	}

	public AnimatorSet buildAnimator() {
		// Alpha is forced to 0 and the view is made visible while building, so the view shows
		// transparent right away, even before the returned set is started.
		view.setAlpha(0f);
		view.setVisibility(View.VISIBLE);
		AnimatorSet set = new AnimatorSet();

		set.play(ObjectAnimator.ofFloat(view, View.ALPHA, 1f));

		set.setInterpolator(interpolator);
		set.setDuration(duration);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				// The listener is read when the set ends, not when it is built, so a listener set
				// or cleared while the fade runs still counts.
				if (getListener() != null) {
					getListener().onComplete(FadeInAnimation.this);
				}
			}
		});

		return set;
	}

	public FadeInAnimation setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	public AnimationCallback getListener() {
		return listener;
	}

	public FadeInAnimation setListener(AnimationCallback listener) {
		this.listener = listener;
		return this;
	}
}
