/*
 * Runs callers' blocks only when the app context holds the required Android permissions. Each
 * single-permission method passes its permission name to runOrReport, and withPermissions checks a
 * whole list; on refusal the caller's default value is returned and reportMissingPermission logs,
 * optionally queues an ErrorResponse on ErrorReporter, and hands the same response to the caller's
 * error block.
 */
package com.d.a.a.a.task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.d.a.a.a.b.message.ErrorCode;
import com.d.a.a.a.b.message.ErrorResponse;
import com.sdk.core.internal.app.system.common.AppContext;

import org.jetbrains.annotations.NotNull;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class PermissionGuard implements Reporter, PermissionCheckable {

    private final Context context;

    public PermissionGuard(Context context) {
        this.context = context;
    }

    public final boolean hasPermission(String permission) {
        // checkCallingOrSelfPermission succeeds if either the calling process or this app holds
        // the permission, so any other result counts as missing.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public <T> T withFineLocation(T defaultValue, Function0<? extends T> block, boolean report, Function1<? super ErrorResponse, Unit> errorBlock) {
        return runOrReport("android.permission.ACCESS_FINE_LOCATION", defaultValue, block, report, errorBlock);
    }

    @Override
    public <T> T withNetworkState(T defaultValue, Function0<? extends T> block, boolean report, Function1<? super ErrorResponse, Unit> errorBlock) {
        return runOrReport("android.permission.ACCESS_NETWORK_STATE", defaultValue, block, report, errorBlock);
    }

    @Override
    public <T> T withBluetooth(T defaultValue, Function0<? extends T> block, boolean report, Function1<? super ErrorResponse, Unit> errorBlock) {
        return runOrReport("android.permission.BLUETOOTH", defaultValue, block, report, errorBlock);
    }

    @Override
    public <T> T withInternet(T defaultValue, Function0<? extends T> block, boolean report, Function1<? super ErrorResponse, Unit> errorBlock) {
        return runOrReport("android.permission.INTERNET", defaultValue, block, report, errorBlock);
    }

    @Override
    public <T> T withStorageRead(T defaultValue, Function0<? extends T> block, boolean report, Function1<? super ErrorResponse, Unit> errorBlock) {
        return runOrReport("android.permission.READ_EXTERNAL_STORAGE", defaultValue, block, report, errorBlock);
    }

    @Override
    public <T> T withPhoneState(T defaultValue, Function0<? extends T> block, boolean report, Function1<? super ErrorResponse, Unit> errorBlock) {
        return runOrReport("android.permission.READ_PHONE_STATE", defaultValue, block, report, errorBlock);
    }

    @Override
    public <T> T withCoarseLocation(T defaultValue, Function0<? extends T> block, boolean report, Function1<? super ErrorResponse, Unit> errorBlock) {
        return runOrReport("android.permission.ACCESS_COARSE_LOCATION", defaultValue, block, report, errorBlock);
    }

    /**
     * The block's result replaces the default only when the permission is held; otherwise the
     * block never runs and the default is returned after reporting.
     */
    private <T> T runOrReport(String permission, T defaultValue, Function0<? extends T> block, boolean report, Function1<? super ErrorResponse, Unit> errorBlock) {
        if (hasPermission(permission)) {
            defaultValue = block.invoke();
        } else {
            reportMissingPermission(permission, report, errorBlock);
        }

        return defaultValue;
    }

    /**
     * permissionsList is free text: a single permission name from runOrReport, or the
     * comma-separated join from withPermissions.
     */
    public final void reportMissingPermission(@NotNull String permissionsList, boolean report, @NotNull Function1<? super ErrorResponse, Unit> errorBlock) {
        if (AppContext.AppLog.isEnabled()) {
            String tag = AppContext.AppLog.tagOf(this);
            for (String chunk : StringsKt.chunked("Not all permissions granted: " + permissionsList, 4000)) {
                Log.e(tag, chunk);
            }
        }

        ErrorResponse error = new ErrorResponse(ErrorCode.PERMISSION_NOT_GRANTED.getObfuscation(), permissionsList);

        // report decides only whether the error is queued on ErrorReporter; the log line and the
        // errorBlock call happen either way.
        if (report) {
            ErrorReporter.instance.add(error);
        }

        errorBlock.invoke(error);
    }

    @Override
    public <T> T withPermissions(List<String> permissions, T defaultValue, Function0<? extends T> block, boolean report, Function1<? super ErrorResponse, Unit> errorBlock) {
        // Every permission must be held; an empty list passes allMatch, so the block runs with no
        // check.
        if (permissions.stream().allMatch(this::hasPermission)) {
            defaultValue = block.invoke();
        } else {
            // The report names the whole requested list, not only the missing entries, e.g.
            // "android.permission.INTERNET, android.permission.BLUETOOTH" even if only BLUETOOTH
            // is denied.
            reportMissingPermission(TextUtils.join(", ", permissions), report, errorBlock);
        }

        return defaultValue;
    }
}
