/*
 * Stores strings and serialized objects in one private SharedPreferences file named by FILE_NAME.
 * Objects pass through putValue and getStringValue as Base64 text, so reading an object key as a
 * string yields that text, and reading a plain string as an object yields null.
 */
package com.renterel.ble.foloveyou.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences 存取。对象按 Java 序列化后以 Base64 文本保存，所以对象须实现 Serializable。
 */
public class SPUtil {

    private static final String FILE_NAME = "sp_config";

    private static SharedPreferences getSP(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app; Android caches the instance per
        // file name, so fetching it on every call is cheap.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putValue(Context context, String key, String value) {
        // apply() writes to disk in the background and returns at once; the new value is readable
        // right away from the same SharedPreferences.
        getSP(context).edit().putString(key, value).apply();
    }

    public static String getStringValue(Context context, String key, String defValue) {
        return getSP(context).getString(key, defValue);
    }

    /**
     * A null object is stored too and reads back as null.
     */
    public static void putObjectValue(Context context, String key, Object object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // close() flushes the object stream's buffered data into bos; reading the array before
            // it could miss the tail of the object.
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.close();
            putValue(context, key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            // An object that is not Serializable, or holds a field that is not, fails here; the
            // error is only printed and any old value under key stays.
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored under key, or the stored copy no longer reads as clazz.
     */
    public static Object getObjectValue(Context context, Class<?> clazz, String key) {
        // A null default lets "nothing stored" be told apart from a stored string.
        String value = getStringValue(context, key, null);
        if (value == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            Object object = ois.readObject();
            ois.close();
            // A stored object of another type gives null rather than a ClassCastException at the
            // caller.
            return clazz.isInstance(object) ? object : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
