/*
 * Gson model of per-field sign-up messages: each of five form fields (first name, email, password,
 * mobile, email subscription) maps to a list of messages. print logs the first message of each
 * list, or an empty string when the list is empty. Getters replace a null list with a new empty
 * one, so size() and a get(0) guarded by size() > 0 never run on null.
 */
package com.galrovan.models.authentication;

import com.galrovan.utils.DebugLog;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SignUpErrors {

    /**
     * The JSON key is "firstname" even though the field and getter say name; renaming the field
     * does not change the key that is read.
     */
    @Expose
    @SerializedName("firstname")
    private ArrayList<String> name = new ArrayList<>();
    @Expose
    private ArrayList<String> email = new ArrayList<>();
    @Expose
    private ArrayList<String> password = new ArrayList<>();
    @Expose
    private ArrayList<String> mobile = new ArrayList<>();
    @Expose
    @SerializedName("email_subscription")
    private ArrayList<String> emailSubscription = new ArrayList<>();

    /**
     * Only the first message per field is logged; for example, email messages ["taken", "invalid"]
     * produce "email error = taken".
     */
    public void print() {
        DebugLog.log("name error = " + (getName().size() > 0 ? getName().get(0) : "")) ;
        DebugLog.log("email error = " + (getEmail().size() > 0 ? getEmail().get(0) : "")) ;
        DebugLog.log("password error = " + (getPassword().size() > 0 ? getPassword().get(0) : "")) ;
        DebugLog.log("mobile error = " + (getMobile().size() > 0 ? getMobile().get(0) : "")) ;
        DebugLog.log("email subscription error = " + (getEmailSubscription().size() > 0 ? getEmailSubscription().get(0) : "")) ;
    }

    /**
     * When the field is null, the returned list is a fresh object that is not kept. So
     * setName(null) reads back as empty, and anything added to that list is lost.
     */
    public ArrayList<String> getName() {
        return name == null ? new ArrayList<String>() : name;
    }
    public void setName(ArrayList<String> name) {
        this.name = name;
    }
    public ArrayList<String> getEmail() {
        return email == null ? new ArrayList<String>() : email;
    }
    public void setEmail(ArrayList<String> email) {
        this.email = email;
    }
    public ArrayList<String> getPassword() {
        return password == null ? new ArrayList<String>() : password;
    }
    public void setPassword(ArrayList<String> password) {
        this.password = password;
    }
    public ArrayList<String> getMobile() {
        return mobile == null ? new ArrayList<String>() : mobile;
    }
    public void setMobile(ArrayList<String> mobile) {
        this.mobile = mobile;
    }
    public ArrayList<String> getEmailSubscription() {
        return emailSubscription == null ? new ArrayList<String>() : emailSubscription;
    }
    public void setEmailSubscription(ArrayList<String> emailSubscription) {
        this.emailSubscription = emailSubscription;
    }
}
