/*
 * Subscribes the user's email to the server's mailing list, only while no primary email is stored.
 * subscribe takes the primary account name as the email and posts it as a form, with the given
 * state id and an android source tag. The shared listener logs an error, or on a success flag
 * stores that email as the primary one, so later calls send nothing.
 */
package com.galrovan.data;

import android.app.Activity;
import android.util.Log;

import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.SubscribeResponse;
import com.galrovan.utils.AccountUtils;
import com.galrovan.utils.StringUtils;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class EmailSubscriber {
	/**
	 * Set by subscribe and read later by the response listener when the reply arrives.
	 */
	private String email = "";
	private ServerResponseListener responseListener = new ServerResponseListener() {
		@Override
		public void handleResponse(LocalError error, Object data) {

			if(error != null) {
				Log.d("Inside Error", StringUtils.nullToEmpty(email));
			} else {
				SubscribeResponse response = (SubscribeResponse) data;
				response.print();

				// Boolean.TRUE.equals treats a null success flag like false, so no email is
				// stored.
				if(Boolean.TRUE.equals(response.getSuccess())) {
					AccountUtils.setPrimaryEmail(email);
				}
			}

		}
	};
	private Activity activity;

	public EmailSubscriber(Activity a) {
		activity = a;
	}

	public void subscribe(String state_id) {
		email = AccountUtils.getPrimaryEmail();
		// A request goes out only when no primary email is stored yet. Otherwise the method
		// returns without doing anything.
		if (StringUtils.isBlank(email)) {
			email = AccountUtils.getPrimaryAccountName(activity.getApplicationContext());
			// The header list is sent empty, and only the three form fields carry data.
			List<BasicNameValuePair> headerParams = new ArrayList<BasicNameValuePair>();
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("state_id", state_id));
			params.add(new BasicNameValuePair("source_app", "android"));
			GalroVanHttpClient client = new GalroVanHttpClient();
			client.postForm("/email_subscriptions/subscribe", headerParams, params
					, TypeToken.get(SubscribeResponse.class), responseListener);
		}
	}
}
