/*
 * Reports the device battery state through compute(). compute() first reads the current sticky
 * battery broadcast into four instance fields. It then packages those fields, together with the
 * static last-charging time, into an immutable BatteryInfoData. The static time is shared by all
 * instances and is set only by Companion.onPowerAction on power connect or disconnect actions.
 * When no battery intent is available, the instance fields keep their earlier values, or false and
 * 0 on first use.
 */
package com.d.a.a.a.b.e.accessibility;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.sdk.core.internal.app.system.common.AndroidServices;
import com.sdk.core.internal.app.system.common.AppContext;
import com.sdk.core.internal.app.system.common.ServiceLocator;
import com.sdk.mobile.android.internal.data.scan.AccessibilityDataProvider;
import com.d.a.a.a.task.Reporter;

import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class BatteryInfoCollector extends AccessibilityDataProvider implements Reporter {

    public static final BatteryInfoCollector.Companion Companion = new BatteryInfoCollector.Companion(null);
    private float batteryPercentage;
    private boolean isAcCharging;
    private boolean isCharging;
    private boolean isUsbCharging;
    /**
     * -1 means no power connect or disconnect has been recorded since the class loaded; otherwise
     * it holds milliseconds since the epoch.
     */
    private static long lastChargingTime = -1L;

    public static final void setLastChargingTime(long lastChargingTime) {
        BatteryInfoCollector.lastChargingTime = lastChargingTime;
    }

    private final void updateBatteryStatus() {
        IntentFilter ifilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        // Registering a null receiver does not subscribe to anything; it just returns the current
        // sticky battery intent, or null if there is none.
        Intent batteryStatus = ((AndroidServices)ServiceLocator.INSTANCE.getServices()).getContext().registerReceiver((BroadcastReceiver)null, ifilter);
        if(batteryStatus != null) {
            int status = batteryStatus.getIntExtra("status", -1);
            boolean charging;
            // Status values 2 and 5 are BatteryManager's CHARGING and FULL, so a full battery on
            // power counts as charging; a missing extra defaults to -1 and counts as not charging.
            if(status != 2 && status != 5) {
                charging = false;
            } else {
                charging = true;
            }

            this.isCharging = charging;
            int chargePlug = batteryStatus.getIntExtra("plugged", -1);
            // Plug value 2 is USB and 1 is AC; any other value, including wireless or -1, leaves
            // both flags false.
            this.isUsbCharging = chargePlug == 2;
            this.isAcCharging = chargePlug == 1;
            int level = batteryStatus.getIntExtra("level", -1);
            int scale = batteryStatus.getIntExtra("scale", -1);
            // Float division gives a percentage: level 45 with scale 100 gives 45.0, and level 3
            // with scale 4 gives 75.0.
            this.batteryPercentage = (float)(100 * level) / (float)scale;
        } else if(AppContext.AppLog.isEnabled()) {
            String tag = AppContext.AppLog.tagOf(this);
            // Log messages are split into chunks of at most 4000 characters.
            Iterator<String> chunks = StringsKt.chunked("Battery status intent is null.", 4000).iterator();
            while(chunks.hasNext()) {
                Log.e(tag, chunks.next());
            }
        }

    }

    @Override
    public Object compute() {
        this.updateBatteryStatus();
        // AC takes priority over USB in the charge type, and "none" is used when neither flag is
        // set.
        BatteryInfoCollector.BatteryInfoData result = new BatteryInfoCollector.BatteryInfoData(this.batteryPercentage, this.isAcCharging?"ac":(this.isUsbCharging?"usb":"none"), this.isCharging, lastChargingTime);
        return result;
    }

    /**
     * Immutable snapshot returned by compute(), with equality based on all four fields.
     */
    public static final class BatteryInfoData {
        private final float batteryPercentage;
        private final String batteryChargeType;
        private final boolean isBatteryCharging;
        private final long batteryLastChargingTime;

        public BatteryInfoData(float batteryPercentage, String batteryChargeType, boolean isBatteryCharging, long batteryLastChargingTime) {
            Intrinsics.checkParameterIsNotNull(batteryChargeType, "batteryChargeType");
            this.batteryPercentage = batteryPercentage;
            this.batteryChargeType = batteryChargeType;
            this.isBatteryCharging = isBatteryCharging;
            this.batteryLastChargingTime = batteryLastChargingTime;
        }

        @Override
        public boolean equals(Object other) {
            if(this != other) {
                if(other instanceof BatteryInfoCollector.BatteryInfoData) {
                    BatteryInfoCollector.BatteryInfoData data = (BatteryInfoCollector.BatteryInfoData)other;
                    // Float.compare is used instead of == so that NaN percentages compare equal to
                    // each other and 0.0 differs from -0.0, consistent with floatToIntBits in
                    // hashCode.
                    if(Float.compare(this.batteryPercentage, data.batteryPercentage) == 0 && Intrinsics.areEqual(this.batteryChargeType, data.batteryChargeType) && this.isBatteryCharging == data.isBatteryCharging && this.batteryLastChargingTime == data.batteryLastChargingTime) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            int result = Float.floatToIntBits(this.batteryPercentage) * 31;
            String chargeType = this.batteryChargeType;
            result = (result + (chargeType != null?chargeType.hashCode():0)) * 31;
            // The boolean contributes 1 when true and 0 when false.
            int chargingFlag = this.isBatteryCharging ? 1 : 0;
            int chargingHash = chargingFlag;
            if(chargingFlag != 0) {
                chargingHash = 1;
            }

            result = (result + chargingHash) * 31;
            long lastChargingTime = this.batteryLastChargingTime;
            // Same long folding as elsewhere: the XOR of the high and low 32-bit halves, narrowed
            // to int.
            return result + (int)(lastChargingTime ^ lastChargingTime >>> 32);
        }

        @Override
        public String toString() {
            return "BatteryInfoData(batteryPercentage=" + this.batteryPercentage + ", batteryChargeType=" + this.batteryChargeType + ", isBatteryCharging=" + this.isBatteryCharging + ", batteryLastChargingTime=" + this.batteryLastChargingTime + ")";
        }
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {}

        /**
         * Only the two power connect and disconnect actions update the static time; any other
         * action returns without change. The switch on hashCode picks a candidate, and equals
         * confirms it so that a colliding string cannot match.
         */
        public final void onPowerAction(String action) {
            Intrinsics.checkParameterIsNotNull(action, "action");
            switch(action.hashCode()) {
                case -1886648615:
                    if(!action.equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
                        return;
                    }
                    break;
                case 1019184907:
                    if(!action.equals("android.intent.action.ACTION_POWER_CONNECTED")) {
                        return;
                    }
                    break;
                default:
                    return;
            }

            // Both connecting and disconnecting power record the current wall-clock time, so the
            // value marks the latest change in plug state.
            BatteryInfoCollector.setLastChargingTime(System.currentTimeMillis());
        }
    }
}
