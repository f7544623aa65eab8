/*
 * Base class for the SDK's preference-backed stores: a subclass passes a file name and reaches the
 * file through getPreferences.
 */
package com.beltetra.mobile.android.internal.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.sdk.core.internal.app.system.common.ServiceLocator;

/**
 * A private preferences file of the SDK, opened through the context that ServiceLocator holds.
 */
public abstract class PreferenceStore {

    private final String fileName;

    protected PreferenceStore(String fileName) {
        this.fileName = fileName;
    }

    protected final SharedPreferences getPreferences() {
        // The file is fetched on every call rather than held, so ServiceLocator must have its
        // services set before any read or write.
        return ServiceLocator.INSTANCE.getServices().getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
