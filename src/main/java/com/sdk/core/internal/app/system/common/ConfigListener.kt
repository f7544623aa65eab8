package com.sdk.core.internal.app.system.common

/**
 * The SDK's coordinator as the facade holds it; every call goes through [UploadManager], which the
 * coordinator also is.
 */
interface ConfigListener
