/*
 * Gson target for the "d" object of an error reply; getMessage returns its "m" string, or null
 * when absent.
 */
package com.garvitia.android.manager.net.response;

import com.google.gson.annotations.SerializedName;

public class ErrorDataResponse {
    @SerializedName("m")
    private String message;

    public String getMessage() {
        return message;
    }
}
