/*
 * Shows modal alert dialogs on a Home. A general two-button builder is filled from string
 * resources by the share, rate, feedback and unfollow helpers, and a separate builder handles the
 * upgrade prompt. None of these dialogs can be dismissed by back or by an outside touch, so the
 * user leaves through a button.
 */
package com.galrovan.ui.header;

import android.content.DialogInterface.OnClickListener;
import android.support.v7.app.AlertDialog;
import android.text.Html;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;

public class DialogHelper {
	public static void showAlertDialog(Home home, String title, String body, String positiveBtn, String negativeBtn, OnClickListener positiveBtnListener, OnClickListener negativeBtnListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(home);
		builder.setTitle(title);
		// The dialog is not cancelable, so back presses and outside touches are ignored and the
		// user must press a button.
		builder.setCancelable(false);
		builder.setMessage(body);
		builder.setPositiveButton(positiveBtn, positiveBtnListener);
		builder.setNegativeButton(negativeBtn, negativeBtnListener);
		builder.show();
	}
	
	public static void showShareAppDialog(Home home, OnClickListener positiveBtnListener, OnClickListener negativeBtnListener) {
		// Each wrapper resolves four strings from the Home's resources, in the order title,
		// message, positive and negative.
		showAlertDialog(home, home.getString(R.string.share_app_dialog_title),
				                    home.getString(R.string.share_app_dialog_message),
				                    home.getString(R.string.share_app_dialog_positive_button_text),
				                    home.getString(R.string.share_app_dialog_negative_button_text) , positiveBtnListener, negativeBtnListener);
	}
	
	public static void showRateAppDialog(Home home, OnClickListener positiveBtnListener, OnClickListener negativeBtnListener) {
		showAlertDialog(home, home.getString(R.string.rate_app_dialog_title),
				                    home.getString(R.string.rate_app_dialog_message),
				                    home.getString(R.string.rate_app_dialog_positive_button_text),
				                    home.getString(R.string.rate_app_dialog_negative_button_text) , positiveBtnListener, negativeBtnListener);
	}
	
	public static void showShareFeedbackDialog(Home home, OnClickListener positiveBtnListener, OnClickListener negativeBtnListener) {
		showAlertDialog(home, home.getString(R.string.share_feedback_dialog_title),
				                    home.getString(R.string.share_feedback_dialog_message),
				                    home.getString(R.string.share_feedback_dialog_positive_button_text),
				                    home.getString(R.string.share_feedback_dialog_negative_button_text) , positiveBtnListener, negativeBtnListener);
	}
	
	public static void showUpgradeDialog(Home home, String message, boolean allowCancel, OnClickListener positiveBtnListener, OnClickListener negativeBtnListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(home);
        builder.setTitle(home.getString(R.string.upgrade_available_dialog_title));
        // The message is parsed as HTML, so markup in it renders as styled text instead of
        // appearing literally.
        builder.setMessage(Html.fromHtml(message));
        builder.setPositiveButton(home.getString(R.string.upgrade_available_dialog_positive_button_text), positiveBtnListener);
        
        // Without allowCancel only the positive button exists, and with cancel disabled below,
        // that button is the only way out.
        if (allowCancel) {
        	builder.setNegativeButton(home.getString(R.string.upgrade_available_dialog_negative_button_text), negativeBtnListener);
        }
        builder.setCancelable(false);
        builder.show();
	}

	public static void showUnfollowDialog(Home home, String label, OnClickListener positiveBtnListener) {
		// The title is empty and the trimmed label is inserted into the message format. The
		// negative button has a null listener, so pressing it just closes the dialog.
		showAlertDialog(home, "", String.format(home.getString(R.string.unfollow_dialog_message), label.trim()),
								    home.getString(R.string.unfollow_dialog_positive_button_text),
								    home.getString(R.string.unfollow_dialog_negative_button_text),
								    positiveBtnListener, null);
	}
}
