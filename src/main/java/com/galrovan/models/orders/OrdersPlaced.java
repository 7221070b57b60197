/*
 * One placed order as Gson reads it: its line items, order number, total, charges, status,
 * creation time, shipping address and paid flag. The string getters pass values through
 * StringUtils.nullToEmpty but, unlike the OrderItems prices, do not apply formatWholeNumber.
 * getOrderItems and getPaid return stored values unchanged, so either can be null.
 */
package com.galrovan.models.orders;

import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrdersPlaced {

    /**
     * Filled from the JSON key "line_items"; there is no empty-list fallback of the kind
     * OrderItems.getCoupons has.
     */
    @Expose @SerializedName("line_items") private ArrayList<OrderItems> orderItems;
    @Expose private String id;
    @Expose @SerializedName("order_number") private String orderNumber;
    @Expose @SerializedName("total_price") private String totalPrice;
    @Expose private String status;
    @Expose @SerializedName("created_at") private String createdAt;
    /**
     * cod_charges and shipping_charges are kept as text, as the server sends them.
     */
    @Expose @SerializedName("cod_charges") private String codCharges;
    @Expose @SerializedName("shipping_charges") private String shippingCharges;
    @Expose @SerializedName("shipping_address") private String shippingAddress;
    /**
     * A Boolean object, null when the JSON has no "paid" key.
     */
    @Expose private Boolean paid;

    public ArrayList<OrderItems> getOrderItems() {
        // Returns null when the JSON had no line_items, so callers must check before iterating.
        return orderItems;
    }

    public void setOrderItems(ArrayList<OrderItems> orderItems) {
        this.orderItems = orderItems;
    }

    public String getId() {
        return StringUtils.nullToEmpty(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderNumber() {
        return StringUtils.nullToEmpty(orderNumber);
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getTotalPrice() {
        return StringUtils.nullToEmpty(totalPrice);
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getStatus() {
        return StringUtils.nullToEmpty(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreatedAt() {
        return StringUtils.nullToEmpty(createdAt);
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getShippingCharges() {
        return StringUtils.nullToEmpty(shippingCharges);
    }

    public void setShippingCharges(String shippingCharges) {
        this.shippingCharges = shippingCharges;
    }

    public String getCodCharges() {
        return StringUtils.nullToEmpty(codCharges);
    }

    public void setCodCharges(String codCharges) {
        this.codCharges = codCharges;
    }

    public String getShippingAddress() {
        return StringUtils.nullToEmpty(shippingAddress);
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public Boolean getPaid() {
        return paid;
    }

    public void setPaid(Boolean paid) {
        this.paid = paid;
    }
}
