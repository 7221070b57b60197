package com.galrovan.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountUtils {

    /**
     * Get the name of the last Google account registered on the device.
     * @return Google account name or null if there is no Google account set
     */
    public static String getPrimaryAccountName(Context context) {
        AccountManager manager = AccountManager.get(context);
        Account account = findGoogleAccount(manager);

        if (account == null) return null;
        return account.name;
    }

    /**
     * Takes the last element of the "com.google" account array, or null when there is none.
     */
    private static Account findGoogleAccount(AccountManager accountManager) {
        Account[] accounts = accountManager.getAccountsByType("com.google");

        return (accounts.length > 0)
                ? accounts[accounts.length - 1]
                : null;
    }

    /**
     * Returns "" when never set, unlike getPrimaryAccountName, which returns null.
     */
    public static String getPrimaryEmail() {
        return PrefsUtils.getString("primaryEmail");
    }

    public static void setPrimaryEmail(String email) {
        PrefsUtils.setString("primaryEmail", email);
    }
}
