/*
 * One page of a merchant's deals as Gson reads it, adding paging totals, location names and sales
 * counters to Merchant. It declares its own id and name fields and overrides the id and name
 * accessors to read them. getTotalSoldDeals derives a sold count when the JSON has no
 * total_deals_sold.
 */
package com.galrovan.models.merchantPage;

import com.galrovan.models.deals.Deal;
import com.galrovan.models.deals.Merchant;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MerchantDealsListing extends Merchant {

    @Expose private ArrayList<Deal> deals = new ArrayList<>();
    @Expose @SerializedName("per_page") private int perPage;
    @Expose @SerializedName("total_pages") private String totalPages;
    @Expose @SerializedName("total_entries") private int totalEntries;
    /**
     * Starts at -1 and stays there when the JSON has no total_deals_sold key; getTotalSoldDeals
     * treats -1 as that case.
     */
    @Expose @SerializedName("total_deals_sold") private int totalSoldDeals = -1;
    @Expose private String id;
    @Expose private String name;
    @Expose private String address;
    @Expose @SerializedName("area_name") private String areaName;
    @Expose @SerializedName("state_name") private String stateName;
    @Expose @SerializedName("country_name") private String countryName;
    @Expose @SerializedName("total_delivered_packages") private int totalDeliveredPackages;
    @Expose @SerializedName("total_redeemed_coupons") private int totalRedeemedCoupons;

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        // Returned as stored, so it can be null, unlike getMerchantName, which goes through
        // nullToEmpty.
        return id;
    }

    @Override
    public String getMerchantName() {
        return StringUtils.nullToEmpty(name);
    }

    @Override
    public void setMerchantName(String name) {
        this.name = name;
    }

    public ArrayList<Deal> getDeals() {
        return deals;
    }

    public void setDeals(ArrayList<Deal> deals) {
        this.deals = deals;
    }

    public int getPerPage() {
        return perPage;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public String getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(String totalPages) {
        this.totalPages = totalPages;
    }

    public int getTotalEntries() {
        return totalEntries;
    }

    public void setTotalEntries(int totalEntries) {
        this.totalEntries = totalEntries;
    }

    public int getTotalSoldDeals() {
        // With total_deals_sold absent, 4 delivered packages and 7 redeemed coupons give 11. A
        // sent value of 0 gives 0, and a sent -1 also takes the sum.
        return totalSoldDeals == -1? totalDeliveredPackages+totalRedeemedCoupons: totalSoldDeals;
    }

    /**
     * Returned as stored and may be null; the class has no setter for it.
     */
    public String getAddress() {
        return address;
    }

    public int getTotalDeliveredPackages() {
        return totalDeliveredPackages;
    }

    public void setTotalDeliveredPackages(int totalDeliveredPackages) {
        this.totalDeliveredPackages = totalDeliveredPackages;
    }

    public int getTotalRedeemedCoupons() {
        return totalRedeemedCoupons;
    }

    public void setTotalRedeemedCoupons(int totalRedeemedCoupons) {
        this.totalRedeemedCoupons = totalRedeemedCoupons;
    }
}
