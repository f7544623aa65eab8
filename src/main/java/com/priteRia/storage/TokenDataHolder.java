/*
 * Keeps one process-wide SecureStorage, created under the first entry of LABEL_ONE, that holds the
 * activation data used for token calculation. init must be called before getInstance returns a
 * holder, and repeat calls keep the first context and app key. Every mutator puts values into the
 * storage and then calls initialize with the app key to write it back. storeSeed can do this
 * inline or on an RxJava io thread, while setDeviceFlag and setAppKey always run on the io thread
 * and return before the write finishes.
 */
package com.priteRia.storage;

import android.content.Context;

import com.priteRia.application.ApplicationClass;
import com.priteRia.listeners.Secrets;
import com.priteRia.security2.PreferenceKeys;
import com.cyvevex.digipass.sdk.utils.error.SecureStorage;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class TokenDataHolder implements Secrets {

    private static TokenDataHolder instance;

    public static void init(Context context, String appKey) {
        if (instance == null) {
            instance = new TokenDataHolder(context, appKey);
        }
    }

    public static TokenDataHolder getInstance() {
        return instance;
    }

    private Context context;
    private String appKey;


    private SecureStorage sdk;

    private TokenDataHolder(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
        sdk = SecureStorage.create(LABEL_ONE[0], this.appKey, ApplicationClass.pageWidth, this.context);
    }

    /**
     * Writes the whole activation record as one batch and persists it once at the end. Besides the
     * given values it fixes the migrated flag to true, a constant SDK version string and the
     * instance number 0. OtpCalculator and OtpGeneratorTask later read sv, dv and the time-shift
     * value back from these keys.
     */
    public void storeActivation(String tokenSerial, String biometricUsed, byte[] sv, byte[] dv, String pinAlgorithm, String timeShift, byte[] oldDpx) {
        sdk.putString(PreferenceKeys.tokenSerialKey, tokenSerial);
        sdk.putString(PreferenceKeys.biometricUsedKey, biometricUsed);
        sdk.putBytes(PreferenceKeys.svKey, sv);
        sdk.putBytes(PreferenceKeys.dvKey, dv);
        sdk.putString(PreferenceKeys.migratedKey, String.valueOf(true));
        sdk.putBytes(PreferenceKeys.oldDpxKey, oldDpx);
        sdk.putString(PreferenceKeys.sdkVersionKey, "4.20.1");
        sdk.putString(PreferenceKeys.pinAlgorithmKey, pinAlgorithm);
        sdk.putString(PreferenceKeys.timeShiftKey, timeShift);
        sdk.putString(PreferenceKeys.instanceNumberKey, String.valueOf(0));
        sdk.initialize(appKey, ApplicationClass.pageWidth, context);
    }

    public SecureStorage getSdk() {
        return sdk;
    }

    public void save() {
        // writes the storage back with the app key
        sdk.initialize(appKey, ApplicationClass.pageWidth, context);
    }

    /**
     * With asnc false, the seed replaces the dv value and is persisted on the caller's thread.
     * With asnc true, the same work runs in storeSeedSync on Schedulers.io and the caller returns
     * at once, so a read made right afterwards may still see the old seed.
     */
    public void storeSeed(byte[] seed, boolean asnc) {
        if (!asnc) {
            sdk.putBytes(PreferenceKeys.dvKey, seed);
            sdk.initialize(appKey, ApplicationClass.pageWidth, context);
        } else {
            Observable.fromCallable(() -> storeSeedSync(seed))
                    .subscribeOn(Schedulers.io())
                    .subscribe(e -> onSeedStored(e));
        }
    }

    /**
     * Success callback for the background seed write; it ignores the result, as do the two
     * callbacks below.
     */
    private static void onSeedStored(Boolean e) {
    }

    private Boolean storeSeedSync(byte[] seed) {
        sdk.putBytes(PreferenceKeys.dvKey, seed);
        sdk.initialize(appKey, ApplicationClass.pageWidth, context);
        return true;
    }

    public void setDeviceFlag(Boolean val) {
        Observable.fromCallable(() -> setDeviceFlagSync(val))
                .subscribeOn(Schedulers.io())
                .subscribe(e -> onDeviceFlagStored(e));
    }

    private static void onDeviceFlagStored(Boolean e) {
    }

    /**
     * Stores the flag as the text true or false under the biometric key, the same key that
     * storeActivation fills from its biometricUsed argument.
     */
    private Boolean setDeviceFlagSync(Boolean val) {
        sdk.putString(PreferenceKeys.biometricUsedKey, String.valueOf(val));
        sdk.initialize(appKey, ApplicationClass.pageWidth, context);
        return true;
    }


    public void setAppKey(String lan) {
        Observable.fromCallable(() -> setAppKeySync(lan))
                .subscribeOn(Schedulers.io())
                .subscribe(e -> onAppKeyStored(e));
    }

    private static void onAppKeyStored(Boolean e) {
    }

    /**
     * Writes lan under languageKey and persists it. The appKey field is left unchanged, so later
     * initialize calls still use the key given to init.
     */
    private Boolean setAppKeySync(String lan) {
        sdk.putString(PreferenceKeys.languageKey, lan);
        sdk.initialize(appKey, ApplicationClass.pageWidth, context);
        return true;
    }


}
