/*
 * Produces one NetworkInfoData snapshot through compute. Each of the five values is read through
 * the permission checker, which gets a default, a getter, false, and a forwarder bound to this
 * provider. The forwarders give the checker a way back to this provider, and populate, from
 * Reporter, adds a reported error to the errors the provider collects.
 */
package com.d.a.a.a.b.e.accessibility;

import com.d.a.a.a.b.message.ErrorResponse;
import com.d.a.a.a.task.PermissionCheckable;
import com.d.a.a.a.task.Reporter;
import com.sdk.core.internal.app.system.common.ServiceLocator;
import com.sdk.mobile.android.internal.data.scan.AccessibilityDataProvider;

/**
 * Collects the network state: whether a network is connected, its type and subtype, the first
 * non-loopback IP address and whether Bluetooth is on. A missing permission leaves that value at
 * its default and records the error.
 */
public final class NetworkInfoProvider extends AccessibilityDataProvider<NetworkInfoProvider.NetworkInfoData> implements Reporter {

    /**
     * Each ErrorResponse is appended through addError.
     */
    public final void populate(ErrorResponse error) {
        addError(error);
    }

    @Override
    protected NetworkInfoData compute() {
        // One checker serves all five reads, which run one after another; no read depends on
        // another's result.
        PermissionCheckable checks = ServiceLocator.INSTANCE.permissionChecker();
        // The checker returns Object, so the result is cast back to the type of its default:
        // Boolean for the boolean values, String for the text ones.
        boolean connected = (Boolean) checks.withNetworkState(false, NetworkConnectedCheck.INSTANCE, false, new ResultForwarderA(this));
        String type = (String) checks.withNetworkState("unknown", NetworkTypeGetter.INSTANCE, false, new ResultForwarderB(this));
        String subtype = (String) checks.withNetworkState("unknown", NetworkSubtypeGetter.INSTANCE, false, new ResultForwarderC(this));
        // withInternet is the only call whose result needs no cast.
        String ipAddress = checks.withInternet("unknown", IpAddressFinder.INSTANCE, false, new ResultForwarderD(this));
        boolean bluetooth = (Boolean) checks.withBluetooth(false, BluetoothEnabledCheck.INSTANCE, false, new ResultForwarderE(this));
        // Values whose read fell back keep their defaults, false or "unknown", in the snapshot.
        return new NetworkInfoData(connected, type, subtype, ipAddress, bluetooth);
    }

    /**
     * An immutable snapshot of the values; it is set only through its constructor.
     */
    public static final class NetworkInfoData {
        private final boolean isConnected;
        private final String networkType;
        private final String networkSubtype;
        private final String ipAddress;
        private final boolean isBluetoothEnabled;

        public NetworkInfoData(boolean isConnected, String networkType, String networkSubtype, String ipAddress,
                               boolean isBluetoothEnabled) {
            this.isConnected = isConnected;
            this.networkType = networkType;
            this.networkSubtype = networkSubtype;
            this.ipAddress = ipAddress;
            this.isBluetoothEnabled = isBluetoothEnabled;
        }
    }
}
