/*
 * Plays the shake animation resource on a view, using the activity to load it.
 */
package com.galrovan.animation;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galrovan.R;

public class ShakeAnimation {
    public static void shakeView(Activity activity, View view) {
        Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
        view.startAnimation(shake);
    }
}
