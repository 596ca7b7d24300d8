package com.garvitia.android.manager.net.response;

import com.google.gson.annotations.SerializedName;
import com.garvitia.android.model.Vendor;

import java.util.List;

// The vendors come in the top-level "data" array.
public class LoadVendorResponse extends BaseResponse {
    @SerializedName("data")
    private List<Vendor> vendorList;

    public List<Vendor> getVendorList() {
        return vendorList;
    }
}
