/*
 * Holds a static instance and a SecureStorage reference, each returned as it is by a plain getter
 * with no creation or checks.
 */
package com.priteRia.storage;

import com.priteRia.listeners.Secrets;
import com.cyvevex.digipass.sdk.utils.error.SecureStorage;

public class SdkHolder implements Secrets {
    private static SdkHolder instance;

    public static SdkHolder getInstance() {
        return instance;
    }


    private SecureStorage sdk;

    public SecureStorage getSdk() {
        return sdk;
    }
}
