/*
 * A list popup that dismisses itself on the first press of the back key and consumes it, while
 * repeats from a held key go to the superclass.
 */
package com.galrovan.ui.header;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.ListPopupWindow;

public class BackDismissPopup extends ListPopupWindow {
	public BackDismissPopup(Context context) {
		super(context);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
