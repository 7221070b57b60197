package com.galrovan.models.authentication;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of a change-password reply. On failure errors.error holds at least one message.
 */
public class ChangePasswordOverflowMenuResponse {

    @Expose
    private boolean success;
    @Expose
    private Errors errors;

    public boolean isSuccess() {
        return success;
    }

    public Errors getErrors() {
        return errors == null ? new Errors() : errors;
    }

    public static class Errors {

        @Expose
        private List<String> error = new ArrayList<String>();

        public List<String> getError() {
            return error == null ? new ArrayList<String>() : error;
        }
    }
}
