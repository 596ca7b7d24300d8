package com.garvitia.android.manager.net;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

public class ResponseParser {

    /**
     * The body read as JSON into aClass, or null when it is empty or does not parse.
     */
    public static <T> T ToResponse(byte[] aResponse, Class<T> aClass) {
        try {
            return new Gson().fromJson(new String(aResponse, StandardCharsets.UTF_8), aClass);
        } catch (Exception e) {
            return null;
        }
    }
}
