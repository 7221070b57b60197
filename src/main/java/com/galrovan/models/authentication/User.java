/*
 * Each validator returns an empty string when its input passes, and otherwise a message from
 * string resources, so callers can show the result directly and treat "" as valid. Where a
 * validator has two checks, blankness comes first and the format or length rule second, so blank
 * input always gets the blank message. getMobileNumber reads a stored number from preferences, not
 * from a User instance.
 */
package com.galrovan.models.authentication;

import android.content.Context;

import com.galrovan.GalroVanApplication;
import com.galrovan.R;
import com.galrovan.utils.DebugLog;
import com.galrovan.utils.PrefsUtils;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gson account model plus static form validators. The validators resolve their messages through
 * GalroVanApplication.getContext().
 */
public class User {

    @Expose
    private String email ;
    /**
     * Primitive, so false when the JSON omits mobile_verified.
     */
    @Expose
    @SerializedName("mobile_verified")
    private boolean isMobileVerified ;
    @Expose
    private String mobile ;

    public void print() {
        DebugLog.log("User ==================");
        DebugLog.log("email = " + getEmail());
        DebugLog.log("Mobile = " + getMobile());
        DebugLog.log("isMobileVerified = " + isMobileVerified());
    }

    public String getEmail() {
        return StringUtils.nullToEmpty(email);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return StringUtils.nullToEmpty(mobile);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isMobileVerified() {
        return isMobileVerified;
    }

    public void setMobileVerified(boolean mobileVerified) {
        isMobileVerified = mobileVerified;
    }

    /**
     * Only blankness is checked, so any non-blank name passes, whatever its length or characters.
     */
    public static String validateName(String name) {

        Context context = GalroVanApplication.getContext();

        if (StringUtils.isBlank(name)) {

            return context.getString(R.string.blank_name);
        }

        return "";
    }

    public static String validateEmail(String email) {

        Context context = GalroVanApplication.getContext();

        if (StringUtils.isBlank(email)) {

            return context.getString(R.string.blank_email);

        } else if (!validateStringWithRegex(email, "^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")) {

            return context.getString(R.string.invalid_email);
        }

        return "";
    }

    public static String validatePassword(String password) {

        Context context = GalroVanApplication.getContext();

        if (StringUtils.isBlank(password)) {

            return context.getString(R.string.blank_password);

        } else if (password.length() < 6) {

            // Length counts every character, spaces included, so "abcde" (5) gets password_length
            // and "abcdef" passes; character kinds are not checked.
            return context.getString(R.string.password_length);
        }

        return "";
    }

    /**
     * The password itself is not validated here; validatePassword covers that.
     */
    public static String validateConfirmPassword(String password, String confirmPassword) {

        Context context = GalroVanApplication.getContext();

        if (StringUtils.isBlank(confirmPassword)) {

            return context.getString(R.string.blank_confirm_password);

        } else if (!confirmPassword.equals(password)) {

            // equals is exact and case-sensitive, so "Secret1" against "secret1" gives
            // password_match_issue.
            return context.getString(R.string.password_match_issue);
        }

        return "";
    }

    public static String validateMobile(String mobile) {

        Context context = GalroVanApplication.getContext();

        if (StringUtils.isBlank(mobile)) {

            return context.getString(R.string.blank_mobile);

        } else if (!validateStringWithRegex(mobile, "^0(7|8|9)[0-9]{9}$")) {

            // The pattern needs exactly eleven digits and nothing else: a leading 0, then 7, 8 or
            // 9, then nine more digits. Spaces, dashes or a leading "+" make it fail.
            return context.getString(R.string.invalid_mobile);
        }

        return "";
    }

    public static String validateVerificationCode(String code) {

        Context context = GalroVanApplication.getContext();

        if (StringUtils.isBlank(code)) {

            return context.getString(R.string.blank_verification_code);

        } else if (code.trim().length() != 6) {

            // Only the trimmed length is tested, so any six characters pass, letters included; for
            // example, " 12345a " trims to six characters and is accepted.
            return context.getString(R.string.invalid_verification_code);
        }

        return "";
    }

    /**
     * Only non-blankness is checked; the code's format is not examined here.
     */
    public static String validateSureGiftsVoucherForm(String code) {

        Context context = GalroVanApplication.getContext();

        if (StringUtils.isBlank(code)) {

            return context.getString(R.string.blank_suregifts_voucher_code);
        }

        return "";
    }

    /**
     * Same rule as the voucher check: any non-blank code passes.
     */
    public static String validateResetPasswordCode(String code) {

        Context context = GalroVanApplication.getContext();

        if (StringUtils.isBlank(code)) {

            return context.getString(R.string.blank_password_reset_code);
        }

        return "";
    }

    /**
     * Reads the value stored under the "mobileNumber" preference key, which is separate from the
     * mobile field of any User object.
     */
    public static String getMobileNumber() {

        return PrefsUtils.getString("mobileNumber");
    }

    /**
     * Uses Matcher.matches, so the whole string must fit the pattern, not just part of it. The
     * pattern is compiled on each call, and the input and pattern are written to the debug log
     * before matching.
     */
    private static boolean validateStringWithRegex(String string, String regex) {

        DebugLog.log("validateStringWithRegex string = " + string + " regex = " + regex) ;

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(string);

        return matcher.matches();
    }

    /**
     * Same rule as validateSureGiftsVoucherForm; only the message resource differs.
     */
    public static String validateGalroVanVoucherForm(String code) {

        Context context = GalroVanApplication.getContext();

        if (StringUtils.isBlank(code)) {

            return context.getString(R.string.blank_galrovan_voucher_code);
        }

        return "";
    }
}
