/*
 * Carries the reply to adding a new address: a success flag, per-field errors, the saved address,
 * the cart, removed deals and best-seller deals. The getters treat a missing value in different
 * ways. Errors falls back to a new object that is not stored, cart and both deal lists are created
 * once and kept, and the shipping address may be returned as null.
 */
package com.galrovan.models.shippingAddress;

import com.galrovan.models.cart.Cart;
import com.galrovan.models.cart.DealsRemoved;
import com.galrovan.models.deals.Deal;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EnterNewAddressResponse {


    @Expose
    private boolean success;

    @SerializedName("bestseller_deals")
    @Expose
    private ArrayList<Deal> bestSellerDeals;
    /**
     * @return success
     */
    public boolean isSuccess() {
        return this.success;
    }

    /**
     * @param success success
     */
    public void setSuccess(Boolean success) {
        // The Boolean is unboxed into the primitive field, so passing null throws a
        // NullPointerException.
        this.success = success;
    }


    @Expose
    private AddressErrors errors;

    /**
     * @return errors
     */
    public AddressErrors getErrors() {
        // While the field is null, each call returns a different empty AddressErrors whose
        // areErrorsPresent is false.
        if (this.errors == null) {
            return new AddressErrors();
        }
        return this.errors;
    }

    /**
     * @param errors errors
     */
    public void setErrors(AddressErrors errors) {
        this.errors = errors;
    }


    @SerializedName("shipping_address")
    @Expose
    private Address shippingAddress;

    /**
     * @return shippingAddress
     */
    public Address getShippingAddress() {
        // There is no fallback here: this returns null when the reply has no shipping_address.
        return this.shippingAddress;
    }

    /**
     * @param address address
     */
    public void setShippingAddress(Address address) {
        this.shippingAddress = address;
    }

    @Expose
    private Cart cart;

    /**
     * @return cart
     */
    public Cart getCart() {
        // The new Cart is stored, so later calls return the same instance and changes made to it
        // are kept.
        if (this.cart == null) {
            this.cart = new Cart();
        }
        return this.cart;
    }

    /**
     * @param cart cart
     */
    public void setCart(Cart cart) {
        this.cart = cart;
    }


    @Expose
    @SerializedName("deals_removed")
    private ArrayList<DealsRemoved> removedDealsList;

    /**
     * @return removedDealsList
     */
    public ArrayList<DealsRemoved> getRemovedDealsList() {
        if (this.removedDealsList == null) {
            removedDealsList = new ArrayList<>();
        }
        return this.removedDealsList;
    }

    /**
     * @param removedDealsList removedDealsList
     */
    public void setRemovedDealsList(ArrayList<DealsRemoved> removedDealsList) {
        this.removedDealsList = removedDealsList;
    }

    /**
     * @return List of best seller deals
     */
    public ArrayList<Deal> getBestSellerDeals() {
        if (this.bestSellerDeals == null) {
            bestSellerDeals = new ArrayList<>();
        }
        return this.bestSellerDeals;
    }

    /**
     * @param bestSellerDeals bestSellerDeals
     */
    public void setBestSellerDeals(ArrayList<Deal> bestSellerDeals) {
        this.bestSellerDeals = bestSellerDeals;
    }

}
