/*
 * Holds a service-variant reply parsed by Gson. It has the same success, error and deal fields as
 * the product reply but a flat variants list.
 */
package com.galrovan.models.deals.variants;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ServiceVariantsResponse {

    @Expose
    private Deal deal;

    @Expose
    private boolean success;

    @Expose
    @SerializedName("error_message")
    private String errorMessage;

    @Expose
    private ArrayList<Variant> variants = new ArrayList<>();

    public Deal getDeal() {
        return deal == null ? new Deal() : deal;
    }

    public void setDeal(Deal deal) {
        this.deal = deal;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Unlike the product reply, a null list is replaced only in the returned value, not in the
     * field, so additions to it are lost.
     */
    public ArrayList<Variant> getVariants() {
        return (variants == null) ? new ArrayList<Variant>() : variants;
    }

    public void setVariants(ArrayList<Variant> variants) {
        this.variants = variants;
    }

}
