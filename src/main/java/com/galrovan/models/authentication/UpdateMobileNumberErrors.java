/*
 * Gson model of the messages from a mobile-number update, holding the list read from the JSON key
 * "mobile".
 */
package com.galrovan.models.authentication;

import com.galrovan.utils.DebugLog;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UpdateMobileNumberErrors {

    @Expose
    @SerializedName("mobile")
    private ArrayList<String> mobileErrors = new ArrayList<>();

    /**
     * Logs only the first message, or an empty string when the list is empty.
     */
    public void print() {
        DebugLog.log("mobile error = " + (getMobileErrors().size() > 0 ? getMobileErrors().get(0) : "")) ;
    }

    /**
     * A null field, for example after setMobileErrors(null), yields a new empty list that is not
     * stored.
     */
    public ArrayList<String> getMobileErrors() {
        return mobileErrors == null ? new ArrayList<String>() : mobileErrors;
    }

    public void setMobileErrors(ArrayList<String> mobileErrors) {
        this.mobileErrors = mobileErrors;
    }
}
