package com.d.a.a.a.b.e.accessibility;

import android.net.NetworkInfo;

import com.sdk.core.internal.app.system.common.AndroidServices;
import com.sdk.core.internal.app.system.common.AppContext;
import com.sdk.core.internal.app.system.common.ServiceLocator;

final class NetworkTypeGetter extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final NetworkTypeGetter INSTANCE = new NetworkTypeGetter();

    /**
     * Returns the type name of the active network, such as WIFI or MOBILE, or "none" when there is
     * no active network.
     */
    @Override
    public final Object invoke() {
        AppContext serviceLocator = ServiceLocator.INSTANCE.getServices();
        NetworkInfo networkInfo = ((AndroidServices)serviceLocator).getConnectivityManager().getActiveNetworkInfo();
        return AppContext.AppLog.orDefault(networkInfo != null ? networkInfo.getTypeName() : null, "none");
    }

    NetworkTypeGetter() {
        super(0);
    }
    }
