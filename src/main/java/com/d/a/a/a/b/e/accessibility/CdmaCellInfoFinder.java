/*
 * Looks up the device's CDMA cell in the telephony manager's cell list, as a no-argument function
 * shared through INSTANCE.
 */
package com.d.a.a.a.b.e.accessibility;

import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;

import com.sdk.core.internal.app.system.common.AndroidServices;
import com.sdk.core.internal.app.system.common.AppContext.AppLog;
import com.sdk.core.internal.app.system.common.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CdmaCellInfoFinder extends Lambda implements Function0 {
    public static final CdmaCellInfoFinder INSTANCE = new CdmaCellInfoFinder();

    public CdmaCellInfoFinder() {
        super(0);
    }

    // First CDMA entry of the device's cell info, or null.
    @Override
    public Object invoke() {
        // When AppLog.isApi17OrLater is false the cell list is not queried and null is returned.
        if (!AppLog.isApi17OrLater()) {
            return null;
        }
        Iterable allCellInfo = ((AndroidServices) ServiceLocator.INSTANCE.getServices()).getTelephonyManager().getAllCellInfo();
        // A null list yields null, as does a list with no CDMA entry; exceptions from
        // getAllCellInfo are not caught here.
        if (allCellInfo == null) {
            return null;
        }
        Object match = null;
        for (Object cellInfo : allCellInfo) {
            if (cellInfo instanceof CellInfoCdma) {
                match = cellInfo;
                break;
            }
        }
        return (CellInfo) match;
    }
}
