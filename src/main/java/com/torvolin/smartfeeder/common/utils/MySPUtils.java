/*
 * Wraps blankj SPUtils so every read and write names its preference set, and each write or removal
 * passes true, blankj's flag to commit at once rather than apply later. putObj and getObj work as
 * a pair: putObj serializes the object, Base64-encodes it without line breaks and stores the text,
 * and getObj reverses those steps.
 */
package com.torvolin.smartfeeder.common.utils;

import android.util.Base64;

import com.blankj.utilcode.util.SPUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * App preferences in named sets: NAME_SYSTEM (survives log out) and NAME_USER_DATA (cleared on
 * log out). Objects are stored as Base64 text of their Java serialization.
 */
public final class MySPUtils {
    public static final String NAME_SYSTEM = "sp_system";
    public static final String NAME_USER_DATA = "sp_user_data";

    private MySPUtils() {
    }

    public static String getString(String name, String key, String defValue) {
        return SPUtils.getInstance(name).getString(key, defValue);
    }

    public static void putString(String name, String key, String value) {
        SPUtils.getInstance(name).put(key, value, true);
    }

    public static boolean getBoolean(String name, String key, boolean defValue) {
        return SPUtils.getInstance(name).getBoolean(key, defValue);
    }

    public static void putBoolean(String name, String key, boolean value) {
        SPUtils.getInstance(name).put(key, value, true);
    }

    public static int getInt(String name, String key, int defValue) {
        return SPUtils.getInstance(name).getInt(key, defValue);
    }

    public static void putInt(String name, String key, int value) {
        SPUtils.getInstance(name).put(key, value, true);
    }

    /**
     * Stores a Serializable object; null removes the stored one.
     */
    public static void putObj(String name, String key, Serializable obj) {
        if (obj == null) {
            SPUtils.getInstance(name).remove(key, true);
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            // Closing flushes the object stream's buffered bytes into bos; reading bos before this
            // could give a truncated stream.
            oos.close();
            // NO_WRAP here must match the flag getObj decodes with, or stored text will not read
            // back.
            SPUtils.getInstance(name).put(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads an object stored by putObj; null when absent or unreadable.
     */
    public static Object getObj(String name, String key) {
        // A missing key yields the "" default, which the empty check turns into null without
        // trying to decode.
        String text = SPUtils.getInstance(name).getString(key, "");
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return ois.readObject();
            } finally {
                // The finally closes the stream even when readObject throws, for example when the
                // stored bytes name a class that no longer loads.
                ois.close();
            }
        } catch (Exception e) {
            // Bad Base64, corrupt bytes and class mismatches all end as null, just like an absent
            // key, so callers cannot tell them apart.
            e.printStackTrace();
            return null;
        }
    }

    public static void clear(String name) {
        SPUtils.getInstance(name).clear(true);
    }
}
