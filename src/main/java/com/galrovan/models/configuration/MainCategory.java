/*
 * Models a top-level category that can be a store or a web page and owns SubCategory entries, and
 * keeps the category list in preferences as one JSON string. saveCategoriesInPreferences writes
 * the list with a default Gson under "categoriesJSON", and getAll reads that key, prepends a
 * synthetic ALL entry and parses the rest. getSubCategories inserts a "View All" leaf into each
 * sub-category as a side effect. Because Gson writes fields directly, leaves added before a save
 * are stored and found again after a reload.
 */
package com.galrovan.models.configuration;

import com.galrovan.AppConfig;
import com.galrovan.utils.DebugLog;
import com.galrovan.utils.PrefsUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class MainCategory extends Category {

    @SerializedName("store")
    @Expose
    private boolean isStore;
    @SerializedName("is_web")
    @Expose
    private boolean isWebPage;
    @SerializedName("sub_categories")
    @Expose
    private ArrayList<SubCategory> subCategories;

    /**
     * Mutates the sub-categories before returning them, and returns null when none were set.
     */
    public ArrayList<SubCategory> getSubCategories() {
        populateLeafCategoryWithViewAllCategory();
        return subCategories;
    }

    /**
     * Adds a "View All" category as the first leaf category of each subCategory, if not already present.
     */
    private void populateLeafCategoryWithViewAllCategory() {
        if (subCategories == null) {
            return;
        }

        for (SubCategory subCategory : subCategories) {
            // The View All leaf reuses the sub-category's id, permalink and content URL, so it
            // points to the same content as its parent.
            Category viewAllCategory = new Category();
            viewAllCategory.setId(subCategory.getId());
            viewAllCategory.setName("View All");
            viewAllCategory.setPermalink(subCategory.getPermalink());
            viewAllCategory.setContentUrl(subCategory.getContentUrl());

            if (subCategory.getLeafCategories() == null) {
                subCategory.setLeafCategories(new ArrayList<Category>());
            }

            // Only the first leaf's name is checked, which keeps repeated calls from adding
            // duplicates; a View All leaf at any other position would not stop a new one being
            // inserted.
            if (!subCategory.getLeafCategories().isEmpty() &&
                    subCategory.getLeafCategories().get(0).getName().equals("View All")) {
                // viewAllCategory is already added.
                continue;
            }

            subCategory.getLeafCategories().add(0, viewAllCategory);
        }
    }

    public MainCategory(String id, String name, boolean isStore) {
        setId(id);
        setName(name);
        setStore(isStore);
    }

    public void print() {
        DebugLog.log("Category ===============");
        DebugLog.log("id = " + getId());
        DebugLog.log("name = " + getName());
    }

    public boolean isWebPage() {
        return isWebPage;
    }

    public void setIsWebPage(boolean isWebPage) {
        this.isWebPage = isWebPage;
    }

    public void setIsStore(boolean isStore) {
        this.isStore = isStore;
    }

    public boolean isStore() {
        return isStore;
    }

    public void setStore(boolean store) {
        this.isStore = store;
    }

    public void setSubCategories(ArrayList<SubCategory> subCategories) {
        this.subCategories = subCategories;
    }

    public static void saveCategoriesInPreferences(ArrayList<MainCategory> categories) {
        Gson gson = new GsonBuilder().create();

        String jsonString = gson.toJson(categories);

        PrefsUtils.setString("categoriesJSON", jsonString);
    }

    public static ArrayList<MainCategory> getAll() {
        String jsonString = PrefsUtils.getString("categoriesJSON");

        ArrayList<MainCategory> categories = new ArrayList<>();

        // The synthetic entry with id "-1" always comes first, even when nothing has been saved.
        categories.add(new MainCategory("-1", "ALL", false));

        if (!jsonString.equals("")) {
            categories.addAll(getCategoriesFromJSONString(jsonString));
        }

        return categories;
    }

    private static ArrayList<MainCategory> getCategoriesFromJSONString(String jsonString) {
        ArrayList<MainCategory> mainCategories = new ArrayList<MainCategory>();

        Gson gson = new GsonBuilder().create();
        JsonReader reader = new JsonReader(new StringReader(jsonString));

        // Unless AppConfig.strictJson is set, the reader accepts malformed JSON that strict
        // parsing would reject.
        if (!AppConfig.strictJson) {
            reader.setLenient(true);
        }

        // Any parse failure is printed and the empty list created above is returned, so getAll
        // then yields only the ALL entry.
        try {
            Type typeListOfCategories = new TypeToken<ArrayList<MainCategory>>() {
                // Empty
            }.getType();

            mainCategories = gson.fromJson(reader, typeListOfCategories);

            // Log
            for (MainCategory category : mainCategories) {
                category.print();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mainCategories;
    }

}
