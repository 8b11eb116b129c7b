/*
 * Turns JSON text into an object of a given class with one shared Gson instance, which Gson allows
 * since it is thread-safe.
 */
package com.renterel.ble.foloveyou.util;

import com.google.gson.Gson;

public class GsonUtil {

    private static final Gson gson = new Gson();

    /**
     * JSON 转对象；空文本或解析失败返回 null
     */
    public static <T> T GsonToBean(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
