/*
 * A place within a state, with an id and a name read by Gson from its @Expose fields. Both getters
 * pass their values through StringUtils.nullToEmpty, and print writes both to DebugLog.
 */
package com.galrovan.models.locality;

import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;

public class Area {

    @Expose private String id;
    @Expose private String name;

    public void print() {
        DebugLog.log("Area ============");
        DebugLog.log("id = "+ getId());
        DebugLog.log("Name = "+ getName());
    }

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
}
