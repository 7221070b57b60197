/*
 * Holds the reply to selecting a state: a success flag, an error string, the chosen State and its
 * categories, filled by Gson from keys named like the fields. Getters substitute a new State or an
 * empty list when the field is null, so callers can use results without null checks, but changes
 * to such a substitute are not kept.
 */
package com.galrovan.models.configuration;

import com.galrovan.models.locality.State;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class SelectStateResponse {

    @Expose
    private boolean success;

    @Expose
    private State state;

    public State getState() {
        return (state == null) ? new State() : state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Expose
    private String errors;

    public String getErrors() {
        return StringUtils.nullToEmpty(errors);
    }

    public void setErrors(String errors) {
        this.errors = errors;
    }

    @Expose
    private ArrayList<MainCategory> categories = new ArrayList<>();

    public ArrayList<MainCategory> getCategories() {
        return categories == null ? new ArrayList<MainCategory>() : categories;
    }

    public void setCategories(ArrayList<MainCategory> categories) {
        this.categories = categories;
    }

}
