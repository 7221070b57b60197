/*
 * Holds one page of a deal listing: a success flag, the cart item count, pagination numbers, the
 * deals and the best-seller deals, all filled by Gson. Pagination values arrive as strings and
 * each getter converts them through AppUtils.parseIntOrZero, while the cart count stays a string.
 * print logs the success flag and each deal's details.
 */
package com.galrovan.models.deals;

import com.galrovan.utils.AppUtils;
import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DealsListingResponse {

    public void print() {
        DebugLog.log("Deals Listing ===============");
        DebugLog.log("Success = " + getSuccess());

        for (Deal deal : getDeals()) {
            deal.print();
        }
    }

    @Expose
    private boolean success;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @SerializedName("cart_items_count")
    @Expose
    private String cartItemCount;

    /**
     * Kept as text rather than a number, unlike the pagination fields below.
     */
    public String getCartItemCount() {
        return StringUtils.nullToEmpty(cartItemCount);
    }

    public void setCartItemCount(String cartItemCount) {
        this.cartItemCount = cartItemCount;
    }

    @SerializedName("total_entries")
    @Expose
    private String totalEntries;

    public int getTotalEntries() {
        return AppUtils.parseIntOrZero(totalEntries);
    }

    public void setTotalEntries(String totalEntries) {
        this.totalEntries = totalEntries;
    }

    @SerializedName("current_page")
    @Expose
    private String currentPage;

    public int getCurrentPage() {
        return AppUtils.parseIntOrZero(currentPage);
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    @SerializedName("total_pages")
    @Expose
    private String totalPages;

    public int getTotalPages() {
        return AppUtils.parseIntOrZero(totalPages);
    }

    public void setTotalPages(String totalPages) {
        this.totalPages = totalPages;
    }

    @SerializedName("per_page")
    @Expose
    private String perPage;

    public int getPerPage() {
        return AppUtils.parseIntOrZero(perPage);
    }

    public void setPerPage(String per_page) {
        this.perPage = per_page;
    }

    @Expose
    private ArrayList<Deal> deals = new ArrayList<>();

    /**
     * A JSON null replaces the default empty list; each call then yields a new empty list, so
     * print and other loops need no null check.
     */
    public ArrayList<Deal> getDeals() {
        return deals == null ? new ArrayList<Deal>() : deals;
    }

    public void setDeals(ArrayList<Deal> deals) {
        this.deals = deals;
    }

    @SerializedName("bestseller_deals")
    @Expose
    private ArrayList<Deal> bestsellerDeals = new ArrayList<>();

    /**
     * Unlike getDeals, this returns the field as stored, so a JSON null for bestseller_deals
     * reaches the caller as null.
     */
    public ArrayList<Deal> getBestsellerDeals() {
        return bestsellerDeals;
    }

    public void setBestsellerDeals(ArrayList<Deal> bestsellerDeals) {
        this.bestsellerDeals = bestsellerDeals;
    }

}
