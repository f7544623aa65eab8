/*
 * Gathers the device's android.os.Build values, the running SDK level and a few fixed application
 * values into one immutable BuildInfoData. compute passes null for every field, with a mask that
 * makes the BuildInfoData constructor read each value from Build or from a literal. It supplies
 * the SDK name from getSdkName, which uses reflection to find the VERSION_CODES constant whose
 * value matches the running level. On any failure getSdkName logs, reports SDK_NAME_ERROR through
 * addError and yields "unknown". BuildInfoData compares, hashes and prints all 25 of its fields.
 */
package com.d.a.a.a.b.e.accessibility;

import android.os.Build;
import android.util.Log;

import com.d.a.a.a.b.message.ErrorCode;
import com.sdk.mobile.android.internal.data.scan.AccessibilityDataProvider;
import com.sdk.core.internal.app.system.common.AppContext.AppLog;
import com.d.a.a.a.task.Reporter;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * The collected value comes from compute; getSdkName, which compute calls, may also report an
 * error with addError while it runs.
 */
public final class BuildInfoProvider extends AccessibilityDataProvider implements Reporter {

    /**
     * Immutable value holding one snapshot; once constructed no field is null, since each string
     * is checked before it is stored.
     */
    public static final class BuildInfoData {
        private final String applicationId;
        private final String board;
        private final String bootloader;
        private final String brand;
        private final String buildType;
        private final String cpuAbi;
        private final String cpuAbi2;
        private final String device;
        private final String display;
        private final String fingerprint;
        private final String hardware;
        private final String host;
        private final String id;
        private final String manufacturer;
        private final String model;
        private final String product;
        private final int sdk;
        private final String sdkName;
        private final String sdkRelease;
        private final String serial;
        private final String tags;
        private final String type;
        private final String user;
        private final int versionCode;
        private final String versionName;

