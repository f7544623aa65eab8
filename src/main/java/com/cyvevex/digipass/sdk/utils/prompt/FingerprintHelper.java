package com.cyvevex.digipass.sdk.utils.prompt;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.cyvevex.digipass.sdk.utils.fingerprint.FingerprintAuth;
import com.cyvevex.digipass.sdk.utils.fingerprint.SamsungFingerprintAuth;
import com.cyvevex.digipass.sdk.utils.fingerprint.WorkerThread;

/**
 * Handles fingerprint authentication.
 */
public class FingerprintHelper {

    /** The controller of the last started authentication */
    private static WorkerThread impl;

    /** Whether the android fingerprint is supported */
    private static boolean supported;

    /**
     * Returns whether there is fingerprint authentication support.
     *
     * @param context the application context
     * @return whether there is fingerprint authentication support
     * @throws FingerprintException if an error occurs during the authentication support retrieval
     */
    public static boolean isSupported(Context context) throws FingerprintException {
        try {
            // The OS FingerprintManager is supported since Android 23
            if (Build.VERSION.SDK_INT >= 23) {
                // Below API 23 the flag keeps its last value, false unless set before, so only the
                // fallback is checked.
                supported = FingerprintAuth.isHardwareAvailable(context);
            }

            // Retrieve the fallback availability if the FingerprintManager is not available
            return supported || SamsungFingerprintAuth.isFeatureSupported(context);
        } catch (FingerprintException exception) {
            // Rethrown as is so its specific code is not replaced by -5200.
            throw exception;
        } catch (Exception exception) {
            // Any other failure, including from the fallback probe, is reported with code -5200.
            throw new FingerprintException(-5200, exception);
        } catch (Error error) {
            // Errors are wrapped too, so callers only have to handle FingerprintException.
            throw new FingerprintException(-5200, error);
        }
    }

    /**
     * Returns whether the used authentication system has a fingerprint enrolled.
     *
     * @param context the application context
     * @return whether the used authentication system has a fingerprint enrolled
     * @throws FingerprintException if an error occurs during the enrollment status retrieval
     */
    public static boolean hasEnrolledFingerprint(Context context) throws FingerprintException {
        try {
            // Check that the fingerprint is supported
            if (!isSupported(context)) {
                // Returning here also skips both enrollment queries when no system is available.
                return false;
            }

            // Check the enrollment status of the used system
            return supported
                    ? FingerprintAuth.hasEnrolledFingerprints(context)
                    : SamsungFingerprintAuth.hasRegisteredFingerprints(context);
        } catch (FingerprintException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new FingerprintException(-5200, exception);
        } catch (Error error) {
            throw new FingerprintException(-5200, error);
        }
    }

    /**
     * Triggers the fingerprint authentication UI.
     *
     * @param callback the user callback to finish the authentication
     * @param activity the activity that triggers the authentication
     * @throws FingerprintException if an error occurs during the authentication
     */
    public static void authenticate(FingerprintCallback callback, Activity activity) throws FingerprintException {
        try {
            // Launch the fingerprint authentication with the default UI
            checkPreconditions(callback, activity);

            // checkPreconditions has just refreshed the supported flag through isSupported, so the
            // controller choice matches the enrollment check.
            dispatch(supported ? FingerprintAuth.getInstance() : SamsungFingerprintAuth.getInstance(), callback, activity, null);
        } catch (FingerprintException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new FingerprintException(-5200, exception);
        } catch (Error error) {
            throw new FingerprintException(-5200, error);
        }
    }

    /**
     * Triggers the fingerprint authentication UI with a custom config.
     *
     * @param callback the user callback to finish the authentication
     * @param activity the activity that triggers the authentication
     * @param config   the UI config to apply on the fingerprint authentication default UI
     * @throws FingerprintException if an error occurs during the authentication
     */
    public static void authenticateWithConfig(FingerprintCallback callback, Activity activity, FingerprintConfig config) throws FingerprintException {
        try {
            // Launch the fingerprint authentication with default UI and config
            checkPreconditions(callback, activity);

            // Checked after the preconditions, so a null config reports -5204 only when those
            // pass.
            if (config == null) {
                throw new FingerprintException(-5204);
            }

            dispatch(supported ? FingerprintAuth.getInstance() : SamsungFingerprintAuth.getInstance(), callback, activity, config);
        } catch (FingerprintException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new FingerprintException(-5200, exception);
        } catch (Error error) {
            throw new FingerprintException(-5200, error);
        }
    }

    /**
     * Cancels a fingerprint session if it is currently in progress.
     */
    public static void cancel() {
        // Does nothing if no authentication was started or the last one is no longer listening.
        if (impl != null && impl.isListening()) {
            impl.cancel();
        }
    }

    /**
     * Dispatches the fingerprint authentication between the default and the custom config.
     *
     * @param controller the fingerprint controller to use
     * @param callback the user callback to finish the authentication
     * @param activity the activity that triggers the authentication
     * @param config the UI config to apply on the fingerprint authentication default UI, or null
     */
    private static void dispatch(WorkerThread controller, FingerprintCallback callback, Activity activity, FingerprintConfig config) {
        // Kept so that cancel and the next precondition check can see this session.
        impl = controller;

        if (config == null) {
            controller.authenticate(callback, activity);
        } else {
            controller.authenticate(callback, activity, config);
        }
    }

    /**
     * Checks that the preconditions to trigger the authentication are fulfilled
     * (variables non null, permission granted, fingerprint enrolled, no session in progress).
     *
     * @param callback the user callback to finish the authentication
     * @param activity the activity that triggers the authentication
     * @throws FingerprintException if an error occurs during the verification
     */
    private static void checkPreconditions(FingerprintCallback callback, Activity activity) throws FingerprintException {
        // Order matters: the activity is checked first because later steps read its application
        // context.
        if (activity == null) {
            throw new FingerprintException(-5205);
        }

        if (callback == null) {
            throw new FingerprintException(-5206);
        }

        // Starting from API Level 23, fingerprint authentication needs runtime permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.USE_FINGERPRINT)
                        != PackageManager.PERMISSION_GRANTED) {
            // Missing permission on API 23 and above is reported as -5208 before enrollment is
            // queried.
            throw new FingerprintException(-5208);
        }

        // This call also updates the supported flag that picks the controller afterwards.
        if (!hasEnrolledFingerprint(activity.getApplicationContext())) {
            throw new FingerprintException(-5207);
        }

        // Only one session at a time; starting another while one is listening fails with -5209.
        if (impl != null && impl.isListening()) {
            throw new FingerprintException(-5209);
        }
    }
}
