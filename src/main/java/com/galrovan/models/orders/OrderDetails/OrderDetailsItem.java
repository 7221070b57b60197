/*
 * Represents one line of an order: the deal and variant it refers to, a quantity, line and unit
 * prices, and a cancelled flag. The deal and variant getters return new objects when missing, so
 * chains such as getDeal().getShortTitle() need no null checks. Both prices go through nullToEmpty
 * and then StringUtils.formatWholeNumber; quantity gets only the null guard, and cancelled is
 * returned raw.
 */
package com.galrovan.models.orders.OrderDetails;

import com.galrovan.models.orders.OrderVariants;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderDetailsItem {

    @Expose
    private OrderDetailsDeals deal;

    @Expose
    private OrderVariants variant;

    /**
     * Quantity stays a string, so any arithmetic with it means the caller has to parse it.
     */
    @Expose
    private String quantity;

    @Expose
    private String price;

    @Expose
    private Boolean cancelled;

    @SerializedName("unit_price")
    @Expose
    private String unitPrice;

    public String getUnitPrice() {
        return StringUtils.formatWholeNumber(StringUtils.nullToEmpty(unitPrice));
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    /**
     * Boxed and unguarded: null when cancelled is absent from the JSON.
     */
    public Boolean getCancelled() {
        return cancelled;
    }

    public void setCancelled(Boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * 
     * @return
     *     The deal
     */
    public OrderDetailsDeals getDeal() {
    	// The fallback is built per call and not stored, so setters called on it never reach this
    	// item.
    	return deal == null ? new OrderDetailsDeals() : deal;
    }

    /**
     * 
     * @param deal
     *     The deal
     */
    public void setDeal(OrderDetailsDeals deal) {
        this.deal = deal;
    }

    /**
     * 
     * @return
     *     The variant
     */
    public OrderVariants getVariant() {
    	return variant == null ? new OrderVariants() : variant;
    }

    /**
     * 
     * @param variant
     *     The variant
     */
    public void setVariant(OrderVariants variant) {
        this.variant = variant;
    }

    /**
     * 
     * @return
     *     The quantity
     */
    public String getQuantity() {
        return StringUtils.nullToEmpty(quantity);
    }

    /**
     * 
     * @param quantity
     *     The quantity
     */
    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    /**
     * 
     * @return
     *     The price
     */
    public String getPrice() {
        return StringUtils.formatWholeNumber(StringUtils.nullToEmpty(price));
    }

    /**
     * 
     * @param price
     *     The price
     */
    public void setPrice(String price) {
        this.price = price;
    }

}
