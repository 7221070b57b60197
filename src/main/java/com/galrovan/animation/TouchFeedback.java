/*
 * Gives a view press feedback. On touch down it grows to 110% over 100 ms, and on Lollipop and
 * later it also rises by 10 in translationZ. On up or cancel it animates back. A tap reaches the
 * TapListener only on an up that lands near the down point. Down, up and cancel are consumed, so
 * the view's own onTouchEvent does not get them, while moves and other actions return false. A
 * helper also plays the slide-up animation resource.
 */
package com.galrovan.animation;

import android.app.Activity;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galrovan.R;
import com.galrovan.ui.adapters.banner.listeners.TapListener;

public class TouchFeedback {
    public static void attachTouchFeedback(View view, final TapListener listener) {
        view.setOnTouchListener(new View.OnTouchListener() {

            // The down point is kept in this listener between events, so each view it is attached
            // to has its own pair. The coordinates are relative to the view.
            private float downX, downY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean consume = false;
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        consume = true;

                        downX = event.getX();
                        downY = event.getY();

                        // translationZ exists only from Lollipop on, so older devices get the
                        // scale alone.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            view.animate().setDuration(100).scaleX(1.1f).scaleY(1.1f).translationZ(10.0f);
                        } else {
                            view.animate().setDuration(100).scaleX(1.1f).scaleY(1.1f);
                        }
                        break;

                    // Cancel scales the view back like up, but only an up within the threshold
                    // fires onTap.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        consume = true;

                        float upX = event.getX();
                        float upY = event.getY();

                        // Worked example: a down at (40,40) and an up at (52,40) differ by 12,
                        // under 15, so onTap fires. An up at (55,40) differs by 15 and does not.
                        if (event.getAction() == MotionEvent.ACTION_UP && isTap(downX, upX, downY, upY)) {
                            listener.onTap();
                        }

                        // The reset runs after onTap, so the view scales back even when the
                        // listener handles the tap.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            view.animate().setDuration(100).scaleX(1.0f).scaleY(1.0f).translationZ(0.0f);
                        } else {
                            view.animate().setDuration(100).scaleX(1.0f).scaleY(1.0f);
                        }

                        break;
                }
                return consume;
            }
        });
    }

    // A touch counts as a tap when it moved less than 15 pixels on both axes
    static private boolean isTap(float downX, float upX, float downY, float upY) {
        // The limit is compared to raw event coordinates in pixels, so it is not scaled for screen
        // density.
        int threshold = 15;
        float diffX = Math.abs(downX - upX);
        float diffY = Math.abs(downY - upY);

        if(diffX >= threshold || diffY >= threshold) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Loads the slide-up animation from resources and starts it on the view.
     */
    public static void startSlideUp(Activity activity, View view) {
        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up_from_bottom);
        view.startAnimation(slideUp);
    }
}
