/*
 * Wraps the SharedPreferences returned by the inherited getPreferences, opened under its own fixed
 * name, with string put, get and remove calls. Each write commits synchronously, and get returns
 * null for an absent key.
 */
package com.beltetra.mobile.android.internal.data.cache;

import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class InfoPrefs extends PreferenceStore {

    public InfoPrefs() {
        super("xdy883y8uA4bLyMq4LF4");
    }

    public void put(String key, String value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(value, "value");
        SharedPreferences.Editor editor = this.getPreferences().edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String get(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return this.getPreferences().getString(key, null);
    }

    public void remove(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        SharedPreferences.Editor editor = this.getPreferences().edit();
        editor.remove(key);
        editor.commit();
    }

}
