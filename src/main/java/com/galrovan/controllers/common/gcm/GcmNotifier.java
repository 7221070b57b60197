/*
 * Builds and posts a notification from a parsed push payload. send picks the phone or tablet image
 * URL and downloads it through Picasso. showNotification then picks a layout from the result: a
 * big picture when an image loaded, an inbox list when the body parses as a list of titles, and
 * big text otherwise. Tapping the notification opens Home with the payload's routing extras. The
 * service that created the notifier is the Context for every system call.
 */
package com.galrovan.controllers.common.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.models.gcm.GCMPushNotificationResponse;
import com.galrovan.utils.AppUtils;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Posts one notification per push payload, loading its image first. Both run on the calling job's
 * background thread, so the job ends only once the notification is posted.
 */
public class GcmNotifier {

    GCMPushNotificationResponse response;
    GCMIntentService service;
    /**
     * Assigned in showNotification, just before it is used.
     */
    private NotificationManager notificationManager;
    /**
     * Shared key under which inbox-style notifications are grouped as a summary.
     */
    private final String groupKey = "group_key_titles";
    /**
     * The same id names the builder's channel and the channel created on Android O and later, so
     * the two must stay equal.
     */
    private final String channelId = "channel_DD";
    private final String channelName = "myChannel";

    public GcmNotifier(GCMPushNotificationResponse response, GCMIntentService service) {
        this.response = response;
        this.service = service;
    }

    public void send() {
        ImageLoadTask task = new ImageLoadTask();
        // A failed download yields null, which showNotification treats as having no image.
        task.showNotification(task.doInBackground(response.getImageURL(AppUtils.isTablet(service))));
    }

    class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        private String imageUrl;
        private Exception exception;

        /**
         * Picasso's get() blocks until the bitmap loads. On any failure the exception is kept in
         * the field and null is returned.
         */
        protected Bitmap doInBackground(String... urls) {
            try {
                imageUrl = urls[0];
                return Picasso.get().load(imageUrl).get();
            } catch (Exception e) {
                exception = e;
                return null;
            }
        }

        protected void onPostExecute(Bitmap image) {
            showNotification(image);
        }

        protected void showNotification(Bitmap bitmap) {
            // Vibrates for 600 ms before posting, and only when the payload asks for it.
            if (response.getVibrate()) {
                ((Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(600);
            }
            notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

            // The extra keys match the payload keys that GCMIntentService reads, so Home receives
            // the same routing values.
            Intent notificationIntent = new Intent(service, Home.class);
            notificationIntent.putExtra("value_page_type", response.getPageType());
            notificationIntent.putExtra("value_page_id", response.getPageId());
            notificationIntent.putExtra("value_tag", response.getTag());
            notificationIntent.putExtra("value_content_url", response.getContentUrl());
            // The id travels as a string extra, while notify below uses it as the int notification
            // id.
            notificationIntent.putExtra("value_id", "" + response.getId());
            // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP reuses an
            // existing Home by clearing the activities above it.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The current time, truncated to int, gives each PendingIntent its own request code.
            // Because of this, FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier
            // notification that is still showing.
            int requestID = (int) System.currentTimeMillis();
            PendingIntent contentIntent = PendingIntent.getActivity(service, requestID,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Bitmap icon = BitmapFactory.decodeResource(service.getResources(),
                    R.drawable.ic_launcher);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(service, channelId)
                    .setSmallIcon(R.drawable.notification_icon_white)
                    .setColor(service.getResources().getColor(R.color.color_primary_dark))
                    .setContentTitle(response.getTitle())
                    .setContentText(response.getBody());

            if (bitmap != null) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.setBigContentTitle(response.getTitle());
                bigPictureStyle.setSummaryText(response.getBody());
                bigPictureStyle.bigPicture(bitmap);
                builder.setStyle(bigPictureStyle);
            } else {

                // Without an image the body is read as a JSON list of deal titles.
                ArrayList<String> titles = (ArrayList<String>) AppUtils.fromJson(response.getBody(),
                        TypeToken.get(ArrayList.class));

                // When parsing gives no titles, the branch falls through to plain big text, so an
                // ordinary text body still shows in full.
                if (titles != null && !titles.isEmpty()) {
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    inboxStyle.setBigContentTitle(response.getTitle());
                    // The summary and the collapsed text both show the count; for example, three
                    // titles give the deal_s format filled with 3.
                    inboxStyle.setSummaryText(String.format(service.getString(R.string.deal_s),
                            titles.size()));

                    for (String notificationString : titles) {
                        inboxStyle.addLine(notificationString);
                    }

                    builder.setStyle(inboxStyle);
                    builder.setContentText(String.format(service.getString(R.string.deal_s),
                            titles.size()));

                    // Posted as the summary of the group, so the list of titles stands for the
                    // whole set.
                    builder.setGroup(groupKey);
                    builder.setGroupSummary(true);
                } else {
                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(response.getBody()));
                }
            }
            // Priority applies before Android O; from O on, the channel's high importance takes
            // its place.
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setContentIntent(contentIntent);
            builder.setAutoCancel(true);

            // Channels exist only from API 26. Creating a channel with an existing id again keeps
            // the importance it was first given.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(mChannel);
            }
            // A later payload with the same id replaces this notification instead of adding
            // another.
            notificationManager.notify(response.getId(), builder.build());
        }
    }
}
