/*
 * Describes one banner: its image, an optional link, and the id and type of the page it refers to,
 * with TYPE_EVENT and TYPE_STORE as named page type values. The fields are public, and Gson fills
 * them by field name or by the page_id and page_type keys.
 */
package com.galrovan.models.deals;

import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

public class BannerImage {

    public static final String TYPE_EVENT = "event";
    public static final String TYPE_STORE = "store";

    public  String link;

    @SerializedName("page_id")
    public String pageId;

    public String image;

    @SerializedName("page_type")
    public String pageType;

    public String getPageId() {
        return StringUtils.nullToEmpty(pageId);
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getLink() {
        return StringUtils.nullToEmpty(link);
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage() {
        return StringUtils.nullToEmpty(image);
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPageType() {
        return StringUtils.nullToEmpty(pageType);
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    /**
     * False for a blank link or for one containing the fixed host text; for example, an empty link
     * gives false.
     */
    public boolean hasExternalLink() {
        return !StringUtils.isBlank(getLink()) && !getLink().contains("shop.example");
    }


}
