package com.cyvevex.digipass.sdk.utils.prompt;

/**
 * Callback for fingerprint authentication operations.
 */
public interface FingerprintCallback {

    /**
     * Called when fingerprint authentication is successful.
     */
    void onSuccess();

    /**
     * Called when an error occurs during fingerprint authentication.
     *
     * @param errorCode the error code
     * @param errorMessage the corresponding message
     */
    void onError(final int errorCode, final String errorMessage);

    /**
     * Called when the authentication is dismissed.
     */
    void onDismiss();

    /**
     * Called when the user cancels the fingerprint authentication.
     */
    void onCancel();

    /**
     * Called when help is available during fingerprint authentication.
     *
     * @param helpCode the help code
     * @param helpMessage the corresponding help message
     */
    void onHelp(final int helpCode, final String helpMessage);
}
