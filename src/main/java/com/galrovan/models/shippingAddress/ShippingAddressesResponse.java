/*
 * Carries the reply that lists addresses: the user's saved addresses and the pickup locations,
 * both as Address objects, plus a success flag, cart, removed deals and best-seller deals. If
 * either address list has been set to null, its getter returns a fresh empty list without storing
 * it. Cart and the two deal lists are instead created on first read and kept. print logs the flag,
 * then calls Address.print for each address in both lists.
 */
package com.galrovan.models.shippingAddress;

import com.galrovan.models.cart.Cart;
import com.galrovan.models.cart.DealsRemoved;
import com.galrovan.models.deals.Deal;
import com.galrovan.utils.DebugLog;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ShippingAddressesResponse {

    @Expose
    private boolean success;
    @SerializedName("user_addresses")
    @Expose
    private ArrayList<Address> userAddresses = new ArrayList<>();
    @SerializedName("bestseller_deals")
    @Expose
    private ArrayList<Deal> bestSellerDeals;

    @SerializedName("pickup_locations")
    @Expose
    private ArrayList<Address> pickupLocations = new ArrayList<>();

    @Expose
    @SerializedName("deals_removed")
    private ArrayList<DealsRemoved> removedDealsList;

    @Expose
    private Cart cart;

    /**
     * Cart and the deal lists are not logged; the address lists are read through their getters, so
     * a null list logs only its header.
     */
    public void print() {
        DebugLog.log("ShippingAddressesResponse ==========");

        DebugLog.log("success = " + isSuccess());

        DebugLog.log("userAddresses ======= ");

        for (Address userAddress : this.getUserAddresses()) {
            userAddress.print();
        }
        DebugLog.log("pickup locations ======= ");
        for (Address pickupLocation : this.getPickupLocations()) {
            pickupLocation.print();
        }


    }

    /**
     * @return success
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * @param success
     * success
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * @return userAddresses
     */
    public ArrayList<Address> getUserAddresses() {
        // Changes made to the fallback list are lost because it is never assigned to the field; a
        // non-null list is returned as the live field, so changes to it are kept.
        if (this.userAddresses == null) {
            return new ArrayList<Address>();
        }
        return userAddresses;
    }

    /**
     * @param userAddresses
     * userAddresses
     */
    public void setUserAddresses(ArrayList<Address> userAddresses) {
        this.userAddresses = userAddresses;
    }

    /**
     * @return pickupLocations
     */
    public ArrayList<Address> getPickupLocations() {
        if (this.pickupLocations == null) {
            return new ArrayList<Address>();
        }
        return pickupLocations;
    }

    /**
     * @param pickupLocations
     * pickupLocations
     */
    public void setPickupLocations(ArrayList<Address> pickupLocations) {
        this.pickupLocations = pickupLocations;
    }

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
     * @param cart
     * cart
     */
    public void setCart(Cart cart) {
        this.cart = cart;
    }


    /**
     * @return removedDealsList
     */
    public ArrayList<DealsRemoved> getRemovedDealsList() {
        // Unlike the address lists, the created list is stored, so items added to the returned
        // list stay part of this response.
        if (this.removedDealsList == null) {
            removedDealsList = new ArrayList<>();
        }
        return this.removedDealsList;
    }

    /**
     * @param removedDealsList
     * removedDealsList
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
     * @param bestSellerDeals
     * bestSellerDeals
     */
    public void setBestSellerDeals(ArrayList<Deal> bestSellerDeals) {
        this.bestSellerDeals = bestSellerDeals;
    }

}
