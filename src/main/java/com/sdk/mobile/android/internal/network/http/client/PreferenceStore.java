/*
 * Keeps server cookies as strings in the parent store under the name cookies; put writes one entry
 * with commit, and getAll2 returns every stored entry.
 */
package com.sdk.mobile.android.internal.network.http.client;

import java.util.Map;

/**
 * The SDK's persisted server cookies.
 */
public final class PreferenceStore extends com.beltetra.mobile.android.internal.data.cache.PreferenceStore {

    public PreferenceStore() {
        super("cookies");
    }

    public Map<String, ?> getAll2() {
        return getPreferences().getAll();
    }

    public void put(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }
}
