package com.cyvevex.digipass.sdk.utils.fingerprint;

import android.app.Activity;

import com.cyvevex.digipass.sdk.utils.prompt.FingerprintCallback;
import com.cyvevex.digipass.sdk.utils.prompt.FingerprintConfig;

/**
 * Interface for fingerprint authentication manager on each available vendors.
 * Used in {@link FingerprintDialog} for easy to show context.
 */
public interface WorkerThread {

	/**
	 * Trigger authentication on vendor.
	 *
	 * @param callback Callback for listening fingerprint result.
	 * @param activity Current activity which will display fingerprint.
	 */
	void authenticate(FingerprintCallback callback,
							  Activity activity);

	/**
	 * Trigger authentication on vendor.
	 *
	 * @param callback Callback for listening fingerprint result.
	 * @param activity Current activity which will display fingerprint.
	 * @param options  Options for customization.
	 */
	void authenticate(FingerprintCallback callback,
							  Activity activity,
							  FingerprintConfig options);

	/**
	 * Cancel the current fingerprint authentication request.
	 */
	void cancel();

	/**
	 * Callback when extra button clicked.
	 */
	void onExtraClick();

	/**
	 * Check currently listen for event or no. This method will be used in the {@link FingerprintDialog} to detect
	 * dismiss action occur by user or not.
	 *
	 * @return true if listening. false otherwise.
	 */
	boolean isListening();

	/**
	 * Handle dismiss the fingerprint dialog
	 */
	void dismissDialog();

}
