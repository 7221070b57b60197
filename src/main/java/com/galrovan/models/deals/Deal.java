/*
 * Extends BaseDeal with a deal's titles, keywords, images, flags, locations, cheapest variant,
 * link data and merchant. Gson fills it, reading several flags from keys that end in a question
 * mark, such as "presale?". Most getters guard against null by returning an empty string, a new
 * empty list or a new LeastPricedVariant, so print can walk every nested object. targetUrl and
 * merchant are returned as stored.
 */
package com.galrovan.models.deals;

import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Deal extends BaseDeal {

    /**
     * Logs every field, then each pickup location and the least priced variant; both calls work
     * when the JSON omitted them, because their getters supply defaults.
     */
    public void print() {
        DebugLog.log("Deal ===============");
        DebugLog.log("id = " + getId());
        DebugLog.log("permalink = " + getPermalink());
        DebugLog.log("shortTitle = " + getShortTitle());

        DebugLog.log("Title = " + getTitle());
        DebugLog.log("Keywords = " + getKeywords());
        DebugLog.log("Image = " + getImage());
        DebugLog.log("Display sold out = " + isDisplaySoldOut());
        DebugLog.log("Is New Deal = " + isNewDeal());
        DebugLog.log("Pre sale = " + isPreSale());
        DebugLog.log("Mobile banner image = " + getMobileBannerImage());
        DebugLog.log("Web banner Image = " + getWebBannerImage());
        DebugLog.log("Location = " + getLocation());

        // getPickupLocations never returns null.
        DebugLog.log("Pickup Locations size = " + getPickupLocations().size());
        for (PickupLocation pickupLocation : getPickupLocations()) {
            pickupLocation.print();
        }

        getLeastPricedVariant().print();
    }

    @Expose
    private String title;

    public String getTitle() {
        return StringUtils.nullToEmpty(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Expose
    private String keywords;

    public String getKeywords() {
        return StringUtils.nullToEmpty(keywords);
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    @Expose
    private String image;

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return StringUtils.nullToEmpty(image);
    }

    @SerializedName("pickup_locations")
    @Expose
    private ArrayList<PickupLocation> pickupLocations = new ArrayList<PickupLocation>();

    /**
     * A JSON null replaces the default empty list; it gives a new empty list on each call.
     */
    public ArrayList<PickupLocation> getPickupLocations() {
        return (pickupLocations == null) ? new ArrayList<PickupLocation>() : pickupLocations;
    }

    public void setPickupLocations(ArrayList<PickupLocation> pickupLocations) {
        this.pickupLocations = pickupLocations;
    }

    /**
     * The key includes the trailing question mark, so the JSON must use "display_sold_out?"
     * exactly; a key without it leaves the flag false.
     */
    @SerializedName("display_sold_out?")
    @Expose
    private boolean displaySoldOut;

    public boolean isDisplaySoldOut() {
        return displaySoldOut;
    }

    public void setDisplaySoldOut(boolean displaySoldOut) {
        this.displaySoldOut = displaySoldOut;
    }

    @SerializedName("is_new_deal?")
    @Expose
    private boolean isNewDeal;

    public boolean isNewDeal() {
        return isNewDeal;
    }

    public void setNewDeal(boolean isNewDeal) {
        this.isNewDeal = isNewDeal;
    }

    @SerializedName("presale?")
    @Expose
    private boolean preSale;

    public boolean isPreSale() {
        return preSale;
    }

    public void setPreSale(boolean preSale) {
        this.preSale = preSale;
    }

    @SerializedName("mobile_banner_image")
    @Expose
    private String mobileBannerImage;

    public String getMobileBannerImage() {
        return StringUtils.nullToEmpty(mobileBannerImage);
    }

    public void setMobileBannerImage(String mobileBannerImage) {
        this.mobileBannerImage = mobileBannerImage;
    }

    @SerializedName("web_banner_image")
    @Expose
    private String webBannerImage;

    public String getWebBannerImage() {
        return StringUtils.nullToEmpty(webBannerImage);
    }

    public void setWebBannerImage(String webBannerImage) {
        this.webBannerImage = webBannerImage;
    }

    /**
     * Read from the hover_location key, so the field name does not match the JSON key.
     */
    @SerializedName("hover_location")
    @Expose
    private String location;

    public String getLocation() {
        return StringUtils.nullToEmpty(location);
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @SerializedName("least_priced_variant")
    @Expose
    private LeastPricedVariant leastPricedVariant;

    /**
     * A missing variant yields a new, blank LeastPricedVariant on each call, so setting values on
     * it does not change this deal.
     */
    public LeastPricedVariant getLeastPricedVariant() {
        return (leastPricedVariant == null) ? new LeastPricedVariant() : leastPricedVariant;
    }

    public void setLeastPricedVariant(LeastPricedVariant leastPricedVariant) {
        this.leastPricedVariant = leastPricedVariant;
    }

    /**
     * Uses the same is_web key that MainCategory uses for its web-page flag.
     */
    @SerializedName("is_web")
    @Expose
    private boolean isWebUrl;

    public void setIsWebUrl(boolean isWebUrl) {
        this.isWebUrl = isWebUrl;
    }

    public boolean isWebUrl() {
        return isWebUrl;
    }

    @Expose
    private String targetUrl;

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    @SerializedName("adult_content")
    @Expose
    private boolean adultContent;

    public boolean isAdultContent() {

        return adultContent;
    }

    public void setAdultContent(boolean adultContent) {
        this.adultContent = adultContent;
    }

    /**
     * Returned as stored, and null when the JSON has no merchant.
     */
    @Expose
    private Merchant merchant;

    public Merchant getMerchant() {
        return merchant;
    }

    public void setMerchant(Merchant merchant) {
        this.merchant = merchant;
    }
}
