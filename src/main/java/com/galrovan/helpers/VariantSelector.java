/*
 * Turns a product's variants, grouped in rows that share a first option value, into lookup tables
 * for a two-level option picker and an image gallery. The constructor builds everything once:
 * buildMatrices fills titles, row tables, single-option values and the image index map, then
 * buildColumnMatrices groups first-option values by second-option value. Later calls only read
 * these tables, except findVariant, which records the row and column that getSelectedImageIndex
 * uses.
 */
package com.galrovan.helpers;

import android.app.Activity;

import com.galrovan.R;
import com.galrovan.models.deals.variants.ImageMatrix;
import com.galrovan.models.deals.variants.OptionsMatrix;
import com.galrovan.models.deals.variants.Variant;
import com.galrovan.models.deals.variants.VariantOptions;

import java.util.ArrayList;
import java.util.Iterator;

public class VariantSelector {
    /**
     * Outer list has one row per first option value; each inner list holds that row's variants,
     * one column each.
     */
    private ArrayList<ArrayList<Variant>> variants;
    /**
     * One per row, keyed by the row's first option value and listing second option values of
     * variants not sold out.
     */
    private ArrayList<OptionsMatrix> rowMatrices = new ArrayList<OptionsMatrix>();
    /**
     * One per distinct second option value, listing the first option values of every variant in
     * that column, sold out or not.
     */
    private ArrayList<OptionsMatrix> columnMatrices = new ArrayList<OptionsMatrix>();
    private ArrayList<ImageMatrix> imageMatrices = new ArrayList<ImageMatrix>();
    private ArrayList<String> titles = new ArrayList<String>();
    private ArrayList<String> subTitles = new ArrayList<String>();
    private String mainImage;
    private ArrayList<String> additionalImages;
    /**
     * imageUrls and imageIds are parallel: a position in either is the gallery index.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ArrayList<Integer> imageIds = new ArrayList<>();
    private int selectedRow = 0;
    private int selectedColumn = 0;
    private Boolean singleOption = false;
    Activity activity;
    ArrayList<String> singleOptionValues = new ArrayList<String>();

    /**
     * Builds no tables; variants stays null, so getVariants returns an empty list.
     */
    public VariantSelector(){

       }

    public VariantSelector(ArrayList<ArrayList<Variant>> dealVariants,
                           String mainImage, ArrayList<String> additionalImages,Activity activity){

        this.activity = activity;
        variants = dealVariants;
        this.mainImage = mainImage;
        this.additionalImages = additionalImages;
        buildMatrices();
        if (!singleOption) {
            buildColumnMatrices();
        }
    }

    private void buildMatrices() {

        singleOptionValues.clear();

        // Requires at least one row with one variant; the first title names the first option type,
        // and the loop below appends one title per row.
        titles.add(activity.getString(R.string.select_text)+" "+variants.get(0).get(0).getOptions().get(0).getOptionType());

        if (variants.get(0).get(0).getOptions().size() < 2) {
            singleOption = true;
        } else {
            subTitles.add(activity.getString(R.string.select_text)+" "+variants.get(0).get(0).getOptions().get(1).getOptionType());
        }

        // Gallery starts with the main image at index 0 and additional images at 1..n, each with
        // row and column -1 so no variant selection matches them; their image id is their own
        // index.
        int imageIndex = 0;
        imageMatrices.add(new ImageMatrix(mainImage, -1, -1, 0, imageIndex));

        imageIds.add(0);
        imageUrls.add(mainImage);

        for (String image: additionalImages) {
            imageIndex++;
            imageMatrices.add(new ImageMatrix(image, -1, -1, imageIndex, imageIndex));
            imageIds.add(imageIndex);
            imageUrls.add(image);
        }

        for (int row = 0; row < variants.size(); row++) {
            OptionsMatrix matrix = new OptionsMatrix();

            ArrayList<String> values = new ArrayList<String>();

            matrix.setType(variants.get(row).get(0).getOptions().get(0).getOptionValue());
            int col = 0;
            for (Variant variant : variants.get(row)) {
                if(!singleOption){
                    if (!variant.hasSoldOut()) {
                        values.add(variant.getOptions().get(1).getOptionValue());
                    }
                }
                // A variant image id seen before reuses that gallery index; a new one is appended.
                // With a main image and two extras, ids are [0, 1, 2]; a variant with id 57 gets
                // index 3, and a later one with id 57 also maps to 3.
                if (!(imageIds.indexOf(variant.getImageId()) >= 0)) {
                    imageIds.add(variant.getImageId());
                    imageUrls.add(variant.getImage());
                    imageMatrices.add(new ImageMatrix(variant.getImage(), row, col, variant.getImageId(), imageIds.size() - 1));
                } else {
                    imageIndex = imageIds.indexOf(variant.getImageId());
                    imageMatrices.add(new ImageMatrix(variant.getImage(), row, col, variant.getImageId(), imageIndex));
                }
                col++;
            }
            // With a single option, a row offers its value only if the row's first variant is not
            // sold out.
            if (singleOption && !variants.get(row).get(0).hasSoldOut()) {
                singleOptionValues.add(variants.get(row).get(0).getOptions().get(0).getOptionValue());
            }
            titles.add(variants.get(row).get(0).getOptions().get(0).getOptionValue());
            matrix.setValues(values);
            rowMatrices.add(matrix);
        }
    }

