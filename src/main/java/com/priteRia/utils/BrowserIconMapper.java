/*
 * Maps a browser or operating-system name to a drawable resource id for display. The name is
 * upper-cased and matched against the enum constants, so 'chrome' or 'Chrome' both give the Chrome
 * icon. Unknown names, null input and any other failure return null instead of throwing.
 */
package com.priteRia.utils;

import com.priteRia.R;

import java.util.HashMap;

public class BrowserIconMapper {

    private enum Browser {
        CHROME, FIREFOX, IE, SAFARI, OPERA, WINDOWS, ANDROID, IOS, LINUX
    }

    private HashMap<Browser, Integer> icons;

    public BrowserIconMapper() {
        icons = new HashMap<>();
        icons.put(Browser.CHROME, R.drawable.browser_chrome);
        icons.put(Browser.FIREFOX, R.drawable.browser_firefox);
        icons.put(Browser.IE, R.drawable.browser_ie);
        icons.put(Browser.SAFARI, R.drawable.browser_safari);
        icons.put(Browser.OPERA, R.drawable.browser_opera);
        icons.put(Browser.WINDOWS, R.drawable.os_windows);
        icons.put(Browser.ANDROID, R.drawable.os_android);
        icons.put(Browser.IOS, R.drawable.os_apple);
        icons.put(Browser.LINUX, R.drawable.os_linux);
    }

    public Integer getIconFor(String browserName) {
        try {
            // valueOf throws IllegalArgumentException for a name with no constant, such as 'Edge',
            // and toUpperCase throws on null; the catch below absorbs both.
            Browser browser = Browser.valueOf(browserName.toUpperCase());
            if (icons.containsKey(browser)) {
                return icons.get(browser);
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
