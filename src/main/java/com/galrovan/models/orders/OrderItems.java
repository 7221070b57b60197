/*
 * One line of a placed order, read by Gson: price text, quantity, size, a cancellation flag, and
 * nested variant, coupons, deal and pickup location. Getters for the nested objects never return
 * null. A missing one is replaced by a new empty instance that is not stored, so changes to it are
 * lost. Unit price and price go through StringUtils.formatWholeNumber after null is replaced.
 * cancelled is returned as stored.
 */
package com.galrovan.models.orders;

import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderItems {

    @Expose private String image;
    @Expose private OrderVariants variant;
    @Expose @SerializedName("unit_price") private String unitPrice;
    @Expose private ArrayList<OrderCoupons> coupons;
    @Expose private String quantity;
    @Expose private String price;
    @Expose private Boolean cancelled;
    @Expose private String size;
    @Expose private OrderDeal deal;
    /**
     * Filled from the JSON key "pickup_location".
     */
    @Expose @SerializedName("pickup_location") private OrderPickupLocation pickupLocation;

    public void setCancelled(Boolean cancelled) {
        this.cancelled = cancelled;
    }

    public String getUnitPrice() {
        // A missing unit price reaches formatWholeNumber as the text that nullToEmpty returns for
        // null.
        return StringUtils.formatWholeNumber(StringUtils.nullToEmpty(unitPrice));
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getImage() {
        return StringUtils.nullToEmpty(image);
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrice() {
        return StringUtils.formatWholeNumber(StringUtils.nullToEmpty(price));
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQuantity() {
        return StringUtils.nullToEmpty(quantity);
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    /**
     * May be null when the JSON has no "cancelled" key, and unboxing it then throws.
     */
    public Boolean getCancelled() {
        return cancelled;
    }

    public ArrayList<OrderCoupons> getCoupons() {
        // A new empty list is made on each call while coupons is null, so items added to it are
        // not kept.
        return (coupons == null)? new ArrayList<OrderCoupons>() : coupons;
    }

    public void setCoupons(ArrayList<OrderCoupons> coupons) {
        this.coupons = coupons;
    }

    public OrderPickupLocation getPickupLocation() {
        return (pickupLocation == null)? new OrderPickupLocation() : pickupLocation;
    }

    public void setPickupLocation(OrderPickupLocation pickupLocation) {
        this.pickupLocation = pickupLocation;
    }

    public String getSize() {
        return StringUtils.nullToEmpty(size);
    }

    public void setSize(String size) {
        this.size = size;
    }

    public OrderVariants getVariant() {
        return (variant == null)? new OrderVariants() : variant;
    }

    public void setVariant(OrderVariants variant) {
        this.variant = variant;
    }

    public OrderDeal getDeal() {
        return (deal == null)? new OrderDeal() : deal;
    }

    public void setDeal(OrderDeal deal) {
        this.deal = deal;
    }
}
