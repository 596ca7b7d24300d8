/*
 * Single-method callback interface, onExitActivity, with no arguments or result.
 */
package com.garvitia.android.common;

public interface InterfaceExit {
    void onExitActivity();
}
