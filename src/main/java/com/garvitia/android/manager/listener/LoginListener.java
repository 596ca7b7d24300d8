/*
 * Declares one callback reporting a login's error code, message, account and response text.
 */
package com.garvitia.android.manager.listener;

import com.garvitia.android.model.Account;

public interface LoginListener {
    void onLoginComplete(int aErrorCode, String aMessage, Account aAccount,
                         String aResponse);
}
