/*
 * Describes one line of a cart as Gson maps it from JSON, with each JSON key held in a FIELD_
 * constant used by its @SerializedName. Most string getters pass values through
 * StringUtils.nullToEmpty, quantity falls back to "0", and available quantity is turned into an
 * int. The deal, variant and pickup location getters create and store empty objects on first use,
 * so later edits persist. print logs the scalar fields and then the nested deal and variant.
 */
package com.galrovan.models.cart;

import com.galrovan.models.deals.Deal;
import com.galrovan.models.deals.PickupLocation;
import com.galrovan.models.deals.Variant;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

public class CartItem {

    /**
     * JSON key names; changing one alters which JSON property the matching field is read from and
     * written to.
     */
    private static final String FIELD_IMAGE_FOR_CART = "image_for_cart";
    private static final String FIELD_TOTAL_PRICE = "total_price";
    private static final String FIELD_DELIVERY_OPTION = "delivery_option";
    private static final String FIELD_SIZE_ID = "size_id";
    private static final String FIELD_QUANTITY = "quantity";
    private static final String FIELD_ID = "id";
    private static final String FIELD_DEAL_ID = "deal_id";
    private static final String FIELD_AVAILABLE_QUANTITY = "available_quantity";
    private static final String FIELD_VARIANT_ID = "variant_id";
    private static final String FIELD_EXPIRATION_TIME = "expiration_time";
    private static final String FIELD_ERROR_MESSAGES = "error_messages";
    private static final String FIELD_UNIT_PRICE = "unit_price";
    private static final String FIELD_END_DATE = "end_date";

    private static final String FIELD_DEAL = "deal";
    private static final String FIELD_VARIANT = "variant";
    private static final String FIELD_PICK_UP_LOCATION = "pickup_location";


    @SerializedName(FIELD_IMAGE_FOR_CART)
    private String imageForCart;

    @SerializedName(FIELD_TOTAL_PRICE)
    private String totalPrice;

    /**
     * A primitive boolean, so it stays false when the key is missing from the JSON.
     */
    @SerializedName(FIELD_DELIVERY_OPTION)
    private boolean deliveryOption;

    @SerializedName(FIELD_SIZE_ID)
    private String sizeId;

    /**
     * Quantity arrives as a string; getQuantity substitutes "0" when it is null.
     */
    @SerializedName(FIELD_QUANTITY)
    private String quantity;

    @SerializedName(FIELD_ID)
    private String id;

    @SerializedName(FIELD_DEAL_ID)
    private String dealId;

    @SerializedName(FIELD_AVAILABLE_QUANTITY)
    private String availableQuantity;

    @SerializedName(FIELD_VARIANT_ID)
    private String variantId;

    @SerializedName(FIELD_EXPIRATION_TIME)
    private String expirationTime;

    @SerializedName(FIELD_ERROR_MESSAGES)
    private String errorMessage;

    @SerializedName(FIELD_UNIT_PRICE)
    private String unitPrice;

    @SerializedName(FIELD_DEAL)
    private Deal deal;

    @SerializedName(FIELD_END_DATE)
    private String endDate;

    @SerializedName(FIELD_VARIANT)
    private Variant variant;

    /**
     * Nested object from pickup_location; getSelectedPickupLocation fills in an empty
     * PickupLocation when it is absent.
     */
    @SerializedName(FIELD_PICK_UP_LOCATION)
    private PickupLocation selectedPickupLocation;

