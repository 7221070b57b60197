/*
 * Holds one shipping address as read from JSON by Gson, with the JSON key address_line mapped onto
 * addressLine and the other fields matched by name. Each getter passes its stored string through
 * StringUtils.nullToEmpty. The formatting methods and print read through those getters rather than
 * the fields, so a part whose getter returns an empty string is left out of the formatted text.
 * The global flag is stored as a string but read back as a boolean.
 */
package com.galrovan.models.shippingAddress;

import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Address {

    @Expose
    private String id;
    @Expose
    private String name;
    @SerializedName("address_line")
    @Expose
    private String addressLine;
    @Expose
    private String landmark;
    @Expose
    private String state;
    @Expose
    private String area;
    @Expose
    private String global;

    /**
     * Logs a header line, then every field through its getter, so a null field is logged as
     * whatever StringUtils.nullToEmpty returns and global is logged as the boolean from getGlobal.
     */
    public void print() {
        DebugLog.log("Address =========== ");
        DebugLog.log("id = " + getId());
        DebugLog.log("name = " + getName());
        DebugLog.log("addressLine = " + getAddressLine());
        DebugLog.log("landmark = " + getLandmark());
        DebugLog.log("state = " + getState());
        DebugLog.log("area = " + getArea());
        DebugLog.log("global = " + getGlobal());
    }

    /**
     * @return id
     */
    public String getId() {
        return StringUtils.nullToEmpty(this.id);
    }

    /**
     * @param id id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return name
     */
    public String getName() {
        return StringUtils.nullToEmpty(this.name);

    }

    /**
     * @param name name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return addressLine
     */
    public String getAddressLine() {
        return StringUtils.nullToEmpty(this.addressLine);
    }

    /**
     * @param addressLine addressLine
     */
    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    /**
     * @return landmark
     */
    public String getLandmark() {
        return StringUtils.nullToEmpty(this.landmark);
    }

    /**
     * @param landmark landmark
     */
    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    /**
     * @return area
     */
    public String getArea() {
        return StringUtils.nullToEmpty(this.area);
    }

    /**
     * @param area
     * area
     */
    public void setArea(String area) {
        this.area = area;
    }

    /**
     * @return state
     */
    public String getState() {
        return StringUtils.nullToEmpty(this.state);
    }

    /**
     * @param state
     * state
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * @return global
     */
    public boolean getGlobal() {
        // The text from StringUtils.nullToEmpty is compared case-sensitively with "true", so only
        // that exact text gives true and any other text, such as "TRUE" or "1", gives false.
        return StringUtils.nullToEmpty(this.global).equals("true");
    }

    /**
     * @param global
     * global
     */
    public void setGlobal(String global) {
        this.global = global;
    }

    /**
     * Name and address line each end with a comma and newline, landmark and area with a comma and
     * space, and state with nothing; an empty part is skipped along with its separator. Example:
     * name "Home", line "12 Oak St", empty landmark, area "Riverside", state "North" gives
     * "Home,\n12 Oak St,\nRiverside, North".
     */
    public String getAddressString() {
        return new StringBuffer()
                .append(getName().equals("") ? "" : getName() + ",\n")
                .append(getAddressLine().equals("") ? "" : getAddressLine() + ",\n")
                .append(getLandmark().equals("") ? "" : getLandmark() + ", ")
                .append(getArea().equals("") ? "" : getArea() + ", ")
                .append(getState().equals("") ? "" : getState())
                .toString();
    }

    /**
     * Follows the same skipping rule as getAddressString but leaves out the name and puts a comma
     * and space after the address line, giving a single line such as "12 Oak St, Riverside,
     * North".
     */
    public String getAddressForSelectedSpinnerItemString() {
        return new StringBuffer()
                .append(getAddressLine().equals("") ? "" : getAddressLine() + ", ")
                .append(getLandmark().equals("") ? "" : getLandmark() + ", ")
                .append(getArea().equals("") ? "" : getArea() + ", ")
                .append(getState().equals("") ? "" : getState())
                .toString();
    }

    /**
     * The spinner label is only the name, so two addresses with the same name show identical text.
     */
    public String getTextForSpinner() {
        return getName();
    }
}
