/*
 * Records where one variant image sits in a grid. It is built by hand through the constructor
 * rather than parsed from JSON, since no field carries Gson annotations.
 */
package com.galrovan.models.deals.variants;

import com.galrovan.utils.StringUtils;

// this class stores the row and column positions of product variant images within the grid
public class ImageMatrix {

    private String imageUrl;
    private int rowPos;
    private int colPos;
    private int imageId;
    private int mappedIndex;

    /**
     * Arguments map by position: i becomes rowPos, j becomes colPos and id becomes imageId; image
     * is stored as given, and only getImageUrl routes it through StringUtils.nullToEmpty.
     */
    public ImageMatrix(String image, int i, int j, int id, int mappedIndex) {
        imageUrl = image;
        rowPos = i;
        colPos = j;
        imageId = id;
        this.mappedIndex = mappedIndex;
    }

    public String getImageUrl() {
        return StringUtils.nullToEmpty(imageUrl);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getRowPos() {
        return rowPos;
    }

    public void setRowPos(int rowPos) {
        this.rowPos = rowPos;
    }

    public int getColPos() {
        return colPos;
    }

    public void setColPos(int colPos) {
        this.colPos = colPos;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getMappedIndex() {
        return mappedIndex;
    }

    public void setMappedIndex(int mappedIndex) {
        this.mappedIndex = mappedIndex;
    }

}
