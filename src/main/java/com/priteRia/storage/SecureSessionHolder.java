/*
 * Lazily creates one process-wide SecureStorage under the first entry of LABEL_TWO, keyed by the
 * app key and ApplicationClass.pageWidth. init must run before getInstance, which returns null
 * until then; later init calls are ignored, so the first context and app key stay in use. storeKey
 * puts the value under the PIN key and then calls initialize, the same persisting step that save
 * performs.
 */
package com.priteRia.storage;

import android.content.Context;

import com.priteRia.application.ApplicationClass;
import com.priteRia.listeners.Secrets;
import com.priteRia.security2.PreferenceKeys;
import com.cyvevex.digipass.sdk.utils.error.SecureStorage;

public class SecureSessionHolder implements Secrets {
    private static SecureSessionHolder instance;

    public static void init(Context context, String appKey) {
        if (instance == null) {
            instance = new SecureSessionHolder(context, appKey);
        }
    }

    public static SecureSessionHolder getInstance() {
        return instance;
    }

    private final Context context;
    private String appKey;
    private SecureStorage sdk;

    private SecureSessionHolder(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
        sdk = SecureStorage.create(LABEL_TWO[0], this.appKey, ApplicationClass.pageWidth, this.context);
    }

    public void storeKey(String key) {
        sdk.putString(PreferenceKeys.pinKey, key);
        sdk.initialize(appKey, ApplicationClass.pageWidth, context);
    }

    public SecureStorage getSdk() {
        return sdk;
    }

    public void save() {
        // writes the storage back with the app key
        sdk.initialize(appKey, ApplicationClass.pageWidth, context);
    }
}
