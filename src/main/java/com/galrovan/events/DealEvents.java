package com.galrovan.events;

import android.content.Context;

import com.galrovan.utils.DebugLog;

import de.greenrobot.event.EventBus;

/**
 * Posted on the default EventBus when something about a deal changed, so screens that show the
 * deal can refresh it.
 */
public class DealEvents {

    private final String dealId;

    public DealEvents(String dealId) {
        this.dealId = dealId;
    }

    public String getDealId() {
        return dealId;
    }

    public static void onFeedbackPosted(Context context, String dealId) {
        DebugLog.log("Feedback posted for deal " + dealId);
        EventBus.getDefault().post(new DealEvents(dealId));
    }
}