        // Each set bit of mask replaces the matching argument with its default value.
        public BuildInfoData(String applicationId, String board, String bootloader, String brand, String buildType, String cpuAbi, String cpuAbi2, String device, String display, String fingerprint, String hardware, String host, String id, String manufacturer, String model, String product, int sdk, String sdkName, String sdkRelease, String serial, String tags, String type, String user, int versionCode, String versionName, int mask) {
            // Bit 1 selects a fixed application id literal rather than a Build value. Bits 16,
            // 8388608 and 16777216 likewise select fixed literals for buildType, versionCode and
            // versionName, and every other bit reads the matching android.os.Build field.
            String resolvedApplicationId = (mask & 1) != 0 ? "com.example.mobile.android" : applicationId;
            String resolvedBoard = (mask & 2) != 0 ? Build.BOARD : board;
            String resolvedBootloader = (mask & 4) != 0 ? Build.BOOTLOADER : bootloader;
            String resolvedBrand = (mask & 8) != 0 ? Build.BRAND : brand;
            String resolvedBuildType = (mask & 16) != 0 ? "release" : buildType;
            String resolvedCpuAbi = (mask & 32) != 0 ? Build.CPU_ABI : cpuAbi;
            String resolvedCpuAbi2 = (mask & 64) != 0 ? Build.CPU_ABI2 : cpuAbi2;
            String resolvedDevice = (mask & 128) != 0 ? Build.DEVICE : device;
            String resolvedDisplay = (mask & 256) != 0 ? Build.DISPLAY : display;
            String resolvedFingerprint = (mask & 512) != 0 ? Build.FINGERPRINT : fingerprint;
            String resolvedHardware = (mask & 1024) != 0 ? Build.HARDWARE : hardware;
            String resolvedHost = (mask & 2048) != 0 ? Build.HOST : host;
            String resolvedId = (mask & 4096) != 0 ? Build.ID : id;
            String resolvedManufacturer = (mask & 8192) != 0 ? Build.MANUFACTURER : manufacturer;
            String resolvedModel = (mask & 16384) != 0 ? Build.MODEL : model;
            String resolvedProduct = (mask & 32768) != 0 ? Build.PRODUCT : product;
            // Bit 65536 covers sdk. 131072 is skipped because sdkName has no default and is always
            // taken from the argument, so the next bit, 262144, belongs to sdkRelease.
            int resolvedSdk = (65536 & mask) != 0 ? Build.VERSION.SDK_INT : sdk;
            String resolvedSdkRelease = (262144 & mask) != 0 ? Build.VERSION.RELEASE : sdkRelease;
            String resolvedSerial = (524288 & mask) != 0 ? Build.SERIAL : serial;
            String resolvedTags = (1048576 & mask) != 0 ? Build.TAGS : tags;
            String resolvedType = (2097152 & mask) != 0 ? Build.TYPE : type;
            String resolvedUser = (4194304 & mask) != 0 ? Build.USER : user;
            int resolvedVersionCode = (8388608 & mask) != 0 ? 1 : versionCode;
            String resolvedVersionName = (mask & 16777216) != 0 ? "1.5.1-ssl-exttrust" : versionName;
            // The checks run on the resolved values, so a null argument is accepted only when its
            // mask bit is set. With the bit clear, a null throws here before any field is
            // assigned.
            Intrinsics.checkParameterIsNotNull(resolvedApplicationId, "applicationId");
            Intrinsics.checkParameterIsNotNull(resolvedBoard, "board");
            Intrinsics.checkParameterIsNotNull(resolvedBootloader, "bootloader");
            Intrinsics.checkParameterIsNotNull(resolvedBrand, "brand");
            Intrinsics.checkParameterIsNotNull(resolvedBuildType, "buildType");
            Intrinsics.checkParameterIsNotNull(resolvedCpuAbi, "cpuAbi");
            Intrinsics.checkParameterIsNotNull(resolvedCpuAbi2, "cpuAbi2");
            Intrinsics.checkParameterIsNotNull(resolvedDevice, "device");
            Intrinsics.checkParameterIsNotNull(resolvedDisplay, "display");
            Intrinsics.checkParameterIsNotNull(resolvedFingerprint, "fingerprint");
            Intrinsics.checkParameterIsNotNull(resolvedHardware, "hardware");
            Intrinsics.checkParameterIsNotNull(resolvedHost, "host");
            Intrinsics.checkParameterIsNotNull(resolvedId, "id");
            Intrinsics.checkParameterIsNotNull(resolvedManufacturer, "manufacturer");
            Intrinsics.checkParameterIsNotNull(resolvedModel, "model");
            Intrinsics.checkParameterIsNotNull(resolvedProduct, "product");
            // sdkName is checked as passed, since no mask bit replaces it.
            Intrinsics.checkParameterIsNotNull(sdkName, "sdkName");
            Intrinsics.checkParameterIsNotNull(resolvedSdkRelease, "sdkRelease");
            Intrinsics.checkParameterIsNotNull(resolvedSerial, "serial");
            Intrinsics.checkParameterIsNotNull(resolvedTags, "tags");
            Intrinsics.checkParameterIsNotNull(resolvedType, "type");
            Intrinsics.checkParameterIsNotNull(resolvedUser, "user");
            Intrinsics.checkParameterIsNotNull(resolvedVersionName, "versionName");
            this.applicationId = resolvedApplicationId;
            this.board = resolvedBoard;
            this.bootloader = resolvedBootloader;
            this.brand = resolvedBrand;
            this.buildType = resolvedBuildType;
            this.cpuAbi = resolvedCpuAbi;
            this.cpuAbi2 = resolvedCpuAbi2;
            this.device = resolvedDevice;
            this.display = resolvedDisplay;
            this.fingerprint = resolvedFingerprint;
            this.hardware = resolvedHardware;
            this.host = resolvedHost;
            this.id = resolvedId;
            this.manufacturer = resolvedManufacturer;
            this.model = resolvedModel;
            this.product = resolvedProduct;
            this.sdk = resolvedSdk;
            this.sdkName = sdkName;
            this.sdkRelease = resolvedSdkRelease;
            this.serial = resolvedSerial;
            this.tags = resolvedTags;
            this.type = resolvedType;
            this.user = resolvedUser;
            this.versionCode = resolvedVersionCode;
            this.versionName = resolvedVersionName;
        }

