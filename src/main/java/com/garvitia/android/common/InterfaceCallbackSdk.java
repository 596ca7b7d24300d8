/*
 * Callback interface that hands a single result string to its implementer.
 */
package com.garvitia.android.common;

public interface InterfaceCallbackSdk {
    void onCallbackSdk(String result);
}
