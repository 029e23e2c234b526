// Stand-in for Tencent MMKV (its native code cannot load under Robolectric): each store is a
// key-value map kept in a properties file under the folder given to initialize, written on every
// change. Only the members the app calls, plus what SharedPreferences requires.
package com.tencent.mmkv;

import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class MMKV implements SharedPreferences, SharedPreferences.Editor {

    private static String rootDir;
    private static final Map<String, MMKV> stores = new HashMap<>();

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static String initialize(String root) {
        rootDir = root;
        new File(root).mkdirs();
        return root;
    }

    public static synchronized MMKV mmkvWithID(String mmapID) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        String key = rootDir + "/" + mmapID;
        MMKV store = stores.get(key);
        if (store == null) {
            store = new MMKV(new File(rootDir, mmapID + ".properties"));
            stores.put(key, store);
        }
        return store;
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID("mmkv.default");
    }

    private synchronized MMKV put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /**
     * Returns a copy of every entry as text here, while the real MMKV throws
     * UnsupportedOperationException from getAll and offers allKeys instead.
     */
    @Override public synchronized Map<String, ?> getAll() { Map<String, String> all = new HashMap<>(); for (String key : values.stringPropertyNames()) all.put(key, values.getProperty(key)); return all; }
    @Override public synchronized String getString(String key, String defValue) { return values.getProperty(key, defValue); }
    /**
     * String sets throw here, in this getter and in putStringSet, while the real MMKV stores and
     * reads them.
     */
    @Override public Set<String> getStringSet(String key, Set<String> defValues) { throw new UnsupportedOperationException(); }
    @Override public int getInt(String key, int defValue) { String v = getString(key, null); return v == null ? defValue : Integer.parseInt(v); }
    @Override public long getLong(String key, long defValue) { String v = getString(key, null); return v == null ? defValue : Long.parseLong(v); }
    @Override public float getFloat(String key, float defValue) { String v = getString(key, null); return v == null ? defValue : Float.parseFloat(v); }
    @Override public boolean getBoolean(String key, boolean defValue) { String v = getString(key, null); return v == null ? defValue : Boolean.parseBoolean(v); }
    @Override public synchronized boolean contains(String key) { return values.containsKey(key); }
    @Override public Editor edit() { return this; }
    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) { throw new UnsupportedOperationException(); }
    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) { throw new UnsupportedOperationException(); }

    @Override public MMKV putString(String key, String value) { return put(key, value); }
    @Override public Editor putStringSet(String key, Set<String> values) { throw new UnsupportedOperationException(); }
    @Override public MMKV putInt(String key, int value) { return put(key, String.valueOf(value)); }
    @Override public MMKV putLong(String key, long value) { return put(key, String.valueOf(value)); }
    @Override public MMKV putFloat(String key, float value) { return put(key, String.valueOf(value)); }
    @Override public MMKV putBoolean(String key, boolean value) { return put(key, String.valueOf(value)); }
    @Override public MMKV remove(String key) { return put(key, null); }
    @Override public synchronized MMKV clear() { values.clear(); return put("", null); }
    @Override public boolean commit() { return true; }
    @Override public void apply() { }
}
