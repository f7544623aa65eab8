/*
 * Answers whether the device id is missing. Any failure to reach the services or read the id
 * counts as missing, and invoke boxes the boolean result for Function0.
 */
package com.d.a.a.a.b.e.accessibility;

import com.sdk.core.internal.app.system.common.AndroidServices;
import com.sdk.core.internal.app.system.common.AppContext;
import com.sdk.core.internal.app.system.common.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

final class DeviceIdMissingCheck extends Lambda implements Function0 {
    public static final DeviceIdMissingCheck INSTANCE = new DeviceIdMissingCheck();

    DeviceIdMissingCheck() {
        super(0);
    }

    @Override
    public Object invoke() {
        return isDeviceIdMissing();
    }

    // True unless the telephony manager reports a non-blank device id.
    public final boolean isDeviceIdMissing() {
        AppContext context;
        try {
            context = ServiceLocator.INSTANCE.getServices();
        } catch (Throwable unused) {
            // Services that cannot be obtained count as a missing id.
            return true;
        }
        AndroidServices services = (AndroidServices) context;
        try {
            String deviceId = services.getTelephonyManager().getDeviceId();
            // Only a non-null id with at least one non-whitespace character counts as present, so
            // an empty or all-space id gives true.
            if (deviceId != null && !StringsKt.isBlank(deviceId)) {
                return false;
            }
        } catch (Throwable unused) {
            // a failed lookup counts as a missing id
        }
        return true;
    }
}
