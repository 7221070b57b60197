package com.galrovan.models.buyerFeedback;

import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A single buyer rating of a deal. It is Serializable, so a list of them can travel in a fragment's
 * arguments.
 */
public class Rating implements Serializable {

    @Expose private float rating;
    @Expose private String rated_by;
    @Expose private String comment;
    @Expose @SerializedName("time_ago") private String timeAgo;

    public float getRating() {
        return rating;
    }

    public String getRated_by() {
        return StringUtils.nullToEmpty(rated_by);
    }

    public String getComment() {
        return StringUtils.nullToEmpty(comment);
    }

    public String getTimeAgo() {
        return StringUtils.nullToEmpty(timeAgo);
    }
}
