/*
 * Supplies a device identifier on demand as a no-argument Kotlin function, combining the telephony
 * manager's device ID with the extractor's own ID; if the telephony lookup or the combination
 * throws anything, the extractor's ID is returned instead.
 */
package com.d.a.a.a.b.e.accessibility;

import com.sdk.core.internal.app.system.common.AndroidServices;
import com.sdk.core.internal.app.system.common.AppContext;
import com.sdk.core.internal.app.system.common.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DeviceIdProvider extends Lambda<String> implements Function0<String> {
    final DeviceInfoExtractor extractor;

        @Override
        public final String invoke() {
            try {
                // The extractor's ID is computed before orDefault is called, as Java evaluates
                // both arguments first, so getOrCreateDeviceId runs even when the telephony ID
                // ends up being used.
                return AppContext.AppLog.orDefault(((AndroidServices) ServiceLocator.INSTANCE.getServices()).getTelephonyManager().getDeviceId(), this.extractor.getOrCreateDeviceId());
            } catch (Throwable e) {
                // This can call getOrCreateDeviceId a second time if the exception came after its
                // first call had already run.
                return this.extractor.getOrCreateDeviceId();
            }
        }

    DeviceIdProvider(DeviceInfoExtractor deviceInfoExtractor) {
        super(0);
        this.extractor = deviceInfoExtractor;
    }
}
