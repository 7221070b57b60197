/*
 * Holds one page of a merchant's ratings as Gson reads it. The getters return an empty list or ""
 * for absent keys, so callers need no null checks.
 */
package com.galrovan.models.merchantPage;

import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of one page of a merchant's feedback. total_entries counts all pages.
 */
public class MerchantFeedbackListingResponse {

    @Expose
    private ArrayList<MerchantPageRating> ratings;
    @Expose
    @SerializedName("total_entries")
    private String totalEntries;

    /**
     * When the list is absent, each call returns a new empty list, so anything added to it is not
     * kept.
     */
    public ArrayList<MerchantPageRating> getRatings() {
        return ratings == null ? new ArrayList<MerchantPageRating>() : ratings;
    }

    public String getTotalEntries() {
        return StringUtils.nullToEmpty(totalEntries);
    }
}