        /**
         * Two instances are equal only when all 25 fields match; the 23 strings compare by content
         * through Intrinsics.areEqual, and sdk and versionCode compare by value.
         */
        @Override
        public boolean equals(Object o) {
            // A reference to itself is equal without comparing fields; any argument that is not a
            // BuildInfoData, including null, is unequal.
            if (this != o) {
                if (o instanceof BuildInfoData) {
                    BuildInfoData other = (BuildInfoData) o;
                    if (Intrinsics.areEqual(applicationId, other.applicationId)
                            && Intrinsics.areEqual(board, other.board)
                            && Intrinsics.areEqual(bootloader, other.bootloader)
                            && Intrinsics.areEqual(brand, other.brand)
                            && Intrinsics.areEqual(buildType, other.buildType)
                            && Intrinsics.areEqual(cpuAbi, other.cpuAbi)
                            && Intrinsics.areEqual(cpuAbi2, other.cpuAbi2)
                            && Intrinsics.areEqual(device, other.device)
                            && Intrinsics.areEqual(display, other.display)
                            && Intrinsics.areEqual(fingerprint, other.fingerprint)
                            && Intrinsics.areEqual(hardware, other.hardware)
                            && Intrinsics.areEqual(host, other.host)
                            && Intrinsics.areEqual(id, other.id)
                            && Intrinsics.areEqual(manufacturer, other.manufacturer)
                            && Intrinsics.areEqual(model, other.model)
                            && Intrinsics.areEqual(product, other.product)
                            && sdk == other.sdk
                            && Intrinsics.areEqual(sdkName, other.sdkName)
                            && Intrinsics.areEqual(sdkRelease, other.sdkRelease)
                            && Intrinsics.areEqual(serial, other.serial)
                            && Intrinsics.areEqual(tags, other.tags)
                            && Intrinsics.areEqual(type, other.type)
                            && Intrinsics.areEqual(user, other.user)
                            && versionCode == other.versionCode
                            && Intrinsics.areEqual(versionName, other.versionName)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        /**
         * Folds the fields in declaration order as result * 31 + fieldHash, adding the two int
         * fields directly, so instances equal under equals get the same hash. A null field would
         * contribute 0, and int overflow simply wraps.
         */
        public int hashCode() {
            int result = applicationId != null ? applicationId.hashCode() : 0;
            result = result * 31 + (board != null ? board.hashCode() : 0);
            result = result * 31 + (bootloader != null ? bootloader.hashCode() : 0);
            result = result * 31 + (brand != null ? brand.hashCode() : 0);
            result = result * 31 + (buildType != null ? buildType.hashCode() : 0);
            result = result * 31 + (cpuAbi != null ? cpuAbi.hashCode() : 0);
            result = result * 31 + (cpuAbi2 != null ? cpuAbi2.hashCode() : 0);
            result = result * 31 + (device != null ? device.hashCode() : 0);
            result = result * 31 + (display != null ? display.hashCode() : 0);
            result = result * 31 + (fingerprint != null ? fingerprint.hashCode() : 0);
            result = result * 31 + (hardware != null ? hardware.hashCode() : 0);
            result = result * 31 + (host != null ? host.hashCode() : 0);
            result = result * 31 + (id != null ? id.hashCode() : 0);
            result = result * 31 + (manufacturer != null ? manufacturer.hashCode() : 0);
            result = result * 31 + (model != null ? model.hashCode() : 0);
            result = result * 31 + (product != null ? product.hashCode() : 0);
            result = result * 31 + sdk;
            result = result * 31 + (sdkName != null ? sdkName.hashCode() : 0);
            result = result * 31 + (sdkRelease != null ? sdkRelease.hashCode() : 0);
            result = result * 31 + (serial != null ? serial.hashCode() : 0);
            result = result * 31 + (tags != null ? tags.hashCode() : 0);
            result = result * 31 + (type != null ? type.hashCode() : 0);
            result = result * 31 + (user != null ? user.hashCode() : 0);
            result = result * 31 + versionCode;
            result = result * 31 + (versionName != null ? versionName.hashCode() : 0);
            return result;
        }

        /**
         * Produces BuildInfoData(name=value, ...) with every field in declaration order.
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("BuildInfoData(applicationId=");
            sb.append(this.applicationId);
            sb.append(", board=");
            sb.append(this.board);
            sb.append(", bootloader=");
            sb.append(this.bootloader);
            sb.append(", brand=");
            sb.append(this.brand);
            sb.append(", buildType=");
            sb.append(this.buildType);
            sb.append(", cpuAbi=");
            sb.append(this.cpuAbi);
            sb.append(", cpuAbi2=");
            sb.append(this.cpuAbi2);
            sb.append(", device=");
            sb.append(this.device);
            sb.append(", display=");
            sb.append(this.display);
            sb.append(", fingerprint=");
            sb.append(this.fingerprint);
            sb.append(", hardware=");
            sb.append(this.hardware);
            sb.append(", host=");
            sb.append(this.host);
            sb.append(", id=");
            sb.append(this.id);
            sb.append(", manufacturer=");
            sb.append(this.manufacturer);
            sb.append(", model=");
            sb.append(this.model);
            sb.append(", product=");
            sb.append(this.product);
            sb.append(", sdk=");
            sb.append(this.sdk);
            sb.append(", sdkName=");
            sb.append(this.sdkName);
            sb.append(", sdkRelease=");
            sb.append(this.sdkRelease);
            sb.append(", serial=");
            sb.append(this.serial);
            sb.append(", tags=");
            sb.append(this.tags);
            sb.append(", type=");
            sb.append(this.type);
            sb.append(", user=");
            sb.append(this.user);
            sb.append(", versionCode=");
            sb.append(this.versionCode);
            sb.append(", versionName=");
            sb.append(this.versionName);
            sb.append(")");
            return sb.toString();
        }
    }

    /**
     * Every nullable argument is null and both ints are 0, so each field comes from the mask
     * defaults except sdkName.
     */
    @Override
    public Object compute() {
        // Mask 33423359 is 2^25 - 1 minus 131072: bits 0 to 24 are set except bit 17, which the
        // constructor never tests. That selects the default for all 24 masked fields, so none of
        // the nulls and zeros passed here is stored. Clearing a bit would make the matching null
        // fail the constructor's check.
        return new BuildInfoData(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 0, getSdkName(), null, null, null, null, null, 0, null, 33423359);
    }

    // Name of the VERSION_CODES constant whose value equals the running SDK level.
    private final String getSdkName() {
        try {
            // getFields returns only public fields, which include each VERSION_CODES constant. The
            // array's order is not guaranteed, so if two constants shared the running level,
            // whichever came first would be returned.
            Field[] fields = Build.VERSION_CODES.class.getFields();
            Intrinsics.checkExpressionValueIsNotNull(fields, "VERSION_CODES::class.java.fields");
            int length = fields.length;
            int index = 0;
            while (true) {
                if (index >= length) {
                    // Reached when no constant equals SDK_INT, for example on a level newer than
                    // every constant this VERSION_CODES class holds. The exception lands in the
                    // catch below, so the caller gets "unknown" and an error is reported.
                    throw new NoSuchElementException("Array contains no element matching the predicate.");
                }
                Field field = fields[index];
                // The constants are static, so getInt ignores the new Object() receiver. A field
                // that is not an int would throw here and also end the search in the catch below.
                if (field.getInt(new Object()) == Build.VERSION.SDK_INT) {
                    String name = field.getName();
                    if (name != null) {
                        return name;
                    }
                    break;
                }
                index++;
            }
        } catch (Throwable th) {
            // Logging happens only when AppLog reports it enabled; the addError report below
            // happens either way.
            if (AppLog.isEnabled()) {
                String tag = AppLog.tagOf(this);
                String message = "Cannot retrieve sdk name via reflection.";
                // Logged in pieces of at most 4000 characters.
                Iterator<String> it = StringsKt.chunked(message == null ? "null" : message, 4000).iterator();
                while (it.hasNext()) {
                    // Each chunk is logged at error level with the throwable attached; this fixed
                    // message is under 4000 characters, so it takes one call.
                    Log.e(tag, it.next(), th);
                }
            }
            // Records the failure with the SDK_NAME_ERROR code; this runs for every exception,
            // including the no-match case above.
            addError(th, ErrorCode.SDK_NAME_ERROR);
        }
        // Shared fallback for the catch path and for the break above.
        return "unknown";
    }
}
