/*
 * One rating left on a merchant page, filled by Gson from @Expose fields, with JSON names mapped
 * through @SerializedName. It implements Serializable, so instances can go through Java
 * serialization. comment, rated_by and deal title pass through StringUtils.nullToEmpty, while
 * createdAt, timeAgo and permaLink are returned as stored and may be null. print writes the id,
 * rating, rater, comment and creation time to DebugLog.
 */
package com.galrovan.models.merchantPage;

import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MerchantPageRating implements Serializable{

    @Expose private int id;
    /**
     * A float, so Gson reads fractional ratings such as 4.5.
     */
    @Expose private float rating;
    @Expose private String rated_by;
    @Expose private String comment;
    @Expose @SerializedName("created_at") private String createdAt;
    @Expose @SerializedName("permalink") private String permaLink;
    @Expose @SerializedName("time_ago") private String timeAgo;
    @Expose @SerializedName("deal_title") private String dealTitle;

    /**
     * Leaves out timeAgo, permaLink and dealTitle.
     */
    public void print() {
        DebugLog.log("MerchantPageRating ===============");
        DebugLog.log("id = "+ getId());
        DebugLog.log("rating = "+ getRating());
        DebugLog.log("rated_by = "+ getRated_by());
        DebugLog.log("comment = "+ getComment());
        DebugLog.log("createdAt = "+ getCreatedAt());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getComment() {
        return StringUtils.nullToEmpty(comment);
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getRated_by() {
        return StringUtils.nullToEmpty(rated_by);
    }

    public void setRated_by(String rated_by) {
        this.rated_by = rated_by;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public String getPermaLink() {
        return permaLink;
    }

    public void setPermaLink(String permaLink) {
        this.permaLink = permaLink;
    }

    public String getDealTitle() {
        return StringUtils.nullToEmpty(dealTitle);
    }

    public void setDealTitle(String dealTitle) {
        this.dealTitle = dealTitle;
    }
}
