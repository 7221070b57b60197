/*
 * Plain Gson holder for a gift voucher's code, read from the JSON key "voucher_code", and its
 * amount, both kept as strings.
 */
package com.galrovan.models;

import com.google.gson.annotations.SerializedName;

public class SureGiftTransactionInfo {

    @SerializedName("voucher_code")
    public String voucherCode;

    public String amount;
}
