package com.cyvevex.digipass.sdk.utils.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.samsung.android.sdk.pass.SpassInvalidStateException;
import com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils;
import com.cyvevex.digipass.sdk.utils.prompt.FingerprintCallback;
import com.cyvevex.digipass.sdk.utils.prompt.FingerprintConfig;
import com.cyvevex.digipass.sdk.utils.prompt.FingerprintException;

/**
 * Samsung fingerprint manager
 */
public final class SamsungFingerprintAuth implements SpassFingerprint.IdentifyListener, WorkerThread {

	private static SamsungFingerprintAuth instance = null;
	/**
	 * Fallback for status 16 when no FingerprintConfig was given.
	 */
	private static final String defaultFailMessage = CryptoUtils.decryptToString("2CA33C7D611338459142D1B913FF3760C2C5672284A3");

	/**
	 * Get the singleton instance.
	 */
	public static SamsungFingerprintAuth getInstance() {
		if (instance == null) {
			instance = new SamsungFingerprintAuth();
		}
		return instance;
	}

	// Classic Samsung device
	private SpassFingerprint fingerprint;
	/**
	 * Bound to the main looper so identify and dialog work always run on the UI thread whatever
	 * thread calls in.
	 */
	private Handler handler;
	private long startTime;

	// Dialog
	private Activity activity;
	private FingerprintDialog dialog;
	private FingerprintCallback callback;
	private FingerprintConfig options;

	// Synchronization
	private static Object lock = new Object();
	/**
	 * Static and shared by all instances; onFinished sets it and onCompleted waits on it, so
	 * onCompleted never restarts identify before the result is handled.
	 */
	private static boolean finished = false;

	// States
	private boolean listening = false;
	private boolean retryNeeded = false;
	private boolean extraClicked = false;

