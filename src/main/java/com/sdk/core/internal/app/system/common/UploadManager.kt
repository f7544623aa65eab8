/*
 * Declares the calls a facade makes into the SDK. configure opens a session against url with
 * maxKbps, basic-auth credentials, a key file name, a logging flag, a trust manager and a callback
 * that receives a string map, and stop ends it; each rejects a call made in the wrong session
 * state. getClient returns the listener for input events, and the send methods pass user,
 * timestamp, heartbeat and transaction events.
 */
package com.sdk.core.internal.app.system.common

import android.content.Context
import com.priteRia.security.common.HttpBasicAuthCredentials
import com.priteRia.security.common.InputEventListener
import com.priteRia.security.common.TransactionParameters
import javax.net.ssl.TrustManager

/**
 * What the facade asks of the SDK: start and stop a session with the server, and the app's events.
 */
interface UploadManager {

    /** Starts a session; throws AlreadyActiveException while one runs. */
    fun configure(
        context: Context,
        url: String,
        maxKbps: Int,
        credentials: HttpBasicAuthCredentials,
        keyFilename: String,
        loggingEnabled: Boolean,
        trustManager: TrustManager,
        cookiesCallback: (Map<String, String>) -> Unit
    )

    /** Ends the session; throws NotActiveException when none runs. */
    fun stop()

    /** The listener that the app hands its input events to. */
    fun getClient(): InputEventListener

    /** Starts the accessibility and overlay checks. */
    fun startAccessibilityChecks()

    fun sendUserEvent(userName: String, success: Boolean)

    fun sendTimestamp(millis: Long)

    fun sendHeartbeat(id: String)

    fun sendEvent(params: TransactionParameters)
}
