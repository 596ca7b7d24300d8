/*
 * Callback that reports the end of a top-up with an error code and a payment.
 */
package com.garvitia.android.controller.listener;

import com.garvitia.android.model.Payment;

public interface TopupListener {
    void onTopupComplete(int aErrorCode, Payment aPayment);
}
