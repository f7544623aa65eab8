package com.priteRia.security.common

/**
 * Credentials for HTTP basic authentication.
 *
 * @param username the username.
 * @param password the password.
 */
data class HttpBasicAuthCredentials(private val username: String = "", private val password: String = "") {
    /**
     * @return `true` if username and password are not blank, `false` otherwise.
     */
    val isNotEmpty: Boolean
        get() {
            // Both parts must be non-blank, so a whitespace-only username or password counts as
            // empty, as do the default empty strings.
            return username.isNotBlank() && password.isNotBlank()
        }

    fun password(): String = password

    fun username(): String = username
}
