/*
 * Names the kinds of outgoing message; Heartbeat, Login, Screen and Transaction use their
 * constant's code string as the UpMessage type.
 */
package com.d.a.a.a.b.message;

public enum MessageType {
    UNKNOWN(""),
    HEARTBEAT("a2"),
    INIT("a3"),
    SCREEN("a4"),
    GOODBYE("a8"),
    LOGIN("a11"),
    TRANSACTION("a12");

    private final String obfuscation;

    private MessageType(String obfuscation) {
        this.obfuscation = obfuscation;
    }

    public final String getObfuscation() {
        return this.obfuscation;
    }
}
