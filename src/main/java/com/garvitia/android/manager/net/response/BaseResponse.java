package com.garvitia.android.manager.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * Every answer of the server: {"s": status, "d": data}. Status 1 is success and 0 an error, when
 * "d" carries the message as {"m": message}.
 */
public class BaseResponse {
    @SerializedName("s")
    private int status;

    @SerializedName("d")
    private ErrorDataResponse errorDataResponse;

    public int getStatus() {
        return status;
    }

    public ErrorDataResponse getErrorDataResponse() {
        return errorDataResponse;
    }
}
