/*
 * Carries a merchant's identity, feedback count, rating and follow state as mapped from JSON by
 * Gson. It implements Serializable so it can be written out with standard Java serialization. The
 * numeric and boolean fields are primitives, so a missing JSON key leaves them at 0, 0f or false.
 * The string getters pass their values through StringUtils before returning them.
 */
package com.galrovan.models.deals;

import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Merchant implements Serializable{

    /**
     * The field id is read from the JSON key merchant_id, not from id.
     */
    @Expose
    @SerializedName("merchant_id")
    private String id;

    @Expose
    @SerializedName("merchant_name")
    private String merchantName;

    @Expose
    @SerializedName("total_feedbacks")
    private int totalFeedback;

    @Expose
    @SerializedName("merchant_rating")
    private float merchantRating;

    @Expose
    @SerializedName("merchant_rating_description")
    private String merchantRatingDescription;

    @Expose
    @SerializedName("is_following")
    private boolean isFollowing;

    @Expose
    @SerializedName("followers_count")
    private int followersCount;

    public String getId() {
        return StringUtils.nullToEmpty(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The name is null-guarded first and then passed to StringUtils.capitalizeWords, so the
     * returned name can differ in letter case from what setMerchantName stored.
     */
    public String getMerchantName() {
        return StringUtils.capitalizeWords(StringUtils.nullToEmpty(merchantName));
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public int getTotalFeedback() {
        return totalFeedback;
    }

    public void setTotalFeedback(int totalFeedback) {
        this.totalFeedback = totalFeedback;
    }

    public float getMerchantRating() {
        return merchantRating;
    }

    public void setMerchantRating(float merchantRating) {
        this.merchantRating = merchantRating;
    }

    public String getMerchantRatingDescription() {
        return StringUtils.nullToEmpty(merchantRatingDescription);
    }

    public void setMerchantRatingDescription(String merchantRatingDescription) {
        this.merchantRatingDescription = merchantRatingDescription;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setIsFollowing(boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }
}
