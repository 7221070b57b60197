/*
 * Holds a wallet balance as the raw string from JSON, read through a null guard and logged by
 * print.
 */
package com.galrovan.models.paymentMethods;

import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;

public class Wallet {

    @Expose
    private String balance;

    public void print() {
        // Called from PaymentModes.print; the balance is logged as text, without the
        // formatWholeNumber step used for order amounts.
        DebugLog.log("Wallet ======= balance = " + getBalance());
    }

    public String getBalance() {
        return StringUtils.nullToEmpty(balance);
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

}
