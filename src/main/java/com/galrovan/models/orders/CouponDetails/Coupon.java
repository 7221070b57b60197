/*
 * Holds one coupon as Gson reads it from JSON. Each field is filled from the snake_case key in its
 * @SerializedName, or from its own name when it has none, and the nested line_item object becomes
 * an OrderItems. Every String getter passes the stored value through StringUtils.nullToEmpty, and
 * getOrderItems substitutes a new OrderItems when none was sent. Setters store their argument
 * unchanged, so any defaulting happens only when a value is read, never when it is written.
 */
package com.galrovan.models.orders.CouponDetails;

import com.galrovan.models.orders.OrderItems;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Coupon {

    @SerializedName("coupon_number")
    @Expose
    private String couponNumber;

    @SerializedName("purchased_on")
    @Expose
    private String purchasedOn;

    @Expose
    private String recipient;

    @SerializedName("expiration_date")
    @Expose
    private String expirationDate;

    @SerializedName("pickup_location")
    @Expose
    private String pickupLocation;

    @SerializedName("fine_prints")
    @Expose
    private String finePrints;

    @Expose
    private String highlights;

    @Expose
    private String company;

    @Expose
    private String contact;

    /**
     * Filled from a single JSON object under line_item, not from a list, despite the plural type
     * name.
     */
    @SerializedName("line_item")
    @Expose
    private OrderItems orderItems;

    /**
     * 
     * @return
     *     The couponNumber
     */
    public String getCouponNumber() {
        // The field keeps whatever Gson or a setter stored, including null; null handling lives
        // only in this and each other String getter, so any new field needs the same wrapping to
        // keep callers free of null checks.
        return StringUtils.nullToEmpty(couponNumber);
    }

    /**
     * 
     * @param couponNumber
     *     The coupon_number
     */
    public void setCouponNumber(String couponNumber) {
        this.couponNumber = couponNumber;
    }

    /**
     * 
     * @return
     *     The purchasedOn
     */
    public String getPurchasedOn() {
        return StringUtils.nullToEmpty(purchasedOn);
    }

    /**
     * 
     * @param purchasedOn
     *     The purchased_on
     */
    public void setPurchasedOn(String purchasedOn) {
        this.purchasedOn = purchasedOn;
    }

    /**
     * 
     * @return
     *     The recipient
     */
    public String getRecipient() {
        return StringUtils.nullToEmpty(recipient);
    }

    /**
     * 
     * @param recipient
     *     The recipient
     */
    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    /**
     * 
     * @return
     *     The expirationDate
     */
    public String getExpirationDate() {
        // Returned as the server's text; no date parsing or expiry check happens here.
        return StringUtils.nullToEmpty(expirationDate);
    }

    /**
     * 
     * @param expirationDate
     *     The expiration_date
     */
    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * 
     * @return
     *     The pickupLocation
     */
    public String getPickupLocation() {
        return StringUtils.nullToEmpty(pickupLocation);
    }

    /**
     * 
     * @param pickupLocation
     *     The pickup_location
     */
    public void setPickupLocation(String pickupLocation) {
        this.pickupLocation = pickupLocation;
    }

    /**
     * 
     * @return
     *     The finePrints
     */
    public String getFinePrints() {
        return StringUtils.nullToEmpty(finePrints);
    }

    /**
     * 
     * @param finePrints
     *     The fine_prints
     */
    public void setFinePrints(String finePrints) {
        this.finePrints = finePrints;
    }

    /**
     * 
     * @return
     *     The highlights
     */
    public String getHighlights() {
        return StringUtils.nullToEmpty(highlights);
    }

    /**
     * 
     * @param highlights
     *     The highlights
     */
    public void setHighlights(String highlights) {
        this.highlights = highlights;
    }

    /**
     * 
     * @return
     *     The company
     */
    public String getCompany() {
        return StringUtils.nullToEmpty(company);
    }

    /**
     * 
     * @param company
     *     The company
     */
    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * 
     * @return
     *     The contact
     */
    public String getContact() {
        return StringUtils.nullToEmpty(contact);
    }

    /**
     * 
     * @param contact
     *     The contact
     */
    public void setContact(String contact) {
        this.contact = contact;
    }

    /**
     * 
     * @return
     *     The orderItems
     */
    public OrderItems getOrderItems() {
        // The substitute OrderItems is created on each call and never stored, so changes made to
        // it are lost, and two calls return different objects while the field is null.
        return orderItems == null ? new OrderItems() : orderItems;
    }

    /**
     * 
     * @param orderItems
     *     The line_item
     */
    public void setOrderItems(OrderItems orderItems) {
        this.orderItems = orderItems;
    }

}
