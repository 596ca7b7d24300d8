/*
 * Callback that receives only an error code and a message for a request.
 */
package com.garvitia.android.manager.listener;

public interface RequestListener {
    void onRequestComplete(int aErrorCode, String aMessage);
}
