/*
 * Holds the validation messages returned for an address: one list per address field, plus a list
 * under the JSON key base for errors not tied to a field. Each getter returns a new empty list
 * when its field is null, so callers can call size() and get(0) without null checks. That fallback
 * list is not stored, so adding to it changes nothing here. The last three methods build on these
 * getters to turn the lists into display text or a single yes/no answer.
 */
package com.galrovan.models.shippingAddress;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AddressErrors {

    /**
     * The lists start out empty, so a response with no errors yields empty lists; the getters
     * still guard against a field set to null later, by a setter or by deserialization.
     */
    @SerializedName("base")
    @Expose
    private ArrayList<String> globalErrors = new ArrayList<>();

    @Expose
    private List<String> name = new ArrayList<>();

    @Expose
    @SerializedName("address_line")
    private List<String> addressLine = new ArrayList<>();

    @Expose
    private List<String> landmark = new ArrayList<>();

    @Expose
    private List<String> state = new ArrayList<>();

    @Expose
    private List<String> area = new ArrayList<>();

    /**
     * @return globalErrors
     */
    public ArrayList<String> getGlobalErrors() {
        if (this.globalErrors == null) {
            return new ArrayList<>();
        }
        return this.globalErrors;
    }

    /**
     * @param globalError globalError
     */
    public void setGlobalError(ArrayList<String> globalError) {
        this.globalErrors = globalError;
    }

    /**
     * @return name
     */
    public List<String> getName() {
        if (this.name == null) {
            return new ArrayList<>();
        }
        return name;
    }

    /**
     * @param name name
     */
    public void setName(List<String> name) {
        this.name = name;
    }

    /**
     * @return addressLine
     */
    public List<String> getAddressLine() {
        if (this.addressLine == null) {
            return new ArrayList<>();
        }
        return this.addressLine;
    }

    /**
     * @param addressLine addressLine
     */
    public void setAddressLine(List<String> addressLine) {
        this.addressLine = addressLine;
    }

    /**
     * @return landmark
     */
    public List<String> getLandmark() {
        if (this.landmark == null) {
            return new ArrayList<>();
        }
        return this.landmark;
    }

    /**
     * @param landmark landmark
     */
    public void setLandmark(List<String> landmark) {
        this.landmark = landmark;
    }

    /**
     * @return state
     */
    public List<String> getState() {
        if (this.state == null) {
            return new ArrayList<>();
        }
        return state;
    }

    /**
     * @param state state
     */
    public void setState(List<String> state) {
        this.state = state;
    }

    /**
     * @return area
     */
    public List<String> getArea() {
        if (this.area == null) {
            return new ArrayList<>();
        }
        return this.area;
    }

    /**
     * @param area area
     */
    public void setArea(List<String> area) {
        this.area = area;
    }

    /**
     * The size check goes through the null-safe getter, and a null field has already returned ""
     * before the loop reads the raw field. Null entries are skipped and every other message gets a
     * trailing newline: ["Bad zip", null, "Retry"] gives "Bad zip\nRetry\n".
     */
    public String getGlobalErrorString() {
        if (this.getGlobalErrors().size() == 0) {
            return "";
        }
        String errors = "";
        for (String str : this.globalErrors) {
            errors += str == null ? "" : str + "\n";
        }
        return errors;
    }

    // gets the first element of each error list, appends them

    /**
     * getCombinedInLineErrors
     *
     * @return inline error string
     */
    public String getCombinedInLineErrors() {
        // Only the first message of each field list is used, in the order name, address line,
        // landmark, state, area, and base errors are left out. Example: name ["Name is blank",
        // "Too short"] and area ["Area is blank"] give "Name is blank\nArea is blank\n".
        String errorList = "";

        errorList += getName().size() != 0 ? getName().get(0) + "\n" : "";
        errorList += getAddressLine().size() != 0 ? getAddressLine().get(0)
                + "\n" : "";
        errorList += getLandmark().size() != 0 ? getLandmark().get(0) + "\n"
                : "";
        errorList += getState().size() != 0 ? getState().get(0) + "\n" : "";
        errorList += getArea().size() != 0 ? getArea().get(0) + "\n" : "";

        return errorList;
    }

    public boolean areErrorsPresent() {
        // Unlike getCombinedInLineErrors, this also counts base errors, so it can be true while
        // that method returns an empty string.
        return getGlobalErrors().size() != 0 ||
                getName().size() != 0 ||
                getAddressLine().size() != 0 ||
                getLandmark().size() != 0 ||
                getState().size() != 0 ||
                getArea().size() != 0;
    }
}
