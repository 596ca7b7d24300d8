package com.garvitia.android.manager.net.response;

import com.google.gson.annotations.SerializedName;
import com.garvitia.android.model.InApp;

import java.util.List;

// The items come in the top-level "data" array.
public class LoadInAppResponse extends BaseResponse {
    @SerializedName("data")
    private List<InApp> inAppList;

    public List<InApp> getInAppList() {
        return inAppList;
    }
}
