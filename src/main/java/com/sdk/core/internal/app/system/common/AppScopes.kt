/*
 * Names the single coroutine context, the shared Default dispatcher, for the SDK's background
 * work.
 */
package com.sdk.core.internal.app.system.common

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * The coroutine context of the SDK's background work.
 */
object AppScopes {
    @JvmStatic
    val context: CoroutineContext = Dispatchers.Default
}
