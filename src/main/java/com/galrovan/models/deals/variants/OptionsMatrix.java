/*
 * Pairs a type string with a list of values, and both are read back through null-guarding getters.
 */
package com.galrovan.models.deals.variants;

import com.galrovan.utils.StringUtils;

import java.util.ArrayList;

public class OptionsMatrix {

    private String type;
    private ArrayList<String> values = new ArrayList<>();

    public String getType() {
        return StringUtils.nullToEmpty(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * After setValues(null), each call returns a new list that is not stored, so anything added to
     * it is lost.
     */
    public ArrayList<String> getValues() {
        return (values == null) ? new ArrayList<String>() : values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }
}
