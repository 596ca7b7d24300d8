package com.garvitia.android.model;

import android.graphics.Bitmap;

// One entry of the "data" array of the load-vendor response (Gson names).
public class Vendor {
    private String id;
    private String code;
    private String name;
    private String icon_url;
    public String goods_code;
    private transient Bitmap imgBitmap;

    public String getId() { return id; }
    public String getCode() { return code; }
    public String getName() { return name; }
    public String getIconUrl() { return icon_url; }
    public Bitmap getImgBitmap() { return imgBitmap; }
    public void setImgBitmap(Bitmap aImgBitmap) { imgBitmap = aImgBitmap; }
}
