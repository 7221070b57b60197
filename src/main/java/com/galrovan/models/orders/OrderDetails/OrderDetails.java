/*
 * Models one order read from JSON: identifiers, amounts, payment and status fields, the ordering
 * user, the shipping Address and the line_items list of OrderDetailsItem objects. Getters replace
 * missing values on read: strings through StringUtils.nullToEmpty, and nested objects and the item
 * list with new instances created per call and not stored. The totalPrice, subTotal and codCharges
 * getters also pass the text through StringUtils.formatWholeNumber, while shippingCharges skips
 * that step. getPaid returns the boxed Boolean unchanged.
 */
package com.galrovan.models.orders.OrderDetails;

import com.galrovan.models.shippingAddress.Address;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderDetails {

    @Expose
    private String id;

    @SerializedName("order_number")
    @Expose
    private String orderNumber;

    /**
     * Amounts are kept as the server's strings; formatting is applied only by the getters, so the
     * stored value stays as received.
     */
    @SerializedName("total_price")
    @Expose
    private String totalPrice;

    @SerializedName("sub_total")
    @Expose
    private String subTotal;

    @Expose
    private Boolean paid;

    @Expose
    private String status;

    @Expose
    private OrderDetailsUser user;

    @SerializedName("shipping_address")
    @Expose
    private Address shippingAddress;

    /**
     * The JSON key line_items maps to this list, and Gson builds each element as an
     * OrderDetailsItem.
     */
    @SerializedName("line_items")
    @Expose
    private ArrayList<OrderDetailsItem> orderItems;

    @SerializedName("shipping_charges")
    @Expose
    private String shippingCharges;

    @SerializedName("cod_charges")
    @Expose
    private String codCharges;

    @SerializedName("payment_mode")
    @Expose
    private String paymentMode;

    @SerializedName("created_at")
    @Expose
    private String createdAt;

    /**
     * 
     * @return
     *     The id
     */
    public String getId() {
        return StringUtils.nullToEmpty(id);
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The orderNumber
     */
    public String getOrderNumber() {
        return StringUtils.nullToEmpty(orderNumber);
    }

    /**
     * 
     * @param orderNumber
     *     The order_number
     */
    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    /**
     * 
     * @return
     *     The totalPrice
     */
    public String getTotalPrice() {
        // The calls are nested, so formatWholeNumber always receives the result of nullToEmpty,
        // never the raw field, even when total_price is absent.
        return StringUtils.formatWholeNumber(StringUtils.nullToEmpty(totalPrice));
    }

    /**
     * 
     * @param totalPrice
     *     The total_price
     */
    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    /**
     * 
     * @return
     *     The subTotal
     */
    public String getSubTotal() {
        return StringUtils.formatWholeNumber(StringUtils.nullToEmpty(subTotal));
    }

    /**
     * 
     * @param subTotal
     *     The sub_total
     */
    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    /**
     * 
     * @return
     *     The user
     */
    public OrderDetailsUser getUser() {
        return user == null ? new OrderDetailsUser() : user;
    }

    /**
     * 
     * @param user
     *     The user
     */
    public void setUser(OrderDetailsUser user) {
        this.user = user;
    }

    /**
     * 
     * @return
     *     The orderItems
     */
    public ArrayList<OrderDetailsItem> getOrderItems() {
        // A missing list yields a new empty ArrayList on each call that is never stored, so items
        // added to it are lost; attach a list through setOrderItems instead.
        return orderItems == null ? new ArrayList<OrderDetailsItem>() : orderItems;
    }

    /**
     * 
     * @param orderItems
     *     The line_items
     */
    public void setOrderItems(ArrayList<OrderDetailsItem> orderItems) {
        this.orderItems = orderItems;
    }

    /**
     * 
     * @return
     *     The paid
     */
    public Boolean getPaid() {
        // Boxed Boolean returned as stored: null when paid is absent from the JSON.
        return paid;
    }

    /**
     * 
     * @param paid
     *     The paid
     */
    public void setPaid(Boolean paid) {
        this.paid = paid;
    }

    /**
     * 
     * @return
     *     The status
     */
    public String getStatus() {
        return StringUtils.nullToEmpty(status);
    }

    /**
     * 
     * @param status
     *     The status
     */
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
        // Unlike getTotalPrice, getSubTotal and getCodCharges, there is no formatWholeNumber step
        // here, so this amount comes back as the server sent it, after only the null guard.
        return StringUtils.nullToEmpty(shippingCharges);
    }

    public void setShippingCharges(String shippingCharges) {
        this.shippingCharges = shippingCharges;
    }

    public String getCodCharges() {
        return StringUtils.formatWholeNumber(StringUtils.nullToEmpty(codCharges));
    }

    public void setCodCharges(String codCharges) {
        this.codCharges = codCharges;
    }

    public Address getShippingAddress() {
        // A new Address is built on each call when the field is missing and is not stored.
        return shippingAddress == null ? new Address() : shippingAddress;
    }

    public void setShippingAddress(Address shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getPaymentMode() {
        return StringUtils.nullToEmpty(paymentMode);
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }
}