    /**
     * Calls getDeal and getVariant rather than the fields, so an item without a deal or variant
     * logs empty objects instead of throwing. As a side effect, those new objects stay stored in
     * the item. endDate and the pickup location are not logged.
     */
    public void print() {
        DebugLog.log("Cart Item ==================");
        DebugLog.log("id                = " + getId());
        DebugLog.log("dealId            = " + getDealId());
        DebugLog.log("ImageForCart      = " + getImageForCart());
        DebugLog.log("Total Price       = " + getTotalPrice());
        DebugLog.log("DeliveryOption    = " + isDeliveryOption());
        DebugLog.log("SizeId            = " + getSizeId());
        DebugLog.log("Quantity          = " + getQuantity());
        DebugLog.log("AvailableQuantity = " + getAvailableQuantity());
        DebugLog.log("VariantId         = " + getVariantId());
        DebugLog.log("ExpirationTime    = " + getExpirationTime());
        DebugLog.log("ErrorMessage      = " + getErrorMessage());
        DebugLog.log("UnitPrice         = " + getUnitPrice());
        getDeal().print();
        getVariant().print();
    }

    /**
     * Explicit no-arg constructor, which Gson can use to create instances before setting fields
     * from JSON.
     */
    public CartItem() {
    }

    public void setImageForCart(String imageForCart) {
        this.imageForCart = imageForCart;
    }

    public String getImageForCart() {
        return StringUtils.nullToEmpty(imageForCart);
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getTotalPrice() {
        return StringUtils.nullToEmpty(totalPrice);
    }

    public void setDeliveryOption(boolean deliveryOption) {
        this.deliveryOption = deliveryOption;
    }

    public boolean isDeliveryOption() {
        return deliveryOption;
    }

    public void setSizeId(String sizeId) {
        this.sizeId = sizeId;
    }

    public String getSizeId() {
        return StringUtils.nullToEmpty(sizeId);
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getQuantity() {
        // Differs from the other string getters: a missing quantity reads as "0" rather than going
        // through nullToEmpty.
        return quantity == null ? "0" : quantity;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return StringUtils.nullToEmpty(id);
    }

    public void setDealId(String dealId) {
        this.dealId = dealId;
    }

    public String getDealId() {
        return StringUtils.nullToEmpty(dealId);
    }

    public void setAvailableQuantity(String availableQuantity) {
        this.availableQuantity = availableQuantity;
    }

    public int getAvailableQuantity() {
        // Returns an int rather than a string; the raw value goes through AppUtils.parseIntOrZero.
        return AppUtils.parseIntOrZero(availableQuantity);
    }

    public void setVariantId(String variantId) {
        this.variantId = variantId;
    }

    public String getVariantId() {
        return StringUtils.nullToEmpty(variantId);
    }

    public void setExpirationTime(String expirationTime) {
        this.expirationTime = expirationTime;
    }

    public String getExpirationTime() {
        return StringUtils.nullToEmpty(expirationTime);
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return StringUtils.nullToEmpty(errorMessage);
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getUnitPrice() {
        return StringUtils.nullToEmpty(unitPrice);
    }

    public void setDeal(Deal deal) {
        this.deal = deal;
    }

    public Deal getDeal() {
        // The placeholder Deal is assigned to the field, so the same instance comes back on later
        // calls and changes to it persist.
        if (deal == null) {
            deal= new Deal();
        }
        return deal;
    }

    public String getEndDate() {
        // Returns the raw field, so unlike the other string getters it can be null.
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setVariant(Variant variant) {
        this.variant = variant;
    }

    public Variant getVariant() {
        // Same lazy create-and-store pattern as getDeal.
        if (variant == null) {
            variant= new Variant();
        }
        return variant;
    }

    public PickupLocation getSelectedPickupLocation() {
        if(selectedPickupLocation == null){
            selectedPickupLocation = new PickupLocation();
        }
        return selectedPickupLocation;
    }

    public void setSelectedPickupLocation(PickupLocation selectedPickupLocation) {
        this.selectedPickupLocation = selectedPickupLocation;
    }

    @Override
    public boolean equals(Object obj) {
        // Delegates to Object.equals, so two cart items are equal only when they are the same
        // instance, even if they share an id. List lookups such as contains or remove therefore
        // match by reference.
        return super.equals(obj);
    }
}
