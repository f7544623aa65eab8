package com.d.a.a.a.b.e.accessibility;

import android.net.NetworkInfo;

import com.sdk.core.internal.app.system.common.AndroidServices;
import com.sdk.core.internal.app.system.common.AppContext;
import com.sdk.core.internal.app.system.common.ServiceLocator;

final class NetworkConnectedCheck extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final NetworkConnectedCheck INSTANCE = new NetworkConnectedCheck();

    /**
     * Returns true only when an active network exists and reports itself as connected. No active
     * network counts as disconnected.
     */
    @Override
    public final Object invoke() {
        AppContext appContext = ServiceLocator.INSTANCE.getServices();
          NetworkInfo networkInfo = ((AndroidServices)appContext).getConnectivityManager().getActiveNetworkInfo();
          boolean connected;
          if(networkInfo != null) {
            connected = networkInfo.isConnected();
        } else {
            connected = false;
        }

          return Boolean.valueOf(connected);
        }

    NetworkConnectedCheck() {
        super(0);
    }
    }
