/*
 * Holds one bank account as Gson reads it from the bank accounts reply. Each getter returns "" for
 * a missing key, so the fields can be shown as they are.
 */
package com.galrovan.models.wallet;

import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A bank account the user can pay cash into to top up the wallet.
 */
public class BankAccount {

    @Expose
    @SerializedName("bank_name")
    private String bankName;
    @Expose
    @SerializedName("account_name")
    private String accountName;
    /**
     * Kept as a string, so any leading zeros are preserved.
     */
    @Expose
    @SerializedName("account_number")
    private String accountNumber;

    public String getBankName() {
        return StringUtils.nullToEmpty(bankName);
    }

    public String getAccountName() {
        return StringUtils.nullToEmpty(accountName);
    }

    public String getAccountNumber() {
        return StringUtils.nullToEmpty(accountNumber);
    }
}
