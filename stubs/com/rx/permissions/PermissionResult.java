/*
 * Stand-in for the runtime-permission library's answer for one permission (see
 * PermissionRequester): its name, whether it was granted and whether a rationale should be shown.
 */
package com.rx.permissions;

public class PermissionResult {

    public final String name;
    public final boolean granted;
    public final boolean shouldShowRationale;

    public PermissionResult(String name, boolean granted, boolean shouldShowRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRationale = shouldShowRationale;
    }
}
