/*
 * Keeps session cookies from HTTP responses in memory and persists one checksum-selected cookie to
 * a PreferenceStore. store routes each incoming cookie: an X-Checksum cookie picks out a sibling
 * cookie to persist, and every other cookie overwrites its name in the in-memory map. toString
 * builds a cookie header from the in-memory map, or falls back to the first persisted entry once
 * that map is empty, for example after clear().
 */
package com.sdk.mobile.android.internal.network.http.client

import android.util.Base64
import com.sdk.core.internal.app.system.common.AppContext.AppLog
import java.net.HttpCookie
import java.security.MessageDigest

internal object CookieStore {

    private val cookies = mutableMapOf<String, String>()
    private val cookieStore = PreferenceStore()

    fun clear() = cookies.clear()
    fun getCookies() = cookies.toMap()

    fun firstCookie(): Pair<String, String>? =
        cookieStore.getAll2()?.entries?.toList()?.takeIf {
            it.isNotEmpty()
        }?.get(0)?.let { it.key to it.value as String }

    override fun toString(): String {
        return if (cookies.isNotEmpty()) {
            // Produces, for example, a=1;b=2 with no spaces.
            cookies.entries.joinToString(";") { it.key + "=" + it.value }
        } else {
            val cookie = cookieStore.getAll2()?.entries?.toList()?.takeIf {
                it.isNotEmpty()
            }?.get(0)
            if (cookie != null) cookie.key + "=" + cookie.value else ""
        }
    }

    fun store(httpCookies: List<HttpCookie>) {
        httpCookies.forEach {
            fun isChecksumCookie() = it.name == "X-Checksum"
            when {
                isChecksumCookie() -> {
                    // If no sibling's name matches, first throws NoSuchElementException and
                    // runCatching swallows it, so nothing is persisted and no error reaches the
                    // caller.
                    runCatching {
                        findByChecksum(
                            httpCookies.filterNot { c ->
                                c.name == it.name
                            },
                            it.value
                        ).run {
                            cookieStore.put(first, second)
                        }
                    }
                }
                else -> {
                    cookies[it.name] = it.value
                }
            }
        }
    }

    private fun findByChecksum(cookieList: List<HttpCookie>, checksum: String) =
        cookieList.first {
            when {
                // A cookie matches when the Base64 text of the MD5 digest of its name's UTF-8
                // bytes equals the checksum value.
                checksum == it.name.toByteArray()
                    .run {
                        val crypt = MessageDigest.getInstance("MD5")
                        crypt.digest(this)
                    }
                    .run {
                        // Base64.DEFAULT appends a newline, which trim removes before the
                        // comparison.
                        Base64.encodeToString(this, Base64.DEFAULT)
                    }.trim() -> true
                else -> {
                    false
                }
            }
        }.let { it.name to it.value }

    fun anonymize(map: Map<String, String>): String {
        fun String.toAnonymize() = AppLog.anonymize(this)
        return map.entries.joinToString(";") {
            "${it.key}=${it.value.toAnonymize()}"
        }
    }
}
