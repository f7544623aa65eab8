/*
 * Lets test code run beneath a frame of this class's main method; whatever the call throws passes
 * through unchanged.
 */
package de.robv.android.xposed;

import java.util.concurrent.Callable;

/** Puts an XposedBridge.main frame on the stack of the call it makes, as a hooked process has. */
public final class XposedBridge {
    public static <T> T main(Callable<T> call) throws Exception {
        return call.call();
    }
}
