/*
 * Models one purchasable variant parsed by Gson from JSON, and lets it travel between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle fields in the
 * same order: ten strings, with soldOut encoded as an int right after percentSold. options and
 * imageId are not parcelled, so a copy rebuilt from a Parcel reports an empty options list and
 * imageId 0.
 */
package com.galrovan.models.deals.variants;

import android.os.Parcel;
import android.os.Parcelable;

import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Variant implements Parcelable {
    @Expose
    private String id;

    @Expose
    @SerializedName("percent_discount")
    private String percentDiscount;

    @Expose
    private String saving;

    @Expose
    @SerializedName("discounted_price")
    private String discountedPrice;

    @Expose
    @SerializedName("list_price")
    private String listPrice;

    @Expose
    @SerializedName("bought_count")
    private String boughtCount;

    @Expose
    @SerializedName("remaining_quantity")
    private String remainingQuantity;

    @Expose
    @SerializedName("percent_sold")
    private String percentSold;

    /**
     * A boolean read from sold_out; unlike the price and count fields, it is not a string, and it
     * defaults to false when the key is absent.
     */
    @Expose
    @SerializedName("sold_out")
    private boolean soldOut;

    @Expose
    @SerializedName("options_text")
    private String optionsText;

    @Expose
    private String image;

    /**
     * Null when the key is absent, since the field has no initializer; getOptions substitutes an
     * empty list that is not stored.
     */
    @Expose
    private ArrayList<VariantOptions> options;

    @Expose
    @SerializedName("image_id")
    private int imageId;

    /**
     * Logs only id, sold-out state, options text and image, each read through its getter.
     */
    public void print() {
        DebugLog.log("Variant =====");
        DebugLog.log("id = " + getId());
        DebugLog.log("Sold out = " + hasSoldOut());
        DebugLog.log("Option Text = " + getOptionsText());
        DebugLog.log("Image = " + getImage());
    }

    public String getId() {
        return StringUtils.nullToEmpty(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPercentDiscount() {
        return StringUtils.nullToEmpty(percentDiscount);
    }

    public void setPercentDiscount(String percentDiscount) {
        this.percentDiscount = percentDiscount;
    }

    /**
     * Unlike id or the counts, saving and both prices also pass through
     * StringUtils.formatWholeNumber, so callers see its output rather than the stored string.
     */
    public String getSaving() {
        return StringUtils.formatWholeNumber(StringUtils.nullToEmpty(saving));
    }

    public void setSaving(String saving) {
        this.saving = saving;
    }

    public String getDiscountedPrice() {
        return StringUtils.formatWholeNumber(StringUtils.nullToEmpty(discountedPrice));
    }

    public void setDiscountedPrice(String discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    public String getListPrice() {
        return StringUtils.formatWholeNumber(StringUtils.nullToEmpty(listPrice));
    }

    public void setListPrice(String listPrice) {
        this.listPrice = listPrice;
    }

    public String getBoughtCount() {
        return StringUtils.nullToEmpty(boughtCount);
    }

    public void setBoughtCount(String boughtCount) {
        this.boughtCount = boughtCount;
    }

    public String getRemainingQuantity() {
        return StringUtils.nullToEmpty(remainingQuantity);
    }

    public void setRemainingQuantity(String remainingQuantity) {
        this.remainingQuantity = remainingQuantity;
    }

    public String getPercentSold() {
        return StringUtils.nullToEmpty(percentSold);
    }

    public void setPercentSold(String percentSold) {
        this.percentSold = percentSold;
    }

    public boolean hasSoldOut() {
        return soldOut;
    }

    public void setSoldOut(boolean soldOut) {
        this.soldOut = soldOut;
    }

    public String getOptionsText() {
        return StringUtils.nullToEmpty(optionsText);
    }

    public void setOptionsText(String optionsText) {
        this.optionsText = optionsText;
    }

    public String getImage() {
        return StringUtils.nullToEmpty(image);
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ArrayList<VariantOptions> getOptions() {
        return (options == null) ? new ArrayList<VariantOptions>() : options;
    }

    public void setOptions(ArrayList<VariantOptions> options) {
        this.options = options;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    /**
     * Declaring the Parcel constructor removes Java's implicit no-argument constructor, so this
     * one keeps plain new Variant() and Gson's default instantiation available.
     */
    public Variant() {
    }

    /**
     * Reads values back in exactly the writeToParcel order; reordering either side shifts every
     * later value into the wrong field.
     */
    public Variant(Parcel in) {
        setId(in.readString());
        setPercentDiscount(in.readString());
        setSaving(in.readString());
        setDiscountedPrice(in.readString());
        setListPrice(in.readString());
        setBoughtCount(in.readString());
        setRemainingQuantity(in.readString());
        setPercentSold(in.readString());
        // The flag arrives as the int 1 or 0 written by writeToParcel; any other int reads as not
        // sold out.
        setSoldOut(in.readInt() == 1);
        setOptionsText(in.readString());
        setImage(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes getter results rather than fields, so nulls go out as nullToEmpty values, and
        // saving and both prices go out already passed through formatWholeNumber.
        dest.writeString(getId());
        dest.writeString(getPercentDiscount());
        dest.writeString(getSaving());
        dest.writeString(getDiscountedPrice());
        dest.writeString(getListPrice());
        dest.writeString(getBoughtCount());
        dest.writeString(getRemainingQuantity());
        dest.writeString(getPercentSold());
        dest.writeInt(hasSoldOut() ? 1 : 0);
        dest.writeString(getOptionsText());
        dest.writeString(getImage());
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcelled data holds no special contents such as file
        // descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by the exact name CREATOR to rebuild Variant objects, and
     * newArray lets it size arrays of them.
     */
    public static final Creator CREATOR = new Creator() {
        public Variant createFromParcel(Parcel in) {
            return new Variant(in);
        }

        public Variant[] newArray(int size) {
            return new Variant[size];
        }
    };
}
