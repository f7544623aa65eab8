package com.d.a.a.a.b.e.accessibility;

import android.net.NetworkInfo;

import com.sdk.core.internal.app.system.common.AndroidServices;
import com.sdk.core.internal.app.system.common.AppContext;
import com.sdk.core.internal.app.system.common.ServiceLocator;

final class NetworkSubtypeGetter extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final NetworkSubtypeGetter INSTANCE = new NetworkSubtypeGetter();

    /**
     * Returns the subtype name of the active network, or "none" when there is no active network or
     * the name is null.
     */
    @Override
    public final Object invoke() {
        AppContext appContext = ServiceLocator.INSTANCE.getServices();
          NetworkInfo networkInfo = ((AndroidServices)appContext).getConnectivityManager().getActiveNetworkInfo();
          return AppContext.AppLog.orDefault(networkInfo != null ? networkInfo.getSubtypeName() : null, "none");
        }

    NetworkSubtypeGetter() {
        super(0);
    }
    }
