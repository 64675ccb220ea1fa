/*
 * Wraps two SharedPreferences files. "config" is wiped by clear(), and "config2" is reached only
 * through the NoClear methods. Both are opened lazily from a static Context that setContext must
 * supply before any read or write. Objects, lists and maps are written with Java serialization,
 * Base64-encoded and stored as strings in "config". Failures on that path are printed and
 * swallowed, and the readers then return null.
 */
package com.example.myapplication.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function:Sharedpreferences辅助类
 */
public class BaseSPUtils {
    /**
     * SP名称 可能会被清理掉的sp
     */
    public static final String FILE_NAME = "config";
    /**
     * SP名称 不可能被清理掉的sp
     */
    public static final String FILE_NAME_SAVE = "config2";

    /**
     * 网络数据请求异常信息
     */
    public static final String ERROR_MSG = "error_msg";
    /**
     * IM消息异常信息
     */
    public static final String IM_ERROR_MSG = "im_error_msg";
    /**
     * Toast网络数据请求异常信息
     */
    public static final String TOAST_ERROR_MSG = "toast_error_msg";

    /**
     * Each field is created on first access and shared by every caller in the process.
     */
    private static SharedPreferences mInstance;
    private static SharedPreferences mInstanceNoClear;
    /**
     * This must be set before getInstance or getNoClearInstance first runs, since both read it to
     * open their file.
     */
    private static Context mContext;

    public static void setContext(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Opens "config" in MODE_PRIVATE on the first call and returns that same instance afterwards.
     */
    public static SharedPreferences getInstance() {
        if (mInstance == null) {
            mInstance = mContext.getSharedPreferences(FILE_NAME,
                    Context.MODE_PRIVATE);
        }
        return mInstance;
    }

    public static SharedPreferences getNoClearInstance() {
        if (mInstanceNoClear == null) {
            mInstanceNoClear = mContext.getSharedPreferences(FILE_NAME_SAVE,
                    Context.MODE_PRIVATE);
        }
        return mInstanceNoClear;
    }

    /**
     * The NoClear methods touch only "config2", which clear() leaves intact.
     */
    public static void putStringNoClear(String key, String value) {
        getNoClearInstance().edit().putString(key, value).apply();
    }

    public static String getStringNoClear(String key) {
        // A missing key yields an empty string rather than null.
        return getNoClearInstance().getString(key, "");
    }

    public static void putBooleanNoClear(String key, boolean value) {
        getNoClearInstance().edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanNoClear(String key, boolean defaultValue) {
        return getNoClearInstance().getBoolean(key, defaultValue);
    }

    /**
     * This empties all of "config", including entries written by putObject, putList and the map
     * writers.
     */
    public static void clear() {
        getInstance().edit().clear().apply();
    }

    public static void putString(String key, String value) {
        // apply() writes to disk asynchronously, but the in-memory value is visible to a following
        // getString at once.
        getInstance().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return getInstance().getString(key, "");
    }

    public static void putBoolean(String key, boolean value) {
        getInstance().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getInstance().getBoolean(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        getInstance().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return getInstance().getInt(key, defaultValue);
    }

    public static void saveLong(String key, long value) {
        getInstance().edit().putLong(key, value).apply();
    }

    /**
     * 获取long值
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public static long getLong(String key, long defaultValue) {
        return getInstance().getLong(key, defaultValue);
    }

    /**
     * A failed write is printed and dropped, so any earlier value under the key stays in place.
     */
    public static <T extends Serializable> void putObject(String key, T value) {
        try {
            put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static <T extends Serializable> T getObject(String key) {
        try {
            // T erases to Serializable, so this cast checks only that bound. A stored value of
            // another Serializable class reaches the caller and fails with ClassCastException
            // there, outside this catch.
            T v = (T) get(key);
            return v;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void putList(String key, List<? extends Object> value) {
        try {
            // A list whose elements are not serializable makes writeObject throw, and nothing is
            // stored.
            put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static <E extends Object> List<E> getList(String key) {
        try {
            // A stored value that is not a List fails the cast inside the try, so null is
            // returned.
            List<E> result = (List<E>) get(key);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <K, V> void putMap(String key, Map<K, V> value) {
        try {
            put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This uses the same path as putMap, so a map stored either way can be read by getMap.
     * getHashMap also needs the stored object to be a HashMap.
     */
    public static <K, V> void putHashMap(String key, HashMap<K, V> value) {
        try {
            put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static <K, V> Map<K, V> getMap(String key) {
        try {
            Map<K, V> result = (Map<K, V>) get(key);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <K, V> HashMap<K, V> getHashMap(String key) {
        try {
            HashMap<K, V> result = (HashMap<K, V>) get(key);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void put(String key, Object value) throws IOException {
        // A null value returns without writing, so it neither clears nor replaces an existing
        // entry.
        if (value == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(value);
        // Base64.DEFAULT may insert line breaks. get() decodes with the same flag, which accepts
        // them.
        String dataString = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        baos.close();
        oos.close();
        // Serialized values go into the clearable file, so clear() removes them as well.
        putString(key, dataString);
    }

    // 获取对象
    private static Object get(String key) throws IOException, ClassNotFoundException {
        String dataString = getString(key);
        // A missing or empty entry returns null without attempting to deserialize.
        if (TextUtils.isEmpty(dataString)) {
            return null;
        }
        byte[] data = Base64.decode(dataString.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ObjectInputStream ois = new ObjectInputStream(bais);
        // The stored class must be loadable. Otherwise ClassNotFoundException propagates to the
        // public readers, which print it and return null.
        Object value = ois.readObject();
        bais.close();
        ois.close();
        return value;
    }
}
