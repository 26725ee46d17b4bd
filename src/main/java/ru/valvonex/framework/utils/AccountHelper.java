package ru.valvonex.framework.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Accounts of the device.
 */
public final class AccountHelper {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private AccountHelper() {
    }

    /**
     * @return the name of the first Google account, or null when there is none or the accounts
     * cannot be read.
     */
    public static String getPrimaryGmailAddress(Context context) {
        try {
            final Account[] accounts = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
            return accounts != null && accounts.length > 0 ? accounts[0].name : null;
        } catch (Exception e) {
            L.e(e);
            return null;
        }
    }
}