    private void buildColumnMatrices() {
        for (ArrayList<Variant> variantGroup : variants) {
            for (Variant variant : variantGroup) {
                // The second option value is the column key and the first option value is listed
                // under it.
                addOptionValue(variant.getOptions().get(1).getOptionValue(),
                        variant.getOptions().get(0).getOptionValue());
            }
        }
    }

    /**
     * Appends to the matching column or starts a new one, which also adds its key to subTitles;
     * columns keep the order in which values first appear.
     */
    private void addOptionValue(String optionType, String optionValue) {
        if(columnMatrices.size()==0)
        {
            createColumnMatrix(optionType, optionValue);

        } else{
            for (int i = 0; i < columnMatrices.size(); i++) {
                if(columnMatrices.get(i).getType().equals(optionType))
                {
                    columnMatrices.get(i).getValues().add(optionValue);
                    return;
                }
            }
            createColumnMatrix(optionType, optionValue);
        }

    }

    private void createColumnMatrix(String optionType, String optionValue) {
        OptionsMatrix matrix = new OptionsMatrix();
        matrix.setType(optionType);
        matrix.getValues().add(optionValue);
        columnMatrices.add(matrix);
        subTitles.add(optionType);
    }

    public ArrayList<ImageMatrix> getImageMatrices() {
        if (imageMatrices == null) {
            return new ArrayList<ImageMatrix>();
        }
        return imageMatrices;
    }

    public ArrayList<String> getTitles() {
        if (titles == null) {
            return new ArrayList<String>();
        }
        return titles;
    }

    public ArrayList<String> getSubTitles() {
        if (subTitles == null) {
            return new ArrayList<String>();
        }
        return subTitles;
    }

    /**
     * For a single-option product the type is ignored and the available first-option values are
     * returned; otherwise returns the first option values listed under the given second option
     * value, or an empty list.
     */
    public ArrayList<String> getAvailableValues(String type) {
        if(singleOption){
            return singleOptionValues;
        }
        for (OptionsMatrix matrix : columnMatrices) {
            if (matrix.getType().equals(type)) {
                return matrix.getValues();
            }
        }
        return new ArrayList<String>();
    }

    public ArrayList<String> getRowValues(String type) {
        for (OptionsMatrix matrix : rowMatrices) {
            if (matrix.getType().equals(type)) {
                return matrix.getValues();
            }
        }
        return new ArrayList<String>();
    }



    /**
     * Finds the row whose first option value matches, then the column in the full row whose second
     * value matches; the last matching column wins and no match gives column 0. For rows Red and
     * Blue, (Blue, L) gives row 1. With no matching row, row reaches variants.size() and is saved
     * to selectedRow before being clamped to 0.
     */
    public Variant findVariant(String firstOptionType, String secondOptionType) {

        int row = 0;

        int col = 0;


        for (OptionsMatrix matrix : rowMatrices) {
            if (matrix.getType().equals(firstOptionType)) {
                // The matrix leaves out sold-out values, so the column is taken from the full row.
                for (Variant variant : variants.get(row)) {
                    if (variant.getOptions().get(1).getOptionValue().equals(secondOptionType)) {
                        col = variants.get(row).indexOf(variant);
                    }
                }
                break;
            }
            row += 1;
        }
        selectedRow = row;
        selectedColumn = col;
        if (row >= variants.size() || row < 0) {
            row = 0;
        }
        if (col >= variants.get(row).size() || col < 0) {
            col = 0;

        }
        return variants.get(row).get(col);
    }

    /**
     * Gallery index of the first image recorded for the selected row and column, or -1; before any
     * findVariant this uses row 0, column 0.
     */
    public int getSelectedImageIndex() {
        for (ImageMatrix image : imageMatrices) {
            if (image.getRowPos() == selectedRow && image.getColPos() == selectedColumn) {
                return image.getMappedIndex();
            }
        }
        return -1;
    }


    /**
     * Returns 0, the main image's index, when no image has this id.
     */
    public int getImageIndexForId(int imageId) {
        for (ImageMatrix image : imageMatrices) {
            if (imageId == image.getImageId()) {
                return image.getMappedIndex();
            }
        }
        return 0;
    }

    public Boolean isSingleOption(){
        return singleOption;
    }

    public ArrayList<ArrayList<Variant>> getVariants() {
        if (variants == null) {
            return new ArrayList<ArrayList<Variant>>();
        }
        return variants;
    }

    public ArrayList<String> getImageUrls(){
        if (imageUrls == null) {
            return new ArrayList<String>();
        }
        return imageUrls;
    }
}
