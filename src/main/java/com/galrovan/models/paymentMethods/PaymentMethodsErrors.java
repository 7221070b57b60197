/*
 * Collects the base error messages of a payment methods reply and exposes them as a list, as one
 * joined string or as a presence flag.
 */
package com.galrovan.models.paymentMethods;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PaymentMethodsErrors {

    /**
     * Starts as an empty list, but an explicit JSON null or setGlobalError(null) can still make it
     * null, hence the guarded getter.
     */
    @SerializedName("base")
    @Expose
    private ArrayList<String> globalErrors = new ArrayList<String>();

    public ArrayList<String> getGlobalErrors() {
        return globalErrors == null ? new ArrayList<String>() : globalErrors;
    }

    public void setGlobalError(ArrayList<String> globalErrors) {
        this.globalErrors = globalErrors;
    }

    /**
     * The size check goes through getGlobalErrors, which swaps a null field for an empty list, so
     * the loop only ever reaches a non-null field. Null entries are skipped and every other entry
     * gets a trailing newline: ["A", null, "B"] gives "A\nB\n".
     */
    public String getGlobalErrorString() {
        if(getGlobalErrors().size() == 0) {
            return "";
        }

        String errorString = "";
        for(String error : globalErrors) {
            errorString += (error == null ? "" : error + "\n");
        }
        return errorString;
    }

    public boolean areErrorsPresent() {
        return getGlobalErrors().size() != 0;
    }

}
