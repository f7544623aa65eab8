/*
 * Reports the current network type as a name by passing TelephonyManager.getNetworkType through
 * TelephonyInfoCollector.getNetworkTypeName.
 */
package com.d.a.a.a.b.e.accessibility;

import android.telephony.TelephonyManager;

import com.sdk.core.internal.app.system.common.AndroidServices;
import com.sdk.core.internal.app.system.common.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NetworkTypeLookup extends Lambda<String> implements Function0<String> {
    final TelephonyInfoCollector telephonyInfoCollector;

    @Override
    public final String invoke() {
        // Unlike the data network lookup, this call has no API level check, and exceptions from
        // the service lookup are not caught.
        TelephonyManager telephonyManager = ((AndroidServices) ServiceLocator.INSTANCE.getServices()).getTelephonyManager();
        return this.telephonyInfoCollector.getNetworkTypeName(telephonyManager.getNetworkType());
    }

    NetworkTypeLookup(TelephonyInfoCollector telephonyInfoCollector) {
        super(0);
        this.telephonyInfoCollector = telephonyInfoCollector;
    }
}
