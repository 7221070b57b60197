/*
 * Wraps the banner_images list; the getter gives a new empty list whenever the field is null, and
 * print does nothing.
 */
package com.galrovan.models.deals;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BannerImageResponse {

    @SerializedName("banner_images")
    private ArrayList<BannerImage> bannerImages;

    public ArrayList<BannerImage> getBannerImages() {
        if(bannerImages != null ){
            return bannerImages;
        }else{
            return new ArrayList<>();
        }
    }

    public void setBannerImages(ArrayList<BannerImage> bannerImages) {
        this.bannerImages = bannerImages;
    }

    public void print() {
    }
}
