/*
 * Reads the telephony NAI as text, with "unknown" as the fallback.
 */
package com.d.a.a.a.b.e.accessibility;

import com.sdk.core.internal.app.system.common.AndroidServices;
import com.sdk.core.internal.app.system.common.AppContext.AppLog;
import com.sdk.core.internal.app.system.common.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NaiLookup extends Lambda implements Function0 {
    public static final NaiLookup INSTANCE = new NaiLookup();

    NaiLookup() {
        super(0);
    }

    @Override
    public Object invoke() {
        // getNai is called only when AppLog.isApi26OrLater is false; when it is true the result is
        // "unknown" without any lookup.
        if (AppLog.isApi26OrLater()) {
            return "unknown";
        }
        String nai = ((AndroidServices) ServiceLocator.INSTANCE.getServices()).getTelephonyManager().getNai();
        // A null NAI also becomes "unknown".
        return nai != null ? nai : "unknown";
    }
}
