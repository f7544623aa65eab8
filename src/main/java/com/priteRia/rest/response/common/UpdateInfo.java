package com.priteRia.rest.response.common;

import com.google.gson.annotations.SerializedName;

/**
 * The type Update info.
 */
@SuppressWarnings("unused")
public class UpdateInfo {
    /**
     * Primitives, so missing keys read as 0 and false.
     */
    @SerializedName("minAndroidAppVersion")
    private int minAndroidAppVersion;
    @SerializedName("forceUpdate")
    private boolean forceUpdate;

    /**
     * Gets min android app version.
     *
     * @return the min android app version
     */
    public int getMinAndroidAppVersion() {
        return minAndroidAppVersion;
    }

    /**
     * Is force update boolean.
     *
     * @return the boolean
     */
    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
