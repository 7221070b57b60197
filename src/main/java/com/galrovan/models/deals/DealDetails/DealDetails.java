/*
 * Holds one deal's full detail record as read from JSON by Gson, on top of the shared fields
 * inherited from BaseDeal. Each field is filled from the JSON key named in its SerializedName
 * annotation, or from its own field name where no annotation is given. Setters store values
 * unchanged, and any normalising happens on read. String getters pass the raw value through
 * StringUtils.nullToEmpty, and the price getters also pass it through formatWholeNumber.
 * isShippable turns a string into a boolean, and the image-list getters swap a null list for an
 * empty one. Instances are reached through DealDetailsResponse, whose print calls print here.
 */
package com.galrovan.models.deals.DealDetails;

import com.galrovan.models.deals.BaseDeal;
import com.galrovan.models.deals.Merchant;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The getId, getShortTitle and getPermalink calls used by print come from BaseDeal and are not
 * declared in this class.
 */
public class DealDetails extends BaseDeal {

    /**
     * The list starts out empty, but the getter still checks for null, because setAdditionalImages
     * can replace it with null.
     */
    @Expose
    @SerializedName("additional_images")
    private ArrayList<String> additionalImages = new ArrayList<>();

    @Expose
    @SerializedName("address_line1")
    private String addressLine1;

    @Expose
    @SerializedName("address_line2")
    private String addressLine2;

    /**
     * Fields with Expose and no SerializedName, like this one, are matched to a JSON key spelled
     * exactly like the field name. Renaming such a field changes the key Gson reads.
     */
    @Expose private boolean available;

    /**
     * Counts and percentages such as bought, remaining, sold and discount arrive as strings, not
     * numbers. Their getters return them as text without parsing them.
     */
    @Expose
    @SerializedName("bought_count")
    private String boughtCount;

    @Expose
    @SerializedName("business_name")
    private String businessName;

    @Expose
    @SerializedName("can_add_feedback")
    private boolean canAddFeedback;


    @Expose private boolean cancelled;

    @Expose
    @SerializedName("carry_go")
    private boolean carryGo;

    @Expose
    @SerializedName("cod_available")
    private boolean codAvailable;

    @Expose private String description;

    /**
     * This and the other price strings, list price and saving, are formatted by their getters with
     * StringUtils.formatWholeNumber, while percentDiscount is only null-guarded.
     */
    @Expose
    @SerializedName("discounted_price")
    private String discountedPrice;

    @Expose
    @SerializedName("display_remaining_quantity")
    private boolean displayRemainingQuantity;

    @Expose
    @SerializedName("display_sold_percentage")
    private boolean displaySoldPercentage;

    @Expose
    @SerializedName("display_sold_quantity")
    private boolean displaySoldQuantity;

    @Expose
    @SerializedName("fine_prints")
    private String finePrints;

    @Expose
    @SerializedName("has_feedbacks")
    private boolean hasFeedback;

    @Expose private String highlights;

    @Expose
    @SerializedName("is_product_deal")
    private boolean isProductDeal;

    @Expose private String latitude;

    @Expose
    @SerializedName("list_price")
    private String listPrice;

    @Expose private String longitude;

    @Expose
    @SerializedName("main_image")
    private String mainImage;

    @Expose
    @SerializedName("master_variant_id")
    private String masterVariantId;

    /**
     * A nested JSON object mapped to Merchant by Gson. Unlike most fields here, it is handed out
     * by its getter without any guard.
     */
    @Expose private Merchant merchant;

    @Expose
    @SerializedName("offline_deal")
    private boolean offlineDeal;

    @Expose
    @SerializedName("percent_discount")
    private String percentDiscount;

    @Expose
    @SerializedName("percent_sold")
    private String percentSold;

    @Expose private String phone;

    @Expose
    @SerializedName("remaining_quantity")
    private String remainingQuantity;

    @Expose private String saving;

    /**
     * Kept as the raw JSON string. isShippable converts it on each call, so setShippable expects
     * the same string form and not a boolean.
     */
    @Expose private String shippable;

    @Expose
    @SerializedName("shipping_charge_message")
    private String shippingChargeMessage;

    @Expose
    @SerializedName("show_timer")
    private boolean showTimer;

    @Expose
    @SerializedName("sold_out")
    private boolean soldOut;

    @Expose
    @SerializedName("store_ribbon")
    private String storeRibbon;

    @Expose
    @SerializedName("time_left")
    private String timeLeft;

