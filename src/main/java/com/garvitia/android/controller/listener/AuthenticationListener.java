/*
 * Callback that receives an error code, the account or null, and a message.
 */
package com.garvitia.android.controller.listener;

import com.garvitia.android.model.Account;

public interface AuthenticationListener {
    void onAuthenticated(int aErrorCode, Account aAccount, String aMessage);
}
