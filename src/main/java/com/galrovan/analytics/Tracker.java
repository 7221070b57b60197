package com.galrovan.analytics;

import android.content.Context;

import com.galrovan.models.orders.OrderDetails.OrderDetailsResponse;
import com.galrovan.utils.DebugLog;

/**
 * Tracking sink for screens, events and placed orders. Nothing reads them back; each is only
 * logged.
 */
public class Tracker {

    public static void initialize(Context context) {
        DebugLog.log("tracking started");
    }

    public static void trackScreen(Context context, String screenName) {
        DebugLog.log("tracking screen " + screenName);
    }

    public static void trackEvent(Context context, String event) {
        DebugLog.log("tracking event " + event);
    }

    public static void trackOrder(Context context, OrderDetailsResponse orderDetailsResponse) {
        DebugLog.log("tracking order " + orderDetailsResponse);
    }
}
