/*
 * Callback that the fade and scale animations call with themselves once their animator ends.
 */
package com.galrovan.animation;

public interface AnimationCallback {
    void onComplete(ViewAnimation animation);
}
