/*
 * Builds the overflow menu labels for the current session. The change-state entry always comes
 * first, with the selected state in brackets. A signed-out user then gets live chat and sign-in,
 * and a signed-in user gets six account entries followed by logout.
 */
package com.galrovan.ui.header;

import com.galrovan.models.locality.State;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.PrefsUtils;
import com.galrovan.utils.StringUtils;

import java.util.ArrayList;

public class OverflowMenuOptions {
	public static ArrayList<String> getOptions() {
		ArrayList<String> options = new ArrayList<String>();
		
		String stateName = State.getSelectedStateName();
		options.add(AccountMenuPopup.changeStateItem + " (" + stateName + ")");
		
		if (AppUtils.getAuthToken().equals("")) {
			options.add(AccountMenuPopup.liveChatItem);
			options.add(AccountMenuPopup.signInItem);
		} else {
			options.add(AccountMenuPopup.myWishListItem);
			options.add(AccountMenuPopup.walletItem);
			options.add(AccountMenuPopup.ordersItem);
			options.add(AccountMenuPopup.transactionsItem);
			options.add(AccountMenuPopup.changePasswordItem);
			options.add(AccountMenuPopup.liveChatItem);
			
			// A saved email is appended in brackets to the logout label, and without one the bare
			// label is used.
			if (StringUtils.isBlank(PrefsUtils.getString("email"))) {
				options.add(AccountMenuPopup.logoutItem);
			} else {
				options.add(AccountMenuPopup.logoutItem + " (" + PrefsUtils.getString("email") + ")");
			}
		}
		
		return options;
	}

}
