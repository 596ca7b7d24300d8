/*
 * No-argument callback that a status popup runs once it has been closed.
 */
package com.garvitia.android.controller.listener;

public interface PopupViewListener {
    void onCallback();
}
