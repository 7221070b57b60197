/*
 * Wraps a view in a ripple layer with black colour, 0.1 alpha, a 150 ms ripple and a delayed
 * click. It returns null if the ripple library throws IllegalStateException while wrapping, so
 * callers must check for null.
 */
package com.galrovan.animation;

import android.view.View;

import com.balysv.materialripple.MaterialRippleLayout;

public class RippleHelper {

    public static MaterialRippleLayout applyRipple(View v) {
        try {
            return MaterialRippleLayout.on(v).rippleColor(0xFF000000).rippleOverlay(true).rippleAlpha(0.1f).rippleHover(true).rippleRoundedCorners(2).rippleDuration(150).rippleFadeDuration(50).rippleDelayClick(true).rippleDiameterDp(10).create();
        }
        catch (IllegalStateException e) {
            return null;
        }
    }
}
