/*
 * Parses JSON into the given class with Gson, returning null instead of throwing when parsing
 * fails.
 */
package com.zalvelin.hyhuo.util;

import com.google.gson.Gson;

public class JsonUtil {
    public static <T> T fromJson(String json, Class<T> clazz) {
        Gson gson = new Gson();
        T data = null;
        try {
            data = gson.fromJson(json, clazz);
        } catch (Exception e) {
            data = null;
        }
        return data;
    }
}
