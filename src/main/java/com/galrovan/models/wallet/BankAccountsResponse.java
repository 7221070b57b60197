/*
 * Holds the bank accounts reply as Gson reads it. A missing list reads as a new empty list, and a
 * missing success key reads as false.
 */
package com.galrovan.models.wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the bank accounts reply.
 */
public class BankAccountsResponse {

    @Expose
    private boolean success;
    @Expose
    @SerializedName("bank_accounts")
    private List<BankAccount> bankAccounts;

    public boolean getSuccess() {
        return success;
    }

    public List<BankAccount> getBankAccounts() {
        return bankAccounts == null ? new ArrayList<BankAccount>() : bankAccounts;
    }
}
