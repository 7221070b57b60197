/*
 * Groups the wallet and the list of other payment options offered in a payment methods reply, with
 * print logging the wallet first and then each option in list order.
 */
package com.galrovan.models.paymentMethods;

import com.galrovan.utils.DebugLog;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PaymentModes {

    @Expose
    private Wallet wallet;
    @SerializedName("other_payment_options")
    @Expose
    private ArrayList<OtherPaymentOption> otherPaymentOptions = new ArrayList<OtherPaymentOption>();

    public void print() {
        DebugLog.log("Payment modes =========");
        getWallet().print();
        for (OtherPaymentOption otherPaymentOption : getOtherPaymentOptions()) {
            otherPaymentOption.print();
        }
    }

    public Wallet getWallet() {
        // A new Wallet is built per call when the field is absent and is not stored, so a balance
        // set on it is lost.
        return wallet == null ? new Wallet() : wallet;
    }

    public void setWallet(Wallet wallet) {
        this.wallet = wallet;
    }

    public ArrayList<OtherPaymentOption> getOtherPaymentOptions() {
        return otherPaymentOptions == null ? new ArrayList<OtherPaymentOption>()
                : otherPaymentOptions;
    }

    public void setOtherPaymentOptions(ArrayList<OtherPaymentOption> otherPaymentOptions) {
        this.otherPaymentOptions = otherPaymentOptions;
    }

}
