/*
 * Holds one pickup location's id and address from JSON. Both getters replace a null value before
 * returning it.
 */
package com.galrovan.models.deals;

import com.galrovan.GalroVanApplication;
import com.galrovan.R;
import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

public class PickupLocation {

    /**
     * The key names are compile-time constants, because SerializedName values must be constants.
     */
    private static final String FIELD_ID = "id";
    private static final String FIELD_ADDRESS = "address";

    @SerializedName(FIELD_ID)
    private String id;

    @SerializedName(FIELD_ADDRESS)
    private String address;

    public void print() {
        DebugLog.log("Pickup Location =============");
        DebugLog.log("id = " + getId());
        DebugLog.log("Address = " + getAddress());
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return StringUtils.nullToEmpty(id);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * A null address becomes the localized select_redemption_location text, which needs
     * GalroVanApplication.getContext() to be available. An empty string address is returned
     * unchanged.
     */
    public String getAddress() {
        return (address == null) ? GalroVanApplication.getContext().getString(R.string.select_redemption_location) : address;
    }


}
