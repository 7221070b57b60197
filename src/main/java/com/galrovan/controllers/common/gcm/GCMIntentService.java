/*
 * Turns an incoming push payload into analytics and a posted notification. JobIntentService runs
 * onHandleWork on a background thread for each intent queued through enqueueWork. The handler
 * copies each string extra into a GCMPushNotificationResponse and records cart analytics when the
 * page type is "cart". For ordinary messages whose active flag is set, it passes the response to
 * GcmNotifier.
 */
package com.galrovan.controllers.common.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.galrovan.R;
import com.galrovan.analytics.Tracker;
import com.galrovan.models.gcm.GCMPushNotificationResponse;
import com.galrovan.utils.StringUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends JobIntentService {
    public static void enqueueWork(Context context, Intent work) {
        // 101 is the job id; JobIntentService expects every enqueue for this service class to use
        // the same id.
        enqueueWork(context, GCMIntentService.class, 101, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // An empty bundle skips everything, including tracking.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            Log.d("GCMIntentService", extras.toString());
            GCMPushNotificationResponse response = new GCMPushNotificationResponse(this);
            // Every value passes through StringUtils.nullToEmpty before its setter, so a key
            // missing from the payload does not leave a null for the equals calls below.
            response.setId(StringUtils.nullToEmpty(extras.getString("value_id")));
            response.setActive(StringUtils.nullToEmpty(extras.getString("value_active")));
            response.setBody(StringUtils.nullToEmpty(extras.getString("value_body")));
            response.setTitle(StringUtils.nullToEmpty(extras.getString("value_title")));
            response.setDate(StringUtils.nullToEmpty(extras.getString("value_date")));
            response.setTime(StringUtils.nullToEmpty(extras.getString("value_time")));
            response.setTag(StringUtils.nullToEmpty(extras.getString("value_tag")));
            response.setVibrate(StringUtils.nullToEmpty(extras.getString("value_vibrate")));
            response.setUrl(StringUtils.nullToEmpty(extras.getString("value_image")));
            response.setTabletUrl(StringUtils.nullToEmpty(extras.getString("value_tablet_image")));
            response.setPageType(StringUtils.nullToEmpty(extras.getString("value_page_type")));
            response.setPageId(StringUtils.nullToEmpty(extras.getString("value_page_id")));
            response.setContentUrl(StringUtils.nullToEmpty(extras.getString("value_content_url")));

            // Tracking runs before the message type is checked, so cart payloads are tracked even
            // when they arrive as send-error or deleted notices.
            if (response.getPageType().equals("cart")) {
                trackCartPush(this, response);
            }

            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send errors are ignored.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // Deleted-message notices are ignored.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Only a payload of ordinary message type whose active flag is set produces a
                // notification.
                if (response.getActive()) {
                    try {
                        // Any exception from loading the image or posting is caught and printed,
                        // so a bad payload ends this job without failing it.
                        new GcmNotifier(response, this).send();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Initializes the tracker, then logs a screen view and an event built from the payload's id
     * and title. A further event is logged only when the tag equals the cart-abandonment or
     * deal-expiry string resource; any other tag adds nothing more.
     */
    private void trackCartPush(Context context, GCMPushNotificationResponse response) {
        Tracker.initialize(context);
        Tracker.trackScreen(context, context.getString(R.string.GCMReceived));
        Tracker.trackEvent(context, String.format(getString(R.string.notif_id_received), response.getId(), response.getTitle()));
        String cartAbandonment = getString(R.string.cart_abandonment);
        String dealExpiry = getString(R.string.deal_expiry);
        if (response.getTag().equals(cartAbandonment)) {
            Tracker.trackEvent(context, cartAbandonment);
        } else if (response.getTag().equals(dealExpiry)) {
            Tracker.trackEvent(context, dealExpiry);
        }
    }
}