    /**
     * Starts empty like additionalImages. getVariantImages handles the case where it has been set
     * to null.
     */
    @Expose
    @SerializedName("variant_images")
    private ArrayList<String> variantImages = new ArrayList<>();

    @Expose
    @SerializedName("variants_enabled")
    private boolean variantsEnabled;

    @Expose
    @SerializedName("variants_have_same_price")
    private boolean variantsHaveSamePrice;

    @Expose private String website;

    /**
     * Logs a fixed subset of fields through DebugLog. It reads them through the getters, so the
     * log shows what callers would see, with prices already passed through formatWholeNumber.
     */
    public void print() {
        DebugLog.log("id = " + getId());
        DebugLog.log("shortTitle = " + getShortTitle());
        DebugLog.log("Perma Link = " + getPermalink());
        DebugLog.log("is Product Deal = " + isProductDeal());
        DebugLog.log("is shippable = " + isShippable());
        DebugLog.log("addressLine1 = " + getAddressLine1());
        DebugLog.log("addressLine2 = " + getAddressLine2());
        DebugLog.log("Discounted price = " + getDiscountedPrice());
        DebugLog.log("isVariantHaveSameDeal = " + isVariantsHaveSamePrice());
        DebugLog.log("TimeLeft = " + getTimeLeft());
        DebugLog.log("Highlights = " + getHighlights());
        DebugLog.log("Fine Prints = " + getFinePrints());
        DebugLog.log("Details = " + getDescription());
    }

    public boolean isProductDeal() {
        return isProductDeal;
    }

    public void setProductDeal(boolean isProductDeal) {
        this.isProductDeal = isProductDeal;
    }

    /**
     * True only when AppUtils.parseIntOrZero yields exactly 1. For example, "1" is shippable,
     * while "0" or "2" give false.
     */
    public boolean isShippable() {
        return (AppUtils.parseIntOrZero(shippable) == 1);
    }

    public void setShippable(String shippable) {
        this.shippable = shippable;
    }

    public String getAddressLine1() {
        return StringUtils.nullToEmpty(addressLine1);
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return StringUtils.nullToEmpty(addressLine2);
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }


    /**
     * Null-guarding runs before formatting, so formatWholeNumber gets the guarded value rather
     * than the raw field. getListPrice and getSaving follow the same two steps.
     */
    public String getDiscountedPrice() {
        return StringUtils.formatWholeNumber(StringUtils.nullToEmpty(discountedPrice));
    }

