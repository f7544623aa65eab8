package com.cyvevex.digipass.sdk.utils.fingerprint;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import androidx.core.content.ContextCompat;

import com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils;
import com.cyvevex.digipass.sdk.utils.prompt.FingerprintCallback;
import com.cyvevex.digipass.sdk.utils.prompt.FingerprintConfig;
import com.cyvevex.digipass.sdk.utils.prompt.FingerprintException;

/**
 * Android system fingerprint manager
 */
public final class FingerprintAuth extends FingerprintManager.AuthenticationCallback implements WorkerThread {

	/**
	 * Lazily created singleton; getInstance has no locking, so it is meant to be called from one
	 * thread.
	 */
	private static FingerprintAuth instance = null;
	/**
	 * Shown by onAuthenticationFailed when no FingerprintConfig was given, since there is no
	 * description to use then.
	 */
	private static final String defaultFailMessage = CryptoUtils.decryptToString("2CA33C7D611338459142D1B913FF3760C2C5672284A3");

	/**
	 * Get the singleton instance.
	 */
	public static FingerprintAuth getInstance() {
		if (instance == null) {
			instance = new FingerprintAuth();
		}
		return instance;
	}

	// Data
	private Activity activity;
	private FingerprintCallback callback;

	// Dialog variables
	private CancellationSignal cancelSignal;
	private FingerprintDialog dialog;
	private FingerprintConfig options;

	// States
	private boolean cancelled = false;
	private boolean listening = false;
	private boolean extraClicked = false;

	private FingerprintAuth() {
	}

	/**
	 * Trigger authentication on vendor.
	 *
	 * @param callback Callback for listening fingerprint result.
	 * @param activity Current activity which will display fingerprint.
	 */
	@Override
	public void authenticate(FingerprintCallback callback, Activity activity) {
		authenticate(callback, activity, null);
	}

	/**
	 * Trigger authentication on vendor.
	 *
	 * @param callback Callback for listening fingerprint result.
	 * @param activity Current activity which will display fingerprint.
	 * @param options  Options for customization.
	 */
	@Override
	public void authenticate(FingerprintCallback callback, Activity activity, FingerprintConfig options) {
		// Reset before using
		reset();

		// Save variables
		this.activity = activity;
		this.callback = callback;

		// Create dialog if needed
		if (options != null) {
			// A dialog exists only when options are given; without options the caller gets
			// callbacks and no UI is shown.
			this.dialog = new FingerprintDialog(this, options);
			this.options = options;
		}

		// Start
		this.listening = true;
		this.cancelSignal = new CancellationSignal();

		FingerprintManager fingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
		// Passing no crypto object means the result only proves a finger matched, nothing is
		// unlocked; this object receives every result.
		fingerprintManager.authenticate(null, cancelSignal, 0, this, null);

		// Show dialog
		if (this.dialog != null) {
			// Shown after the scan starts, so the dialog's onResume sees isListening true and does
			// not dismiss itself at once.
			dialog.show(activity.getFragmentManager(), "fingerprintFragment");
		}
	}

	@Override
	public void cancel() {
		if (cancelSignal != null) {
			// Marks the following FINGERPRINT_ERROR_CANCELED as requested, so
			// onAuthenticationError reports onCancel instead of an error.
			cancelled = true;
			cancelSignal.cancel();
			cancelSignal = null;
		}
		// Runs even when no scan is active, so a dialog left open is still closed.
		dismissDialog();
		listening = false;
	}

	@Override
	public void onExtraClick() {
		extraClicked = true;
		dismissDialog();
		// The extra button counts as success; extraClicked keeps the cancel error raised by the
		// view teardown from also reporting onCancel.
		callback.onSuccess();
	}

	@Override
	public boolean isListening() {
		return listening;
	}

	/**
	 * Called in case of errors during scanning (can be terminal).
	 */
	@Override
	public void onAuthenticationError(int errorCode, CharSequence errString) {
		dismissDialog();
		listening = false;

		// Late errors can arrive after reset cleared the callback; those are dropped.
		if (callback == null) {
			return;
		}

		switch (errorCode) {
			case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE: // Deny access.
			case FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS: // Deny access.
				// Reports the error string from the platform; error codes not listed here send no
				// callback but still reset state.
				callback.onError(-5211, errString.toString());
				break;
			case FingerprintManager.FINGERPRINT_ERROR_TIMEOUT:
				callback.onError(-5215, errString.toString());
				break;
			case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
				// Requested cancel is reported unless the extra button was clicked
				if (cancelled) {
					if (!extraClicked) {
						callback.onCancel();
					}
				} else {
					// A cancel this class did not request, for example from the system, is treated
					// as a denial rather than a user cancel.
					callback.onError(-5211, errString.toString());
				}
				break;
			case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT: // Deny access.
				callback.onError(-5212, errString.toString());
				break;
		}

		// Reset internal
		reset();

	}

	/**
	 * Called when there is help information to show during scanning.
	 */
	@Override
	public void onAuthenticationHelp(int helpMessageId, CharSequence helpString) {
		if (dialog != null) {
			dialog.showMessage(helpString.toString());
		}
		// Unlike onAuthenticationError there is no null check, so this needs an active
		// authenticate call.
		callback.onHelp(-5213, helpString.toString());
	}

	/**
	 * Called when a fingerprint was read but not recognized.
	 */
	@Override
	public void onAuthenticationFailed() {
		String message;
		if (options == null) {
			message = defaultFailMessage;
		} else {
			// With options, the configured description replaces the default text on every failed
			// read.
			message = options.getDescription();
		}
		if (dialog != null) {
			dialog.showMessage(message);
		}
		callback.onHelp(-5214, message);
	}

	/**
	 * When fingerprint recognition has been successful.
	 */
	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
		dismissDialog();
		listening = false;
		// Success is reported through onDismiss; onSuccess is used only for the extra button.
		callback.onDismiss();

		// Reset internal
		reset();
	}

	@Override
	public void dismissDialog() {
		// Dismissing a fragment of a destroyed activity would throw, so the dialog is kept and
		// left for reset to clear.
		if (dialog != null && !activity.isDestroyed()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Clears per-request state but keeps cancelSignal, which cancel uses to tell whether a scan is
	 * active.
	 */
	private void reset() {
		listening = false;
		cancelled = false;
		extraClicked = false;
		dialog = null;
		options = null;
		callback = null;
		activity = null;
	}

	public static boolean isHardwareAvailable(Context context) throws FingerprintException {
		// Check if the required permission is available
		if (ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
			// Missing USE_FINGERPRINT permission is reported as an error, not as "no hardware".
			throw new FingerprintException(-5208);
		}

		try {
			FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
			if (fingerprintManager == null) {
				return false;
			} else {
				return fingerprintManager.isHardwareDetected();
			}
		} catch (Exception e) {
			// Any platform failure, including the cast, is wrapped with a generic code.
			throw new FingerprintException(-5200, e);
		}
	}

	public static boolean hasEnrolledFingerprints(Context context) throws FingerprintException {
		try {
			if (isHardwareAvailable(context)) {
				FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
				if (fingerprintManager == null) {
					return false;
				} else {
					return fingerprintManager.hasEnrolledFingerprints();
				}
			}
		} catch (FingerprintException configError) {
			// Rethrown as is so the permission code -5208 is not replaced by -5200.
			throw configError;
		} catch (Exception e) {
			throw new FingerprintException(-5200, e);
		}
		// Reached when no hardware is detected; enrollment is then reported as false.
		return false;
	}

}
