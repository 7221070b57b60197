/*
 * Holds a follow or unfollow reply as Gson reads it. The string getters turn missing keys into "",
 * so callers can show them without null checks, and print logs every field.
 */
package com.galrovan.models.deals;

import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a follow or unfollow reply. followers_count is the merchant's count after the
 * action.
 */
public class FollowMerchantResponse {

    /**
     * A missing success key leaves the default false, so an absent flag reads as failure.
     */
    @Expose
    private boolean success;
    @Expose
    private String message;
    @Expose
    @SerializedName("error_message")
    private String errorMessage;
    /**
     * Stored as an int, so a reply without followers_count reads as 0.
     */
    @Expose
    @SerializedName("followers_count")
    private int followersCount;

    public void print() {
        DebugLog.log("Follow Merchant Response ===============");
        DebugLog.log("Success = " + isSuccess());
        DebugLog.log("Message = " + getMessage());
        DebugLog.log("ErrorMessage = " + getErrorMessage());
        DebugLog.log("Followers = " + getFollowersCount());
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return StringUtils.nullToEmpty(message);
    }

    public String getErrorMessage() {
        return StringUtils.nullToEmpty(errorMessage);
    }

    public int getFollowersCount() {
        return followersCount;
    }
}
