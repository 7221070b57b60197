package com.galrovan.models.buyerFeedback;

import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of a deal's feedback page, and of the reply to a posted feedback. After a post,
 * rating holds the rating the server stored.
 */
public class FeedbackResponse {

    @Expose
    private boolean success;
    @Expose
    private String message;
    @Expose
    private Rating rating;
    @Expose
    private ArrayList<Rating> ratings;
    @Expose
    @SerializedName("total_entries")
    private String totalEntries;

    public void print() {
        DebugLog.log("Feedback Response ===============");
        DebugLog.log("Success = " + isSuccess());
        DebugLog.log("Message = " + getMessage());
        DebugLog.log("Ratings = " + getRatings().size());
        DebugLog.log("Total entries = " + getTotalEntries());
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return StringUtils.nullToEmpty(message);
    }

    /**
     * An absent rating reads as a new Rating with value 0.
     */
    public Rating getRating() {
        return rating == null ? new Rating() : rating;
    }

    public ArrayList<Rating> getRatings() {
        return ratings == null ? new ArrayList<Rating>() : ratings;
    }

    public String getTotalEntries() {
        return StringUtils.nullToEmpty(totalEntries);
    }
}
