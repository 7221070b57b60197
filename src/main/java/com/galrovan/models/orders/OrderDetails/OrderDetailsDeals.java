/*
 * Carries the deal summary attached to an order line: SKU, expiration date, permalink, short title
 * and category name. Each is mapped from its snake_case JSON key, or from the field name for
 * permalink. All five getters return the stored text through StringUtils.nullToEmpty, and all
 * setters store their argument unchanged, so a null passed to a setter is hidden only on the next
 * read.
 */
package com.galrovan.models.orders.OrderDetails;

import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderDetailsDeals {

    @SerializedName("sku_number")
    @Expose
    private String skuNumber;

    @SerializedName("expiration_date")
    @Expose
    private String expirationDate;

    @Expose
    private String permalink;

    @SerializedName("short_title")
    @Expose
    private String shortTitle;

    @SerializedName("category_name")
    @Expose
    private String categoryName;

    /**
     * 
     * @return
     *     The skuNumber
     */
    public String getSkuNumber() {
        // Getters neither validate nor parse; the SKU stays opaque text exactly as sent.
        return StringUtils.nullToEmpty(skuNumber);
    }

    /**
     * 
     * @param skuNumber
     *     The sku_number
     */
    public void setSkuNumber(String skuNumber) {
        this.skuNumber = skuNumber;
    }

    /**
     * 
     * @return
     *     The expirationDate
     */
    public String getExpirationDate() {
        // The date is not parsed here, so callers receive the server's text, or the nullToEmpty
        // result when the key is absent.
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
     *     The permalink
     */
    public String getPermalink() {
        return StringUtils.nullToEmpty(permalink);
    }

    /**
     * 
     * @param permalink
     *     The permalink
     */
    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    /**
     * 
     * @return
     *     The shortTitle
     */
    public String getShortTitle() {
        return StringUtils.nullToEmpty(shortTitle);
    }

    /**
     * 
     * @param shortTitle
     *     The short_title
     */
    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    /**
     * 
     * @return
     *     The categoryName
     */
    public String getCategoryName() {
        return StringUtils.nullToEmpty(categoryName);
    }

    /**
     * 
     * @param categoryName
     *     The category_name
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

}
