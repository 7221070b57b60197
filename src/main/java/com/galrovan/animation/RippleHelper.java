package com.galrovan.animation;

import android.view.View;

import com.balysv.materialripple.MaterialRippleLayout;

public class RippleHelper {

    /**
     * Returns null when the builder throws IllegalStateException, so callers must check.
     */
    public static MaterialRippleLayout applyRipple(View v) {
        try {
            return MaterialRippleLayout.cs(v).dZ(0xFF000000).aF(true).H(0.1f).aG(true).ed(2).eb(150).ec(50).aH(true).ea(10).ot();
        }
        catch (IllegalStateException e) {
            return null;
        }
    }
}
