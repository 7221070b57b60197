/*
 * Gson model for a subscribe reply: a boxed success flag and an error string, with a debug print
 * of the flag.
 */
package com.galrovan.models;

import android.util.Log;

import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;

public class SubscribeResponse {

    @Expose
    private Boolean success;
    @Expose
    private String errors;

    public String getErrors() {
        return StringUtils.nullToEmpty(errors);
    }

    public void setErrors(String errors) {
        this.errors = errors;
    }

    public void print() {
        Log.d("Subscribe Response: ", String.valueOf(getSuccess()));
    }

    /**
     * Boxed, so a reply without the flag gives null; print passes that to String.valueOf, which
     * logs the text "null".
     */
    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
