/*
 * Wraps a cart API reply: a success flag, an error message and a plain message, the Cart, the
 * deals removed from it and a list of bestseller deals. Getters for the cart and both lists create
 * and store empty values when missing, so print and callers can read them without null checks.
 */
package com.galrovan.models.cart;

import com.galrovan.models.deals.Deal;
import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CartResponse  {

    @Expose
    private boolean success;
    /**
     * Read from "error_message", a different key from the "error_messages" used by Cart and
     * CartItem.
     */
    @Expose
    @SerializedName("error_message")
    private String errorMessage;
    @Expose
    private Cart cart;
    @Expose
    @SerializedName("deals_removed")
    private ArrayList<DealsRemoved> removedDealsList;
    @Expose
    @SerializedName("bestseller_deals")
    private ArrayList<Deal> bestSellerDeals;
    @Expose
    private String message;

    public CartResponse() {

    }

    /**
     * Goes through the setters, so passing null leaves the field null until the matching getter
     * replaces it with an empty value.
     */
    public CartResponse(boolean success, Cart cart, ArrayList<Deal> bestSellerDeals, ArrayList<DealsRemoved> removedDealsList) {
        setSuccess(success);
        setCart(cart);
        setBestSellerDeals(bestSellerDeals);
        setRemovedDealsList(removedDealsList);
    }

    public void print() {
        DebugLog.log("Cart Response ===============");
        DebugLog.log("Success = " + isSuccess());
        DebugLog.log("ErrorMessage = " + getErrorMessage());
        // getBestSellerDeals runs before the loop below reads bestSellerDeals directly, so the
        // field is no longer null there.
        DebugLog.log("BestSellerDeals size  = " + getBestSellerDeals().size());
        DebugLog.log("RemovedDealsList size = " + getRemovedDealsList().size());
        DebugLog.log("Best Seller Deals: ==============");
        for (Deal deal : bestSellerDeals) {
            deal.print();
        }
        getCart().print();
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return StringUtils.nullToEmpty(errorMessage);
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Cart getCart() {
        // Stored once created, so the same Cart instance is returned on later calls and edits to
        // it persist.
        if (cart == null) {
            cart = new Cart();
        }
        return cart;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    public ArrayList<DealsRemoved> getRemovedDealsList() {
        if (removedDealsList == null) {
            removedDealsList = new ArrayList<>();
        }
        return removedDealsList;
    }

    public void setRemovedDealsList(ArrayList<DealsRemoved> removedDealsList) {
        this.removedDealsList = removedDealsList;
    }

    public ArrayList<Deal> getBestSellerDeals() {
        if (bestSellerDeals == null) {
            bestSellerDeals = new ArrayList<>();
        }
        return bestSellerDeals;
    }

    public void setBestSellerDeals(ArrayList<Deal> bestSellerDeals) {
        this.bestSellerDeals = bestSellerDeals;
    }


    public String getMessage() {
        return StringUtils.nullToEmpty(message);
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
