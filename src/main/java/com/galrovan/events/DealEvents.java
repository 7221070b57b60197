package com.galrovan.events;

import android.content.Context;

import com.galrovan.utils.DebugLog;

/**
 * Logs what happened to a deal.
 */
public class DealEvents {

    public static void onFeedbackPosted(Context context, String dealId) {
        DebugLog.log("Feedback posted for deal " + dealId);
    }
}
