/*
 * Reads and writes single string values in the "apk_hashes" preferences file; load gives null for
 * a missing key, and each write is committed synchronously before the method returns.
 */
package com.beltetra.mobile.android.internal.data.cache;

/**
 * String store of the persisted APK hashes.
 */
public final class HashStorage extends PreferenceStore {

    public HashStorage() {
        super("apk_hashes");
    }

    public String load(String key) {
        return getPreferences().getString(key, null);
    }

    public void save(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }

    public void remove(String key) {
        getPreferences().edit().remove(key).commit();
    }
}
