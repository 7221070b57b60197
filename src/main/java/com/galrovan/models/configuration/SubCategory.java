/*
 * Extends Category with a list of leaf categories read from the leaf_categories key. The getter
 * returns the field as stored, null included, and MainCategory creates that list when needed and
 * prepends to it.
 */
package com.galrovan.models.configuration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SubCategory extends Category {
   @Expose
    @SerializedName("leaf_categories")
    private ArrayList<Category> leafCategories;

    public ArrayList<Category> getLeafCategories() {
        return leafCategories;
    }

    public void setLeafCategories(ArrayList<Category> leafCategories) {
        this.leafCategories = leafCategories;
    }
}
