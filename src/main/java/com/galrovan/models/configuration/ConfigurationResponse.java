/*
 * Carries the configuration payload that Gson fills from JSON: states, top-level categories, help
 * contacts, app version numbers and an HTTPS flag. saveInSharedPreferences copies part of it into
 * preferences: the states and categories go through their own static savers, plus the contact
 * number, help email and HTTPS flag. getDD_ContactNumber and getDD_HelpEmail later read those two
 * strings back under the same keys. Version strings are turned into ints on read, and the list
 * getters return a fresh empty list when Gson stored a JSON null.
 */
package com.galrovan.models.configuration;

import com.galrovan.models.locality.State;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.DebugLog;
import com.galrovan.utils.PrefsUtils;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConfigurationResponse {

    public void print() {
        DebugLog.log("Configuration Data ============");

        for (State state : getStates()) {
            state.print();
        }

        for (MainCategory mainCategory : getCategories()) {
            mainCategory.print();
        }

        DebugLog.log("helpline number = " + getHelplineNumbers());
        DebugLog.log("Contact number = " + getContactNumber());
        DebugLog.log("Help Email = " + getHelpEmail());
        DebugLog.log("current App version = " + getCurrentAppVersion());
        DebugLog.log("MinimumSupported App version = " + getMinimumSupportedVersion());
    }

    /**
     * Helpline numbers, version numbers and the update message are not written here, so they are
     * only available from this object. The preference keys must match the ones read in
     * getDD_ContactNumber and getDD_HelpEmail.
     */
    public void saveInSharedPreferences() {
        State.saveStatesInPreferences(getStates());
        MainCategory.saveCategoriesInPreferences(getCategories());
        PrefsUtils.setString("ddContactNumber", getContactNumber());
        PrefsUtils.setString("ddHelpEmail", getHelpEmail());
        PrefsUtils.setBoolean("httpsEnabled", getHttpsEnabled());
    }



    /**
     * Reads what saveInSharedPreferences stored, so it reflects the last saved configuration, not
     * this instance's fields.
     */
    static public String getDD_ContactNumber() {
        return PrefsUtils.getString("ddContactNumber");
    }

    public String getDD_HelpEmail() {
        return PrefsUtils.getString("ddHelpEmail");
    }

    @Expose
    private ArrayList<State> states = new ArrayList<>();

    /**
     * A JSON null overrides the default empty list; in that case each call yields a new empty
     * list, so items added to it are not kept.
     */
    public ArrayList<State> getStates() {
        if (states == null) {
            return new ArrayList<State>();
        } else {
            return states;
        }
    }

    public void setStates(ArrayList<State> states) {
        this.states = states;
    }

    @Expose
    private ArrayList<MainCategory> categories = new ArrayList<>();

    public ArrayList<MainCategory> getCategories() {
        if (categories == null) {
            return new ArrayList<MainCategory>();
        } else {
            return categories;
        }
    }

    public void setCategories(ArrayList<MainCategory> categories) {
        this.categories = categories;
    }

    @SerializedName("helpline_numbers")
    @Expose
    private String helplineNumbers;

    public String getHelplineNumbers() {
        return StringUtils.nullToEmpty(helplineNumbers);
    }

    public void setHelplineNumbers(String helplineNumbers) {
        this.helplineNumbers = helplineNumbers;
    }

    @SerializedName("contact_number")
    @Expose
    private String contactNumber;

    public String getContactNumber() {
        return StringUtils.nullToEmpty(contactNumber);
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    @SerializedName("help_email")
    @Expose
    private String helpEmail;

    public String getHelpEmail() {
        return StringUtils.nullToEmpty(helpEmail);
    }

    public void setHelpEmail(String helpEmail) {
        this.helpEmail = helpEmail;
    }

    @SerializedName("android_app_version")
    @Expose
    private String currentAppVersion;

    /**
     * Version numbers arrive as strings and are converted through AppUtils.parseIntOrZero.
     */
    public int getCurrentAppVersion() {
        return AppUtils.parseIntOrZero(currentAppVersion);
    }

    public void setCurrentAppVersion(String currentAppVersion) {
        this.currentAppVersion = currentAppVersion;
    }

    @SerializedName("minimum_supported_version")
    @Expose
    private String minimumSupportedVersion;

    public int getMinimumSupportedVersion() {
        return AppUtils.parseIntOrZero(minimumSupportedVersion);
    }

    public void setMinimumSupportedVersion(String minimumSupportedVersion) {
        this.minimumSupportedVersion = minimumSupportedVersion;
    }

    @SerializedName("android_update_message")
    @Expose
    private String androidUpdateMessage;

    public String getAndroidUpdateMessage() {
        return androidUpdateMessage;
    }

    public void setAndroidUpdateMessage(String androidUpdateMessage) {
        this.androidUpdateMessage = androidUpdateMessage;
    }

    @SerializedName("https_enabled")
    @Expose
    private String httpsEnabled;

    /**
     * True only when the raw value is exactly "1"; null, "0", "true" or any other text gives
     * false, and that result is what saveInSharedPreferences stores.
     */
    public Boolean getHttpsEnabled() {
        return httpsEnabled != null && httpsEnabled.equals("1");
    }

    public void setHttpsEnabled(String httpsEnabled) {
        this.httpsEnabled = httpsEnabled;
    }

}
