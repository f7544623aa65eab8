package com.priteRia.rest.response.common;

import com.google.a.a.c_2;

/**
 * The type Update info.
 */
@SuppressWarnings("unused")
public class UpdateInfo {
    /**
     * Primitives, so missing keys read as 0 and false.
     */
    @c_2(a = "minAndroidAppVersion")
    private int minAndroidAppVersion;
    @c_2(a = "forceUpdate")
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
