/*
 * Common base that holds the target view. Each subclass constructor assigns it.
 */
package com.galrovan.animation;

import android.view.View;

public abstract class ViewAnimation {
	View view;
}
