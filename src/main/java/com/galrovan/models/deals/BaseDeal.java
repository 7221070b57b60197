/*
 * Holds the fields shared by deal types: id, permalink, average rating, short title, wish-list
 * flag and end date, all filled by Gson. It implements Serializable, so every non-transient field
 * a subclass adds must also be serializable for the object to be written. Deal extends it with
 * display data.
 */
package com.galrovan.models.deals;

import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseDeal implements Serializable {

    @Expose
    private String id;

    public String getId() {
        return StringUtils.nullToEmpty(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    @Expose
    private String permalink;

    public String getPermalink() {
        return StringUtils.nullToEmpty(permalink);
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    @SerializedName("average_rating")
    @Expose
    private float averageRating;

    public float getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(float averageRating) {
        this.averageRating = averageRating;
    }

    @SerializedName("short_title")
    @Expose
    private String shortTitle;

    /**
     * Trimmed after null handling, so a title of "  Offer " reads as "Offer".
     */
    public String getShortTitle() {
        return StringUtils.nullToEmpty(shortTitle).trim();
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    @SerializedName("is_added_to_wishlist")
    @Expose
    private boolean isAddedToWishList;

    public boolean isAddedToWishList() {
        return isAddedToWishList;
    }
    
    public void setIsAddedToWishList(boolean isAddedToWishList) {
        this.isAddedToWishList = isAddedToWishList;
    }

    @SerializedName("end_date")
    @Expose
    private String endDate;

    /**
     * Returned raw, without null handling or parsing, so callers get whatever text the JSON held,
     * or null.
     */
    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

}
