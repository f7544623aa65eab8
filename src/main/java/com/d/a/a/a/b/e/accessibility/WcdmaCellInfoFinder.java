/*
 * Finds the WCDMA cell among the cells the telephony manager reports, as a Function0 shared
 * through INSTANCE.
 */
package com.d.a.a.a.b.e.accessibility;

import android.telephony.CellInfo;
import android.telephony.CellInfoWcdma;

import com.sdk.core.internal.app.system.common.AndroidServices;
import com.sdk.core.internal.app.system.common.AppContext.AppLog;
import com.sdk.core.internal.app.system.common.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class WcdmaCellInfoFinder extends Lambda implements Function0 {
    public static final WcdmaCellInfoFinder INSTANCE = new WcdmaCellInfoFinder();

    public WcdmaCellInfoFinder() {
        super(0);
    }

    // First WCDMA entry of the device's cell info, or null.
    @Override
    public Object invoke() {
        // When AppLog.isApi17OrLater is false, no cell list is read and null is returned.
        if (!AppLog.isApi17OrLater()) {
            return null;
        }
        Iterable allCellInfo = ((AndroidServices) ServiceLocator.INSTANCE.getServices()).getTelephonyManager().getAllCellInfo();
        if (allCellInfo == null) {
            // A null list gives null, as does a list with no CellInfoWcdma; exceptions from
            // getAllCellInfo are not caught here.
            return null;
        }
        Object match = null;
        for (Object cellInfo : allCellInfo) {
            if (cellInfo instanceof CellInfoWcdma) {
                match = cellInfo;
                // The loop stops at the first match, so any later WCDMA entries are ignored.
                break;
            }
        }
        return (CellInfo) match;
    }
}
