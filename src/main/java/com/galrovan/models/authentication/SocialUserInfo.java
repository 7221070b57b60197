/*
 * Holder for a social-login profile: id, email, first name, last name and access token are set
 * once in the constructor and only read afterwards. Every getter passes its field through
 * StringUtils.nullToEmpty. print logs each value in turn but only reports whether a token is
 * present.
 */
package com.galrovan.models.authentication;

import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;

public class SocialUserInfo {

    /**
     * There are no setters, so changing a value means building a new instance.
     */
    private String id , email , firstName , lastName , accessToken ;

    /**
     * Arguments are stored as given, nulls included; the getters pass them through nullToEmpty
     * when they are read.
     */
    public SocialUserInfo(String id , String email , String firstName , String lastName , String accessToken) {

        this.id = id ;
        this.email = email ;
        this.firstName = firstName ;
        this.lastName = lastName ;
        this.accessToken = accessToken ;
    }

    public void print() {

        DebugLog.log("Social User Info ==============") ;
        DebugLog.log("Facebook UserId: " + getId()) ;
        DebugLog.log("Facebook Email: " + getEmail()) ;
        DebugLog.log("Facebook First Name: " + getFirstName()) ;
        DebugLog.log("Facebook Last Name: " + getLastName()) ;
        // the token itself is a credential and is not written to the log
        DebugLog.log("Facebook Access Name: " + (getAccessToken().isEmpty() ? "" : "[hidden]")) ;
    }

    public String getId() {
        return StringUtils.nullToEmpty(id) ;
    }
    public String getEmail() {
        return StringUtils.nullToEmpty(email) ;
    }
    public String getFirstName() {
        return StringUtils.nullToEmpty(firstName) ;
    }
    public String getLastName() {
        return StringUtils.nullToEmpty(lastName) ;
    }
    public String getAccessToken() {
        return StringUtils.nullToEmpty(accessToken) ;
    }
}
