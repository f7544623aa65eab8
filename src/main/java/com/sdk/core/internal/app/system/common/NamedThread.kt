/*
 * Runs a block on a thread named after its job type's enum name, for example APP_INFO_LOAD.
 */
package com.sdk.core.internal.app.system.common

/**
 * A thread named after the SDK job it runs.
 */
class NamedThread(type: Type, block: () -> Unit) : Thread(block, type.name) {

    enum class Type {
        APKS_HASHES_LOAD,
        HASHES_INVALIDATION,
        APP_INFO_LOAD
    }
}
