/*
 * Reports the current data network type as a name, reusing
 * TelephonyInfoCollector.getNetworkTypeName to turn the numeric type into text.
 */
package com.d.a.a.a.b.e.accessibility;

import android.telephony.TelephonyManager;

import com.sdk.core.internal.app.system.common.AndroidServices;
import com.sdk.core.internal.app.system.common.AppContext.AppLog;
import com.sdk.core.internal.app.system.common.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DataNetworkTypeLookup extends Lambda<String> implements Function0<String> {
    final TelephonyInfoCollector telephonyInfoCollector;

    @Override
    public final String invoke() {
        // When AppLog.isApi24OrLater is false, getDataNetworkType is not called and "unknown" is
        // returned.
        if (!AppLog.isApi24OrLater()) {
            return "unknown";
        }
        TelephonyManager telephonyManager = ((AndroidServices) ServiceLocator.INSTANCE.getServices()).getTelephonyManager();
        // The numeric type is passed straight through; how it maps to a name, including
        // unrecognised values, is up to getNetworkTypeName.
        return this.telephonyInfoCollector.getNetworkTypeName(telephonyManager.getDataNetworkType());
    }

    DataNetworkTypeLookup(TelephonyInfoCollector telephonyInfoCollector) {
        super(0);
        this.telephonyInfoCollector = telephonyInfoCollector;
    }
}