    public void setDiscountedPrice(String discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    public boolean canAddFeedback() {
        return canAddFeedback;
    }

    public void setCanAddFeedback(boolean canAddFeedback) {
        this.canAddFeedback = canAddFeedback;
    }

    public boolean hasFeedback() {
        return hasFeedback;
    }

    public void setHasFeedback(boolean hasFeedback) {
        this.hasFeedback = hasFeedback;
    }

    public boolean isVariantsHaveSamePrice() {
        return variantsHaveSamePrice;
    }

    public void setVariantsHaveSamePrice(boolean variantsHaveSamePrice) {
        this.variantsHaveSamePrice = variantsHaveSamePrice;
    }

    public String getListPrice() {
        return StringUtils.formatWholeNumber(StringUtils.nullToEmpty(listPrice));
    }

    public void setListPrice(String listPrice) {
        this.listPrice = listPrice;
    }

    public String getPercentDiscount() {
        return StringUtils.nullToEmpty(percentDiscount);
    }

    public void setPercentDiscount(String percentDiscount) {
        this.percentDiscount = percentDiscount;
    }

    public String getSaving() {
        return StringUtils.formatWholeNumber(StringUtils.nullToEmpty(saving));
    }

    public void setSaving(String saving) {
        this.saving = saving;
    }

    /**
     * The boolean accessors in this class use is, should, get, can, has and are prefixes
     * interchangeably. Each one returns the stored flag, which stays false when the JSON omits the
     * key and no setter has run.
     */
    public boolean shouldDisplaySoldQuantity() {
        return displaySoldQuantity;
    }

    public void setDisplaySoldQuantity(boolean displaySoldQuantity) {
        this.displaySoldQuantity = displaySoldQuantity;
    }

    public String getBoughtCount() {
        return StringUtils.nullToEmpty(boughtCount);
    }

    public void setBoughtCount(String boughtCount) {
        this.boughtCount = boughtCount;
    }

    public boolean getDisplayRemainingQuantity() {
        return displayRemainingQuantity;
    }

    public void setDisplayRemainingQuantity(boolean displayRemainingQuantity) {
        this.displayRemainingQuantity = displayRemainingQuantity;
    }

    public String getRemainingQuantity() {
        return StringUtils.nullToEmpty(remainingQuantity);
    }

    public void setRemainingQuantity(String remainingQuantity) {
        this.remainingQuantity = remainingQuantity;
    }

    public boolean shouldDisplaySoldPercentage() {
        return displaySoldPercentage;
    }

    public void setDisplaySoldPercentage(boolean displaySoldPercentage) {
        this.displaySoldPercentage = displaySoldPercentage;
    }

    public String getPercentSold() {
        return StringUtils.nullToEmpty(percentSold);
    }

    public void setPercentSold(String percentSold) {
        this.percentSold = percentSold;
    }

    public boolean shouldShowTimer() {
        return showTimer;
    }

    public void setShowTimer(boolean showTimer) {
        this.showTimer = showTimer;
    }

    /**
     * The remaining time is kept as the server's text and is not computed or parsed here. Whether
     * a timer is shown is the separate flag returned by shouldShowTimer.
     */
    public String getTimeLeft() {
        return StringUtils.nullToEmpty(timeLeft);
    }

    public void setTimeLeft(String timeLeft) {
        this.timeLeft = timeLeft;
    }

    public boolean getOfflineDeal() {
        return offlineDeal;
    }

    public void setOfflineDeal(boolean offlineDeal) {
        this.offlineDeal = offlineDeal;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean areVariantsEnabled() {
        return variantsEnabled;
    }

    public void setVariantsEnabled(boolean variantsEnabled) {
        this.variantsEnabled = variantsEnabled;
    }

    public String getMasterVariantId() {
        return StringUtils.nullToEmpty(masterVariantId);
    }

    public void setMasterVariantId(String masterVariantId) {
        this.masterVariantId = masterVariantId;
    }

    public boolean isSoldOut() {
        return soldOut;
    }

    public void setSoldOut(boolean soldOut) {
        this.soldOut = soldOut;
    }

    public boolean getCodAvailable() {
        return codAvailable;
    }

    public void setCodAvailable(boolean codAvailable) {
        this.codAvailable = codAvailable;
    }

    public String getHighlights() {
        return StringUtils.nullToEmpty(highlights);
    }

    public void setHighlights(String highlights) {
        this.highlights = highlights;
    }

    public String getFinePrints() {
        return StringUtils.nullToEmpty(finePrints);
    }

    public void setFinePrints(String finePrints) {
        this.finePrints = finePrints;
    }

    public String getDescription() {
        return StringUtils.nullToEmpty(description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMainImage() {
        return StringUtils.nullToEmpty(mainImage);
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    /**
     * When the field is null, this returns a new empty list without storing it, so items added to
     * that list are lost. When the field is set, it returns the live list, and changes made
     * through it alter this deal.
     */
    public ArrayList<String> getVariantImages() {
        return (variantImages == null) ? new ArrayList<String>() : variantImages;
    }

    public void setVariantImages(ArrayList<String> variantImages) {
        this.variantImages = variantImages;
    }

    /**
     * Same null handling as getVariantImages: a fresh, unsaved list when the field is null, and
     * the stored list otherwise.
     */
    public ArrayList<String> getAdditionalImages() {
        return (additionalImages == null) ? new ArrayList<String>() : additionalImages;
    }

    public void setAdditionalImages(ArrayList<String> additionalImages) {
        this.additionalImages = additionalImages;
    }

    public boolean getCarryGo() {
        return carryGo;
    }

    public void setCarryGo(boolean carryGo) {
        this.carryGo = carryGo;
    }

    public String getStoreRibbon() {
        return StringUtils.nullToEmpty(storeRibbon);
    }

    public void setStoreRibbon(String storeRibbon) {
        this.storeRibbon = storeRibbon;
    }

    public String getLongitude() {
        return StringUtils.nullToEmpty(longitude);
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return StringUtils.nullToEmpty(latitude);
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getBusinessName() {
        return StringUtils.nullToEmpty(businessName);
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getPhone() {
        return StringUtils.nullToEmpty(phone);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWebsite() {
        return StringUtils.nullToEmpty(website);
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * Returns the field as it is, so callers get null when the JSON had no merchant object or
     * setMerchant(null) was called.
     */
    public Merchant getMerchant() {
        return merchant;
    }

    public void setMerchant(Merchant merchant) {
        this.merchant = merchant;
    }

    public String getShippingChargeMessage() {
        return StringUtils.nullToEmpty(shippingChargeMessage);
    }

    public void setShippingChargeMessage(String shippingChargeMessage) {
        this.shippingChargeMessage = shippingChargeMessage;
    }

}
