package com.galrovan.models.gcm;

import com.google.gson.annotations.Expose;

/**
 * Gson model of the reply to a push registration.
 */
public class GCMRegisterIdResponse {

    @Expose
    private boolean success;

    public boolean getSuccess() {
        return success;
    }
}
