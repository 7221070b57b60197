/*
 * Holds a product-variant reply parsed by Gson: a success flag, an error message, the deal, and
 * the variants grouped as a list of lists. getVariants repairs the outer list in place, and print
 * logs each group through DebugLog.
 */
package com.galrovan.models.deals.variants;

import com.galrovan.utils.DebugLog;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProductVariantsResponse {

    @Expose
    private Deal deal;

    @Expose
    private boolean success;

    @Expose
    @SerializedName("error_message")
    private String errorMessage;

    @Expose
    private ArrayList<ArrayList<Variant>> variants = new ArrayList<>();

    /**
     * Goes through getVariants, so logging may itself replace the stored list with one that holds
     * a single empty group.
     */
    public void print() {
        DebugLog.log("Product variants ======");
        DebugLog.log("Success = " + isSuccess());
        DebugLog.log("error Message = " + getErrorMessage());
        DebugLog.log("Variants Array List size = " + getVariants().size());
        for (ArrayList<Variant> variantsList : getVariants()) {
            DebugLog.log("number of sub variants in this variant = " + variantsList.size());
            for (Variant variant : variantsList) {
                variant.print();
            }
        }
    }

    public Deal getDeal() {
        // A substitute Deal is created on each call and not kept, so setters called on it have no
        // lasting effect.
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

    public ArrayList<ArrayList<Variant>> getVariants() {
        // Any of three cases resets the field: null, no groups, or a null first group; for
        // example, [null, [v]] becomes [[]], which drops v.
        if(variants == null || variants.size() == 0 || variants.get(0) == null) {
            variants = new ArrayList<>();
            variants.add(new ArrayList<Variant>());
        }
        return variants;
    }

    public void setVariants(ArrayList<ArrayList<Variant>> variants) {
        this.variants = variants;
    }
}
