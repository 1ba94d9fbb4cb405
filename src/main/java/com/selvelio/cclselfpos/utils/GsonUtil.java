package com.selvelio.cclselfpos.utils;

import com.google.gson.Gson;

public class GsonUtil {
    public static Gson gson = new Gson();

    /**
     * Parses json into classOfT; a malformed text throws JsonSyntaxException (unchecked).
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
