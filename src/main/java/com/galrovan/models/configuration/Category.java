/*
 * Holds the id, name, content URL and permalink of one category node. Gson reads them from JSON
 * keys that match the field names, such as contentUrl, and each getter passes its field through
 * StringUtils.nullToEmpty. MainCategory and SubCategory extend it, and plain instances serve as
 * leaf categories.
 */
package com.galrovan.models.configuration;

import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;

public class Category {

    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private String contentUrl;
    @Expose
    private String permalink;

    public String getId() {
        return StringUtils.nullToEmpty(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return StringUtils.nullToEmpty(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentUrl() {
        return StringUtils.nullToEmpty(contentUrl);
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getPermalink() {
        return StringUtils.nullToEmpty(permalink);
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }
}
