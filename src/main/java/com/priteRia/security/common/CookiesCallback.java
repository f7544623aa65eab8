/*
 * Single-method callback that receives the cookie map the SDK reports.
 */
package com.priteRia.security.common;

import java.util.Map;

@FunctionalInterface
public interface CookiesCallback {
    void onCookiesResult(Map<String, String> cookies);
}
