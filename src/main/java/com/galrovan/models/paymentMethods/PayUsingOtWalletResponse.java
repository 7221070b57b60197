/*
 * Holds the reply to a payment made through this wallet: a success flag, error text, the updated
 * cart, a payment token, deals removed from the cart and bestseller deals. Unlike the order model
 * getters, getCart and the two list getters create their default once and store it in the field.
 * Later calls therefore return the same object, and changes made to it persist. print writes the
 * flag, the error, a masked token marker and then the cart to DebugLog.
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

public class PayUsingOtWalletResponse {

    /**
     * Primitive field, so a missing success key leaves it false.
     */
    @Expose
    private boolean success;
    @Expose
    private String error;
    @Expose
    private Cart cart;

    @SerializedName("payment_token")
    @Expose
    private String paymentToken;

    @SerializedName("deals_removed")
    @Expose
    private ArrayList<DealsRemoved> removedDealsList;

    public void print() {
        DebugLog.log("Pay Using OT Wallet Response =====");

        DebugLog.log("success = " + isSuccess());
        DebugLog.log("error = " + getError());
        // the token itself is kept out of the log
        DebugLog.log("payment Token = " + (getPaymentToken().isEmpty() ? "" : "***"));

        // getCart creates and stores an empty Cart if none was sent, so printing never meets a
        // null cart.
        getCart().print();
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The Boolean argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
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

    public String getPaymentToken() {
        return StringUtils.nullToEmpty(paymentToken);
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public Cart getCart() {
        if (cart == null) {
            cart = new Cart();
        }
        return cart;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    /**
     * The first read on a reply without deals_removed installs an empty list in the field, so
     * callers can add to it and see the additions on later calls.
     */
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
