/*
 * Shrinks a view out, then grows it back in, then makes sure it is visible 500 ms later. start
 * builds a fresh pair of animations and links them by listeners. scaleOut's end starts scaleIn,
 * and scaleIn's end calls showAfterDelay.
 */
package com.galrovan.animation;

import android.view.View;

public class ScaleTransition {

    private ScaleInAnimation scaleIn;
    private ScaleOutAnimation scaleOut;
    private View view;

    public ScaleTransition(View v) {
        view = v;
    }

    public void start() {
        scaleIn = new ScaleInAnimation(view);
        scaleOut = new ScaleOutAnimation(view);

        scaleOut.setListener(new AnimationCallback() {
            @Override
            public void onComplete(ViewAnimation animation) {
                scaleIn.start();
            }
        });
        scaleOut.start();

        // scaleIn's listener is read only when scaleIn ends, and scaleIn starts only from
        // scaleOut's callback, so setting it after scaleOut.start still takes effect.
        scaleIn.setListener(new AnimationCallback() {
            @Override
            public void onComplete(ViewAnimation animation) {
                showAfterDelay();
            }
        });
    }

    public void showAfterDelay() {
        // Clearing both listeners ends the chain. The posted runnable then forces the view visible
        // after 500 ms.
        scaleOut.setListener(null);
        scaleIn.setListener(null);

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
            }
        }, 500);
    }

}
