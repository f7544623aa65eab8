package com.cyvevex.digipass.sdk.utils.fingerprint;

import android.content.Context;

/**
 * Options for fingerprint generation: the seed, the context and which device identifiers
 * are included. Both identifier options are off by default.
 */
public class FingerprintOptions {

    private String seed;
    private Context context;
    private boolean useSerial; // Defaults to false.
    private boolean useImei; // Defaults to false.

    /**
     * Neither identifier is enabled here, and generate rejects the options until one setter turns
     * one on.
     */
    public FingerprintOptions(String seed, Context context) {
        this.seed = seed;
        this.context = context;
        this.useSerial = false;
        this.useImei = false;
    }

    public String getSeed() {
        return seed;
    }

    public Context getContext() {
        return context;
    }

    public boolean isUseSerial() {
        return useSerial;
    }

    /**
     * When true, the Android ID is included in the fingerprint.
     */
    public void setUseSerial(boolean useSerial) {
        this.useSerial = useSerial;
    }

    public boolean isUseImei() {
        return useImei;
    }

    /**
     * When true, the device serial or a stored UUID is included in the fingerprint.
     */
    @Deprecated
    public void setUseImei(boolean useImei) {
        this.useImei = useImei;
    }
}
