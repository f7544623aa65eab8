/*
 * Keeps the URL in one volatile field, so a setUrl on any thread is seen by later url() calls.
 */
package com.sdk.mobile.android.internal.core.common

/**
 * The SDK server's URL, as the app configured it.
 */
object ClientConfiguration {
    @Volatile
    private var url: String = ""

    @JvmStatic
    fun url(): String = url

    @JvmStatic
    fun setUrl(url: String) {
        this.url = url
    }
}
