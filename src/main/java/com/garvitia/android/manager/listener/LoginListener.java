package com.garvitia.android.manager.listener;

import com.garvitia.android.model.Account;

public interface LoginListener {
    void onLoginComplete(int loginStatus, String authProvider, Account account,
                         String str);
}