	private SamsungFingerprintAuth() {
		this.handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Trigger authentication on Samsung device.
	 *
	 * @param callback Callback for listening fingerprint result.
	 * @param activity Current activity which will display fingerprint.
	 * @param options  Options for customization.
	 */
	@Override
	public void authenticate(FingerprintCallback callback, Activity activity, FingerprintConfig options) {
		try {
			// Save variables
			this.callback = callback;
			this.activity = activity;

			// Create dialog if needed
			if (options != null) {
				this.dialog = new FingerprintDialog(this, options);
				this.options = options;
			}

			// Instantiate
			if (this.fingerprint == null) {
				// Created once and kept for later requests; it is tied to the first activity
				// passed in.
				this.fingerprint = new SpassFingerprint(activity);
			}

			// Need to retry?
			retryNeeded = false;

			// First start
			startIdentify();

			// Show dialog
			showDialog(activity, dialog);
		} catch (Exception e) {
			// Ignored
		}
	}

	private void showDialog(final Activity activity, final FingerprintDialog dialog) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Checks the field, not the captured dialog, so a dialog dismissed before this
				// posted task runs is not shown.
				if (SamsungFingerprintAuth.this.dialog != null && !activity.isDestroyed()) {
					SamsungFingerprintAuth.this.dialog.show(activity.getFragmentManager(), "fingerprintFragment");
				}
			}
		});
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
	 * Cancel the current fingerprint authentication request.
	 */
	@Override
	public void cancel() {
		try {
			if (listening) {
				listening = false;
				// Only cancels a running identify; a cancel while not listening still clears the
				// retry flag and the dialog.
				fingerprint.cancelIdentify();
			}
			retryNeeded = false;
			dismissDialog();
		} catch (Exception e) {
			// Nothing to do
		}
	}

	/**
	 * Callback when extra button clicked.
	 */
	@Override
	public void onExtraClick() {
		extraClicked = true;
		dismissDialog();
		callback.onSuccess();
	}

	/**
	 * Check currently listen for event or no. This method will be used in the {@link FingerprintDialog} to detect
	 * dismiss action occur by user or not.
	 *
	 * @return true if listening. false otherwise.
	 */
	@Override
	public boolean isListening() {
		return listening;
	}

	/**
	 * Invoked when identify is done. Waits until onFinished has run, then restarts identify if a retry is needed.
	 */
	@Override
	public void onCompleted() {
		// Wait for finished
		if (!finished) {
			synchronized (lock) {
				try {
					// Blocks this thread until onFinished notifies; the finished flag skips the
					// wait when the notify already happened.
					lock.wait();
				} catch (InterruptedException e) {
					// Nothing to do
				}
			}
		}
		finished = false;
		listening = false;
		if (retryNeeded) {
			// Restarts after a poor-quality or unrecognized read so the user can try again without
			// a new authenticate call.
			startIdentify();
			retryNeeded = false;
		}
	}

	/**
	 * Handles the finished status of the identify operation.
	 *
	 * @param status value returns the status of identify operation.
	 */
	@Override
	public void onFinished(int status) {
		try {
			switch (status) {
				case 7:
				case 51:
					dismissDialog();
					listening = false;
					callback.onError(-5211, null);
					reset();
					break;
				case 0:
				case 100:
					dismissDialog();
					listening = false;
					callback.onDismiss();
					reset();
					break;
				case 12: // Poor quality: show the guide and retry
					retryNeeded = true;
					listening = false;
					if (dialog != null) {
						dialog.showMessage(fingerprint.getGuideForPoorQuality());
					}
					callback.onHelp(-5213, fingerprint.getGuideForPoorQuality());
					break;
				case 16: // Not recognized: show the message and retry
					retryNeeded = true;
					listening = false;
					String message;
					if (options == null) {
						message = defaultFailMessage;
					} else {
						message = options.getDescription();
					}
					if (dialog != null) {
						dialog.showMessage(message);
					}
					callback.onHelp(-5214, message);
					break;
				case 4:
					dismissDialog();
					listening = false;
					// A status-4 end within 20000 ms of the start counts as a user cancel; from 20
					// s on it is reported as a timeout.
					if (System.currentTimeMillis() - startTime < 20000) { // 20 seconds
						callback.onCancel();
					} else {
						callback.onError(-5215, null);
					}
					reset();
					break;
				case 8:
				case 13:
					listening = false;
					// After the extra button, success was already reported, so the cancel that
					// follows is not reported again.
					if (!extraClicked) {
						dismissDialog();
						callback.onCancel();
					}
					reset();
					break;
			}
			// Notify the thread waiting in onCompleted
			finished = true;
			synchronized (lock) {
				lock.notify();
			}
		} catch (Exception e) {
			// Nothing to do
		}
	}

	@Override
	public void onReady() {
	}

	@Override
	public void onStarted() {
	}

	@Override
	public void dismissDialog() {
		if (dialog != null && !activity.isDestroyed()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	private void reset() {
		listening = false;
		extraClicked = false;
		retryNeeded = false;
		dialog = null;
		options = null;
		callback = null;
		activity = null;
	}

	private void startIdentify() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Set before startIdentify so a dialog resuming meanwhile sees an active scan;
					// startTime marks the start of the 20 s window in status 4.
					listening = true;
					fingerprint.startIdentify(SamsungFingerprintAuth.this);
					startTime = System.currentTimeMillis();
				} catch (SpassInvalidStateException exception) {
					// Only exception type 1 is reported, as a lockout error; other types leave the
					// state as it is.
					if (exception.getType() == 1) {
						// Deny access
						listening = false;
						callback.onError(-5212, exception.getMessage());
						dismissDialog();
						reset();
					}
				} catch (IllegalStateException e) {
					// State not correct (already run or anything else).
					dismissDialog();
					// No callback is made in this case, so the caller gets no result for this
					// request.
					reset();
				}
			}
		});
	}

	public static boolean isFeatureSupported(Context context) throws FingerprintException {
		boolean isFeatureEnabled = false;
		try {
			Spass spass = new Spass();
			spass.initialize(context);
			isFeatureEnabled = spass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT);
		} catch (UnsupportedOperationException | SsdkUnsupportedException e) {
			// Samsung Pass not available: swallow
		} catch (SecurityException e) {
			throw new FingerprintException(-5208, e);
		} catch (Exception e) {
			throw new FingerprintException(-5200, e);
		}
		return isFeatureEnabled;
	}

	public static boolean hasRegisteredFingerprints(Context context) throws FingerprintException {
		try {
			if (isFeatureSupported(context)) {
				SpassFingerprint spassFingerprint = new SpassFingerprint(context);
				return spassFingerprint.hasRegisteredFinger();
			}
			return false;
		} catch (Exception e) {
			// Any failure, including -5208 from isFeatureSupported, is rethrown here with code
			// -5200.
			throw new FingerprintException(-5200, e);
		}
	}

}
