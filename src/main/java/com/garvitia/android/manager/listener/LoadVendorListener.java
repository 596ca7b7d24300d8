/*
 * Callback that receives an error code, a message and the loaded vendor list.
 */
package com.garvitia.android.manager.listener;

import com.garvitia.android.model.Vendor;

import java.util.List;

public interface LoadVendorListener {
    void onLoadVendorComplete(int aErrorCode, String aMessage, List<Vendor> aVendorList);
}
