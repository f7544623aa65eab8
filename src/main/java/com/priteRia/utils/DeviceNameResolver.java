/*
 * Returns a user-visible device name. It tries the Bluetooth name in system settings, then in
 * secure settings, then the system device_name, and takes the first non-empty one. If all three
 * are empty, it falls back to manufacturer and model.
 */
package com.priteRia.utils;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceNameResolver {

    public static String getDeviceName(ContentResolver resolver) {
        String name = Settings.System.getString(resolver, "bluetooth_name");
        if (!TextUtils.isEmpty(name)) return name;
        name = Settings.Secure.getString(resolver, "bluetooth_name");
        if (!TextUtils.isEmpty(name)) return name;
        name = Settings.System.getString(resolver, "device_name");
        if (!TextUtils.isEmpty(name)) return name;

        return getDefaultDeviceName();
    }

    public static String getDefaultDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids doubling the brand: model 'Pixel 7' with manufacturer 'Google' gives 'Google
        // Pixel 7', while a model that already starts with the manufacturer string is returned
        // alone. The check is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

}
