package com.galrovan.ui.adapters.banner.listeners;

/**
 * Called by TouchFeedback when a touch ends within the tap threshold of where it started.
 */
public interface TapListener {
    void onTap();
}
