/*
 * Models a cart as Gson fills it from JSON: totals and counts kept as strings, a shipping flag and
 * address, the user and the list of cart items. Getters stand in for absent values, so callers and
 * print can chain calls without null checks. getCartItems stores the list it creates, while
 * getShippingAddress and getUser hand back throwaway objects. isShippingAddressNeeded combines the
 * shipping flag with the address id.
 */
package com.galrovan.models.cart;

import com.galrovan.models.authentication.User;
import com.galrovan.models.shippingAddress.Address;
import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Cart {

    @Expose
    @SerializedName("error_messages")
    private String errorMessage;
    @Expose
    private String id;
    @Expose
    @SerializedName("cart_sub_total")
    private String cartSubTotal;
    @Expose
    @SerializedName("includes_shipping_item")
    private boolean includeShippingItems;
    @Expose
    @SerializedName("shipping_address")
    private Address shippingAddress;
    @Expose
    @SerializedName("discounted_amount")
    private String discountedAmount;
    @Expose
    @SerializedName("cart_items_count")
    private String cartItemsCount;
    @Expose
    private User user;
    @Expose
    @SerializedName("cart_items")
    private ArrayList<CartItem> cartItems;


    public String getId() {
        return StringUtils.nullToEmpty(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCartSubTotal() {
        return StringUtils.nullToEmpty(cartSubTotal);
    }

    public void setCartSubTotal(String cartSubTotal) {
        this.cartSubTotal = cartSubTotal;
    }

    public String getErrorMessage() {
        return StringUtils.nullToEmpty(errorMessage);
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isIncludeShippingItems() {
        return includeShippingItems;
    }

    public void setIncludeShippingItems(boolean includeShippingItems) {
        this.includeShippingItems = includeShippingItems;
    }

    public Address getShippingAddress() {
        // An absent address returns a new Address that is not kept, so setting values on it does
        // not change this cart; use setShippingAddress instead.
        return shippingAddress == null ? new Address() : shippingAddress;
    }

    public void setShippingAddress(Address shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getDiscountedAmount() {
        return StringUtils.nullToEmpty(discountedAmount);
    }

    public void setDiscountedAmount(String discountedAmount) {
        this.discountedAmount = discountedAmount;
    }

    public User getUser() {
        // Like getShippingAddress, a null user gives an unstored placeholder User.
        return user == null ? new User() : user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ArrayList<CartItem> getCartItems() {
        // Unlike the address and user getters, the created list is stored, so items added to the
        // returned list stay in the cart.
        if (cartItems == null) {
            cartItems = new ArrayList<>();
        }
        return cartItems;
    }

    public void setCartItems(ArrayList<CartItem> cartItems) {
        this.cartItems = cartItems;
    }

    public String getCartItemsCount() {
        return StringUtils.nullToEmpty(cartItemsCount);
    }

    public void setCartItemsCount(String cartItemsCount) {
        this.cartItemsCount = cartItemsCount;
    }

    public boolean isShippingAddressNeeded() {
        // True only when the cart has shipping items and the address id is empty. For example,
        // flag true with id "" gives true, flag true with id "7" gives false, and flag false gives
        // false whatever the id.
        return  ( isIncludeShippingItems() && getShippingAddress().getId().equals(""));
    }

    public void print() {
        DebugLog.log("Cart ================");
        DebugLog.log("id = " + getId());
        DebugLog.log("subTotal = " + getCartSubTotal());
        DebugLog.log("error Message = " + getErrorMessage());
        DebugLog.log("includes shipping items = " + isIncludeShippingItems());
        DebugLog.log("discounted Amount = " + getDiscountedAmount());
        getUser().print();
        // Calling getCartItems here first makes sure the field is non-null before the loop below
        // reads cartItems directly.
        DebugLog.log("Cart Items size = " + getCartItems().size());
        for (CartItem cartItem : cartItems) {
            cartItem.print();
        }
    }
}
