/*
 * Gson model of per-field messages from a change-password request: one list for the password and
 * one for the reset token.
 */
package com.galrovan.models.authentication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChangePasswordErrors {

    /**
     * Lists start empty, so an instance built with the constructor, as
     * ChangePasswordResponse.getErrors does, has no messages. The getters still replace a null
     * written by Gson with a new empty list.
     */
    @Expose
    private List<String> password = new ArrayList<String>();
    @Expose
    @SerializedName("reset_password_token")
    private List<String> resetPasswordToken = new ArrayList<String>();

    public List<String> getPassword() {
        return password == null ? new ArrayList<String>() : password;
    }

    public List<String> getResetPasswordToken() {
        return resetPasswordToken == null ? new ArrayList<String>() : resetPasswordToken;
    }
}
