/*
 * Gson model for the change-password reply. Besides the success flag it carries session data
 * (code, mobile, cart count, auth token, verification flag). Under the JSON key "message" it
 * carries a ChangePasswordErrors object with field-level lists. String getters pass through
 * StringUtils.nullToEmpty, and getErrors supplies a fresh empty ChangePasswordErrors when none was
 * parsed, so callers can read the message lists directly.
 */
package com.galrovan.models.authentication;

import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChangePasswordResponse {

    @Expose
    private String code;
    @Expose
    @SerializedName("mobile")
    private String mobile;
    @Expose
    @SerializedName("cart_items_count")
    private String cartItemCount;
    @Expose
    @SerializedName("auth_token")
    private String authToken;
    /**
     * Primitive booleans default to false when the JSON omits them, so a missing mobile_verified
     * or success reads the same as an explicit false.
     */
    @Expose
    @SerializedName("mobile_verified")
    private boolean mobileVerified;
    @Expose
    private boolean success;
    /**
     * Here the key "message" is parsed as an object of lists, whereas SignInResponse reads the
     * same key as a plain string.
     */
    @Expose
    @SerializedName("message")
    private ChangePasswordErrors errors;

    public boolean isSuccess() {
        return success;
    }

    /**
     * Takes a boxed Boolean and unboxes it into the primitive field, so a null argument throws
     * NullPointerException; pass a non-null value.
     */
    public void setSuccess(Boolean success) {
        this.success = success;
    }

    /**
     * The substitute is not stored, so each call made while the field is null returns a separate
     * empty object.
     */
    public ChangePasswordErrors getErrors() {
        return errors == null ? new ChangePasswordErrors() : errors;
    }

    public void setErrors(ChangePasswordErrors errors) {
        this.errors = errors;
    }

    public String getCode() {
        return StringUtils.nullToEmpty(code);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAuthToken() {
        return StringUtils.nullToEmpty(authToken);
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public boolean isMobileVerified() {
        return mobileVerified;
    }

    public void setMobileVerified(boolean mobileVerified) {
        this.mobileVerified = mobileVerified;
    }

    public String getMobile() {
        return StringUtils.nullToEmpty(mobile);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCartItemCount() {
        return StringUtils.nullToEmpty(cartItemCount);
    }

    public void setCartItemCount(String cartItemCount) {
        this.cartItemCount = cartItemCount;
    }
}
