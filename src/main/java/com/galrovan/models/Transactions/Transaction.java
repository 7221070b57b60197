/*
 * Gson model for one entry in a transaction list, holding name, amount and date as the raw strings
 * received.
 */
package com.galrovan.models.Transactions;

import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;

public class Transaction {

    @Expose
    private String name;
    @Expose
    private String amount;
    @Expose
    private String date;

    public String getName() {
        return StringUtils.nullToEmpty(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Formatting happens on read. The stored amount stays as received, and this getter passes it
     * through nullToEmpty and then StringUtils.formatWholeNumber, so callers get display text, not
     * the raw value.
     */
    public String getAmount() {
        return StringUtils.formatWholeNumber(StringUtils.nullToEmpty(amount));
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return StringUtils.nullToEmpty(date);
    }

    public void setDate(String date) {
        this.date = date;
    }
}
