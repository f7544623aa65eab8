package com.d.a.a.a.b.message;

import com.sdk.core.internal.app.system.common.DataCategory;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum DataType {
    ACCELEROMETER_SENSOR_DATA("f1"),
    ADVANCED_DEVICE_INFO_DATA("f2"),
    APP_INFO_DATA("f3"),
    BUILD_INFO_DATA("f4"),
    DEVICE_INFO_DATA("f5"),
    GYROSCOPE_SENSOR_DATA("f6"),
    INSTALLED_APPS_DATA("f7"),
    MAGNETOMETER_SENSOR_DATA("f8"),
    NETWORK_INFO_DATA("f9"),
    ROOT_DETECTION_DATA("f10"),
    RUNNING_APPS_DATA("f11"),
    RUNNING_SERVICES_DATA("f12"),
    SENSORS_INFO_DATA("f13"),
    SYSTEM_PROPERTIES_DATA("f14"),
    RUNNING_OVERLAY_APPS_DATA("f15"),
    LOCATION_DATA("f16"),
    INTERACTION_DATA("f17"),
    INSTALLED_APPS_WITH_HASHES_DATA("f18"),
    BATTERY_INFO_DATA("f19"),
    HOOK_DETECTION_DATA("f20"),
    STORAGE_INFO_DATA("f21"),
    CELL_INFO_DATA("f22"),
    AMBIENT_TEMPERATURE_SENSOR_DATA("f23"),
    GRAVITY_SENSOR_DATA("f24"),
    LIGHT_SENSOR_DATA("f25"),
    PRESSURE_SENSOR_DATA("f26"),
    PROXIMITY_SENSOR_DATA("f27"),
    RELATIVE_HUMIDITY_SENSOR_DATA("f28"),
    INPUT_METHODS_DATA("f29"),
    MANIFEST_ANALYSIS_DATA("f31"),
    ACCESSIBILITY_SERVICES_DATA("f32"),
    ACTIVE_OVERLAY_APPS_DATA("f33");

    /**
     * Single shared instance that holds the static lookups; the null argument only fills the
     * marker parameter.
     */
    public static final Lookup Companion = new Lookup(null);
    private final String obfuscation;

    public static final class Lookup {
        // The marker parameter is never used.
        public Lookup(DefaultConstructorMarker marker) {
        }

        /**
         * Compares str with each constant's code using exact, case-sensitive equality, scanning
         * values() in declaration order and returning the first hit. For example, "f6" yields
         * GYROSCOPE_SENSOR_DATA, while "F6" or "f0" falls out of the loop and yields null. A null
         * str is rejected by the parameter check before the scan starts.
         */
        public final DataType findByObfuscation(String str) {
            Intrinsics.checkParameterIsNotNull(str, "obfuscation");
            DataType[] values = DataType.values();
            int length = values.length;
            int i = 0;
            while (i < length) {
                DataType dataType = values[i];
                if (!Intrinsics.areEqual(dataType.getObfuscation(), str)) {
                    i++;
                } else {
                    return dataType;
                }
            }
            return null;
        }

        /**
         * Maps a DataType to its DataCategory through a switch, and a null argument skips the
         * switch and returns null. Every constant declared above has its own case. A constant
         * added later without a case would also come back as null, and callers cannot tell that
         * from a null input.
         */
        public final DataCategory toCollectedDataType(DataType dataType) {
            if (dataType != null) {
                switch (dataType) {
                    case ACCELEROMETER_SENSOR_DATA:
                        return DataCategory.ACCELEROMETER;
                    case ADVANCED_DEVICE_INFO_DATA:
                        return DataCategory.ADVANCED_DEVICE_INFO;
                    case APP_INFO_DATA:
                        return DataCategory.APP_INFO;
                    case AMBIENT_TEMPERATURE_SENSOR_DATA:
                        return DataCategory.AMBIENT_TEMPERATURE;
                    case BATTERY_INFO_DATA:
                        return DataCategory.BATTERY_INFO;
                    case CELL_INFO_DATA:
                        return DataCategory.CELL_INFO;
                    case BUILD_INFO_DATA:
                        return DataCategory.BUILD_INFO;
                    case DEVICE_INFO_DATA:
                        return DataCategory.DEVICE_INFO;
                    case GRAVITY_SENSOR_DATA:
                        return DataCategory.GRAVITY;
                    case GYROSCOPE_SENSOR_DATA:
                        return DataCategory.GYROSCOPE;
                    case HOOK_DETECTION_DATA:
                        return DataCategory.HOOK_DETECTION;
                    case RELATIVE_HUMIDITY_SENSOR_DATA:
                        return DataCategory.RELATIVE_HUMIDITY;
                    case INPUT_METHODS_DATA:
                        return DataCategory.INPUT_METHODS;
                    case MANIFEST_ANALYSIS_DATA:
                        return DataCategory.MANIFEST_ANALYSIS;
                    case INSTALLED_APPS_DATA:
                        return DataCategory.INSTALLED_APPS;
                    case INSTALLED_APPS_WITH_HASHES_DATA:
                        return DataCategory.INSTALLED_APPS_WITH_HASHES;
                    case INTERACTION_DATA:
                        return DataCategory.INTERACTION;
                    case LIGHT_SENSOR_DATA:
                        return DataCategory.LIGHT;
                    case LOCATION_DATA:
                        return DataCategory.LOCATION;
                    case MAGNETOMETER_SENSOR_DATA:
                        return DataCategory.MAGNETOMETER;
                    case NETWORK_INFO_DATA:
                        return DataCategory.NETWORK_INFO;
                    case PRESSURE_SENSOR_DATA:
                        return DataCategory.PRESSURE;
                    case PROXIMITY_SENSOR_DATA:
                        return DataCategory.PROXIMITY;
                    case ROOT_DETECTION_DATA:
                        return DataCategory.ROOT_DETECTION;
                    case RUNNING_APPS_DATA:
                        return DataCategory.RUNNING_APPS;
                    case RUNNING_OVERLAY_APPS_DATA:
                        return DataCategory.RUNNING_OVERLAY_APPS;
                    case RUNNING_SERVICES_DATA:
                        return DataCategory.RUNNING_SERVICES;
                    case SENSORS_INFO_DATA:
                        return DataCategory.SENSORS_INFO;
                    case STORAGE_INFO_DATA:
                        return DataCategory.STORAGE_INFO;
                    case SYSTEM_PROPERTIES_DATA:
                        return DataCategory.SYSTEM_PROPERTIES;
                    case ACCESSIBILITY_SERVICES_DATA:
                        return DataCategory.ACCESSIBILITY_SERVICES;
                    case ACTIVE_OVERLAY_APPS_DATA:
                        return DataCategory.ACTIVE_OVERLAY_APPS;
                    // Taken only by a constant with no case above; it breaks out to the shared
                    // null return.
                    default:
                        break;
                }
            }
            return null;
        }
    }

    private DataType(String obfuscation) {
        this.obfuscation = obfuscation;
    }

    public final String getObfuscation() {
        return this.obfuscation;
    }
}
