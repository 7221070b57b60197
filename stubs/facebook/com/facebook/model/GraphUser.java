/*
 * Stand-in for the Facebook SDK 3.x model.GraphUser: the user a /me Request answers with, its
 * fields kept under their Graph API names.
 */
package com.facebook.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class GraphUser {

    private final Map<String, Object> fields = new LinkedHashMap<>();

    public GraphUser(String id, String firstName, String lastName, String email) {
        fields.put("id", id);
        fields.put("first_name", firstName);
        fields.put("last_name", lastName);
        fields.put("email", email);
    }

    public String getId() {
        return (String) fields.get("id");
    }

    public String getFirstName() {
        return (String) fields.get("first_name");
    }

    public String getLastName() {
        return (String) fields.get("last_name");
    }

    public Map<String, Object> asMap() {
        return fields;
    }
}
