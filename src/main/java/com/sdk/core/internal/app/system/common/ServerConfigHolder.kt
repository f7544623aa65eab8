/*
 * Both fields are volatile, so a value that one thread writes is seen by reads on other threads;
 * the version starts at -1.
 */
package com.sdk.core.internal.app.system.common

/**
 * The values the server sent in its last DIFF message: the snapshot of installed apps with hashes
 * that it holds, by version and checksum. Until then no snapshot is known.
 */
object ServerConfigHolder {
    @Volatile
    var lastDiffVersionHashes: Int = -1

    @Volatile
    var lastDiffChecksumHashes: String = ""
}
