/*
 * Holds the reply to a wallet payment: a success flag, error text, the updated cart, deals removed
 * from it, bestseller deals and an order_id. getCart and both list getters create their default
 * once and keep it in the field, so repeated calls share one object. getOrderId is the only getter
 * here that returns its field with no guard.
 */
package com.galrovan.models.paymentMethods;

import com.galrovan.models.cart.Cart;
import com.galrovan.models.cart.DealsRemoved;
import com.galrovan.models.deals.Deal;
import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PayUsingWalletResponse {

    @Expose
    private boolean success;
    @Expose
    private String error;
    @Expose
    private Cart cart;

    @SerializedName("deals_removed")
    @Expose
    private ArrayList<DealsRemoved> removedDealsList;

    @SerializedName("order_id")
    @Expose
    private String orderId;

    /**
     * Returns null when order_id is absent, unlike getError, so a caller has to check before using
     * the value.
     */
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void print() {
        DebugLog.log("Pay Using Wallet Response =====");

        DebugLog.log("success = " + isSuccess());
        DebugLog.log("error = " + getError());
        getCart().print();
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The Boolean is unboxed into a primitive, so a null argument throws NullPointerException.
     */
    public void setSuccess(Boolean b) {
        success = b;
    }

    public String getError() {
        return StringUtils.nullToEmpty(error);
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Lazy creation changes this response on first read; print depends on it so that it never
     * meets a null cart.
     */
    public Cart getCart() {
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
            removedDealsList = new ArrayList<DealsRemoved>();
        }
        return removedDealsList;
    }

    public void setRemovedDealsList(ArrayList<DealsRemoved> removedDealsList) {
        this.removedDealsList = removedDealsList;
    }

    @SerializedName("bestseller_deals")
    @Expose
    private ArrayList<Deal> bestSellerDeals;


    public ArrayList<Deal> getBestSellerDeals() {
        if(bestSellerDeals == null) {
            bestSellerDeals = new ArrayList<Deal>();
        }
        return bestSellerDeals;
    }

    public void setBestSellerDeals(ArrayList<Deal> bestSellerDeals) {
        this.bestSellerDeals = bestSellerDeals;
    }

}
