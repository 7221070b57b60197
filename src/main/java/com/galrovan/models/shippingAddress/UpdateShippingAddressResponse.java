/*
 * Carries the reply to editing an address: a success flag, per-field errors, the updated address,
 * the cart, removed deals and best-seller deals. No getter for an object or list returns null.
 * Errors and the shipping address fall back to new objects that are not stored, while cart and the
 * deal lists are created once and kept.
 */
package com.galrovan.models.shippingAddress;

import com.galrovan.models.cart.Cart;
import com.galrovan.models.cart.DealsRemoved;
import com.galrovan.models.deals.Deal;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UpdateShippingAddressResponse {

    @Expose
    private boolean success;

    @SerializedName("bestseller_deals")
    @Expose
    private ArrayList<Deal> bestSellerDeals;

    /**
     * @return success
     */
    public Boolean isSuccess() {
        // The primitive field is boxed on return, so this Boolean is never null; setSuccess
        // unboxes its argument and throws a NullPointerException for null.
        return this.success;
    }

    /**
     * @param success success
     */
    public void setSuccess(Boolean success) {
        this.success = success;
    }


    @Expose
    private AddressErrors errors;

    /**
     * @return errors
     */
    public AddressErrors getErrors() {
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
        // A missing address gives a new, unstored Address with every field null, so its getGlobal
        // is false; unlike EnterNewAddressResponse, this getter never returns null.
        if (this.shippingAddress == null) {
            return new Address();
        }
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
        // The list is created and stored on first read, so items added through the returned list
        // stay in this response.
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
