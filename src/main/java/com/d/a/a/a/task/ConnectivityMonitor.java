/*
 * Keeps a shared flag telling whether the device has a connected network. The constructor takes a
 * first reading through the permission checker, and each connectivity broadcast passed to
 * onConnectivityChanged updates the same AtomicBoolean, so holders of getConnected see later
 * changes.
 */
package com.d.a.a.a.task;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sdk.core.internal.app.system.common.AndroidServices;
import com.sdk.core.internal.app.system.common.AppContext;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ConnectivityMonitor implements Checkable {

    private final PermissionCheckable permissionChecker;

    private final AppContext contextRepository;

    private AtomicBoolean connected;

    public ConnectivityMonitor(PermissionCheckable permissionChecker, AppContext contextRepository) {
        this.permissionChecker = permissionChecker;
        this.contextRepository = contextRepository;
        // Reads the network during construction, so both fields above must already be set;
        // contextRepository must be an AndroidServices or the cast in isNetworkConnected throws.
        this.connected = new AtomicBoolean(isNetworkConnected());
    }

    public AtomicBoolean getConnected() {
        return connected;
    }

    public void onConnectivityChanged(@NotNull Intent intent) {
        // An explicit no-connectivity extra clears the flag without querying ConnectivityManager;
        // otherwise the active network is read again.
        if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            connected.set(false);
        } else {
            connected.set(isNetworkConnected());
        }
    }

    private boolean isNetworkConnected() {
        // Mask 8 leaves the error block at its default value
        return (Boolean) PermissionCheckable.PermissionChecksKt.withAccessNetworkStatePermissionCheck$default(
                permissionChecker,
                true,
                () -> {
                    NetworkInfo activeNetworkInfo = ((AndroidServices) contextRepository).getConnectivityManager().getActiveNetworkInfo();
                    // A missing active network counts as disconnected.
                    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
                },
                true,
                null,
                8,
                null
        );
    }
}
