/*
 * Wraps one private SharedPreferences file that holds a push-token string, a 'sent once' flag and
 * a cookie map. Cookies pass through Gson: setCookies turns the map into JSON text and getCookies
 * parses it back. Each write uses commit(), so the caller's thread blocks until the value is
 * saved, though the public setters drop the returned success flag. Reads fall back to defaults:
 * false for the flag, and null for the token until one is set.
 */
package com.priteRia.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public final class PreferenceStore {

    private final String prefsName = "etokenSharedPref";
    private final String fcmTokenKey = "fcm_token";
    private final String cookiesKey = "KEY_BELTETRA_COOKIES";
    private final SharedPreferences prefs;

    public final String tokenSentOnceKey = "fcm_token_sent_once";


    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public Boolean isTokenSentOnce() {
        return prefs.getBoolean(tokenSentOnceKey, false);
    }

    public void setTokenSentOnce(Boolean firstInstall) {
        writeBoolean(tokenSentOnceKey, firstInstall);
    }

    public String getFcmToken() {
        return readString(fcmTokenKey, null);
    }

    public void setFcmToken(String token) {
        writeString(fcmTokenKey, token);
    }

    public void setCookies(Map<String, String> cookies) {
        writeString(cookiesKey, new Gson().toJson(cookies));
    }

    /**
     * Returns a new empty HashMap when nothing is stored. If setCookies was given null, Gson
     * stored the text null, and parsing that yields null rather than an empty map.
     */
    public Map<String, String> getCookies() {
        Map<String, String> cookies = new HashMap<>();
        String cookiesJson = readString(cookiesKey, null);
        if (cookiesJson != null) {
            cookies = new Gson().fromJson(cookiesJson, new TypeToken<Map<String, String>>() {
            }.getType());
        }
        return cookies;
    }

    private final String readString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * commit() writes synchronously and reports whether the write succeeded, unlike apply(), which
     * returns at once.
     */
    private final boolean writeString(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    private final boolean writeBoolean(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }
}
