/*
 * Holds the values of one push notification, set from raw strings and read back with null text
 * passed through StringUtils.nullToEmpty. The id, vibrate and active setters turn their strings
 * into an int and Booleans as they are stored, while the other setters keep the text as given. The
 * public string constants, one per field, are never read inside this class. getImageURL is the one
 * derived value: it picks the tablet image or the standard one.
 */
package com.galrovan.models.gcm;

import android.content.Context;

import com.galrovan.utils.AppUtils;
import com.galrovan.utils.StringUtils;

public class GCMPushNotificationResponse {

    public final static String TAG = "value_tag";
    public final static String DATE = "value_date";
    public final static String TIME = "value_time";
    public final static String TITLE = "value_title";
    public final static String BODY = "value_body";
    public final static String ID = "value_id";
    public final static String URL = "value_image";
    public final static String TABLET_URL = "value_tablet_image";
    public final static String VIBRATE = "value_vibrate";
    public final static String ACTIVE = "value_active";
    public final static String PAGE_ID = "value_page_id";
    public final static String PAGE_TYPE = "value_page_type";
    public final static String CONTENT_URL = "value_content_url";

    /**
     * Context passed to the constructor and kept here; nothing in this class reads it.
     */
    Context gcmIntentService;

    private int id;
    private Boolean vibrate;
    private String tag,date,time,body,title,url;
    private Boolean active;
    private String tabletUrl;

    private String pageType;
    private String pageId;
    private String contentUrl;

    public GCMPushNotificationResponse(Context context){
        gcmIntentService = context;
    }

    public int getId() {
        return id;
    }

    public void setId(String id){
        // The text goes through AppUtils.parseIntOrZero, so getId returns an int rather than the
        // raw string.
        this.id = AppUtils.parseIntOrZero(id);
    }

    /**
     * A Boolean object, so it is null until setVibrate runs, and unboxing it to boolean then
     * throws NullPointerException.
     */
    public Boolean getVibrate() {
        return vibrate;
    }

    public void setVibrate(String vibrate){
        // Only the exact lowercase text "true" gives true, so "TRUE", "1" or "yes" give false; a
        // null argument throws NullPointerException because equals is called on it.
        this.vibrate = vibrate.equals("true");
    }

    public String getTabletUrl() {
        return StringUtils.nullToEmpty(tabletUrl);
    }

    public void setTabletUrl(String tabletUrl) {
        this.tabletUrl = tabletUrl;
    }

    public String getTitle() {
        return StringUtils.nullToEmpty(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return StringUtils.nullToEmpty(body);
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getUrl() {
        return StringUtils.nullToEmpty(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTag() {
        return StringUtils.nullToEmpty(tag);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDate() {
        return StringUtils.nullToEmpty(date);
    }

    public void setDate(String date) {
        this.date = date;
    }
	
	public String getTime() {
        return StringUtils.nullToEmpty(time);
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(String active){
        // Same rule as setVibrate: only the exact text "true" is true, and a null argument throws.
        this.active = active.equals("true");
    }

    public String getPageType() {
        return StringUtils.nullToEmpty(pageType);
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getPageId() {
        return StringUtils.nullToEmpty(pageId);
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getContentUrl() {
        return StringUtils.nullToEmpty(contentUrl);
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * With isTablet true and a non-empty tablet address, that address is returned; otherwise the
     * standard one. For example, isTablet true, tablet "" and url "a.jpg" gives "a.jpg".
     */
    public String getImageURL(boolean isTablet){
        if (isTablet){
            if (!getTabletUrl().equals("")) return getTabletUrl();
        }
        return getUrl();
    }
}
