/*
 * Models the reply listing payment methods for the current cart: amounts, whether partial payment
 * applies, the amount left after the wallet, the available payment modes, minimum amounts per
 * mode, shipping details, removed and bestseller deals, and error messages. The nested errors,
 * paymentModes and cart fall back to a new instance per call without storing it, while the two
 * deal lists are created once and kept. getMinimumAmountLimit looks up a mode's lower limit by
 * name. print logs the amounts, then delegates to PaymentModes.print and Cart.print.
 */
package com.galrovan.models.paymentMethods;

import com.galrovan.models.cart.Cart;
import com.galrovan.models.cart.DealsRemoved;
import com.galrovan.models.deals.Deal;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PaymentMethodsResponse {
    @Expose
    private boolean success;
    @SerializedName("error_messages")
    @Expose
    private PaymentMethodsErrors errors;
    @SerializedName("sub_total")
    @Expose
    private String subTotal;
    @SerializedName("shipping_charges")
    @Expose
    private String shippingCharges;
    @SerializedName("total_amount")
    @Expose
    private String totalAmount;
    /**
     * Primitive booleans such as this one read as false when their keys are missing from the JSON.
     */
    @SerializedName("partial_payment")
    @Expose
    private boolean partialPayment;
    @SerializedName("amount_after_using_wallet")
    @Expose
    private String amountAfterUsingWallet;
    @SerializedName("payment_modes")
    @Expose
    private PaymentModes paymentModes;
    @Expose
    private Cart cart;
    /**
     * Because Gson builds the object through the implicit no-arg constructor, this initializer
     * gives an empty message when the key is absent; an explicit JSON null or
     * setShippingFeeMessage(null) still stores null, and the getter returns it without a guard.
     */
    @SerializedName("shipping_fee_message")
    @Expose
    private String shippingFeeMessage = "";
    /**
     * Defaults to true rather than false when is_shippable is absent, through the same constructor
     * path.
     */
    @SerializedName("is_shippable")
    @Expose
    private boolean isShippable = true;

    @SerializedName("deals_removed")
    @Expose
    private ArrayList<DealsRemoved> removedDealsList;

    public void print() {
        DebugLog.log("Payment Methods response ===========");

        DebugLog.log("success = " + getSuccess());

        DebugLog.log("Cart for Payment methods ========");
        DebugLog.log("subTotal = " + getSubTotal());
        DebugLog.log("shipping charges = " + getShippingCharges());
        DebugLog.log("Total = " + getTotalAmount());
        DebugLog.log("partial Payment = " + getPartialPayment());
        DebugLog.log("amountAfterUsingWallet = " + getAmountAfterUsingWallet());

        // getPaymentModes and getCart substitute empty objects, so printing never meets null
        // nested objects; those substitutes are discarded afterwards.
        getPaymentModes().print();
        getCart().print();
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public PaymentMethodsErrors getErrors() {
        return errors == null ? new PaymentMethodsErrors() : errors;
    }

    public void setErrors(PaymentMethodsErrors errors) {
        this.errors = errors;
    }

    public String getSubTotal() {
        return StringUtils.nullToEmpty(subTotal);
    }

    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    public String getShippingCharges() {
        return StringUtils.nullToEmpty(shippingCharges);
    }

    public void setShippingCharges(String shippingCharges) {
        this.shippingCharges = shippingCharges;
    }

    public String getTotalAmount() {
        return StringUtils.nullToEmpty(totalAmount);
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public boolean getPartialPayment() {
        return partialPayment;
    }

    public void setPartialPayment(boolean partialPayment) {
        this.partialPayment = partialPayment;
    }

    /**
     * Parsed on each call with AppUtils.parseDoubleOrZero, so this returns a double while the
     * other amount getters return text.
     */
    public double getAmountAfterUsingWallet() {
        return AppUtils.parseDoubleOrZero(amountAfterUsingWallet);
    }

    public void setAmountAfterUsingWallet(String amountAfterUsingWallet) {
        this.amountAfterUsingWallet = amountAfterUsingWallet;
    }

    @SerializedName("minimum_amount")
    @Expose
    private ArrayList<MinimumAmount> minimumAmount = new ArrayList<MinimumAmount>();

    public ArrayList<MinimumAmount> getMinimumAmount() {
        return minimumAmount == null ? new ArrayList<MinimumAmount>() : minimumAmount;
    }

    public void setMinimumAmount(ArrayList<MinimumAmount> minimumAmount) {
        this.minimumAmount = minimumAmount;
    }

    public PaymentModes getPaymentModes() {
        return paymentModes == null ? new PaymentModes() : paymentModes;
    }

    public void setPaymentModes(PaymentModes paymentModes) {
        this.paymentModes = paymentModes;
    }

    public Cart getCart() {
        // A fresh Cart is built per call when the field is absent and is not stored, unlike
        // getCart in the pay-with-wallet responses, so changes made to it are lost.
        return cart == null ? new Cart() : cart;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    public String getShippingFeeMessage() {
        return shippingFeeMessage;
    }

    public void setShippingFeeMessage(String shippingFeeMessage) {
        this.shippingFeeMessage = shippingFeeMessage;
    }

    public boolean isShippable() {
        return isShippable;
    }

    public void setIsShippable(boolean isShippable) {
        this.isShippable = isShippable;
    }


    public ArrayList<DealsRemoved> getRemovedDealsList() {
        if (removedDealsList == null) {
            removedDealsList = new ArrayList<DealsRemoved>();
        }
        return removedDealsList;
    }

    public void setRemovedDealsList(ArrayList<DealsRemoved> removedDealsList) {
        this.removedDealsList = removedDealsList;
    }

    @SerializedName("bestseller_deals")
    @Expose
    private ArrayList<Deal> bestSellerDeals;


    public ArrayList<Deal> getBestSellerDeals() {
        if (bestSellerDeals == null) {
            bestSellerDeals = new ArrayList<Deal>();
        }
        return bestSellerDeals;
    }

    public void setBestSellerDeals(ArrayList<Deal> bestSellerDeals) {
        this.bestSellerDeals = bestSellerDeals;
    }

    /**
     * Linear search over minimumAmount that stops at the first entry whose name equals the
     * argument, so with duplicate names the earlier entry wins, and no match or an empty list
     * returns 0. Example: with entries named a and b and the argument b, the loop skips a and
     * returns b's getMinimumLimit().
     */
    public int getMinimumAmountLimit(String name) {
        int value = 0;
        if (getMinimumAmount().size() > 0) {
            for (MinimumAmount minimumAmount : getMinimumAmount()) {
                // Case-sensitive exact match with String.equals on the entry's null-guarded name.
                if (minimumAmount.getName().equals(name)) {
                    value = minimumAmount.getMinimumLimit();
                    break;
                }
            }
        }
        return value;

    }

}
