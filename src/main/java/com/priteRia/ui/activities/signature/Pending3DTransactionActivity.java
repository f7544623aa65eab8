/*
 * onCreate asks the sign presenter for the payment named by the extra, and onConfirmSuccess fills
 * in amount and merchant and enables the confirm button. Confirming swaps in a fingerprint or PIN
 * fragment. The fingerprint path ends in onNext, which replays the stored PIN, so both paths reach
 * onMessage. onMessage computes a one-time code and posts it together with the message id. The
 * server's answer or the error lands in showResult as a SignatureSuccessFragment. The
 * transactionId and tokenSerial read in onCreate are reused by that later send.
 */
package com.priteRia.ui.activities.signature;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.priteRia.R;
import com.priteRia.listeners.MessageListener;
import com.priteRia.listeners.StepListener;
import com.priteRia.rest.presenters.George3DSignPresenter;
import com.priteRia.rest.response.CardPayment;
import com.priteRia.rest.response.UserMessageResponse;
import com.priteRia.security2.DeviceSecurityChecker;
import com.priteRia.security2.PreferenceKeys;
import com.priteRia.ui.activities.auth.FingerprintFragment;
import com.priteRia.ui.activities.auth.PinFragment;
import com.priteRia.ui.base.BaseActivity;
import com.priteRia.utils.ClientIdentifiers;
import com.priteRia.utils.DialogFactory;
import com.priteRia.utils.OtpGeneratorTask;
import com.cyvevex.digipass.sdk.error.PairError;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one card payment waiting for confirmation, the one whose message id comes in the
 * EXTRA_TRANSACTION_ID extra (from the list or from a push message). The user confirms it with the
 * PIN or the fingerprint; a code of the token goes to the server (authResult) and its answer shows
 * on SignatureSuccessFragment in "pending" mode.
 */
public class Pending3DTransactionActivity extends BaseActivity implements George3DSignPresenter.SignStatusListener,
        George3DSignPresenter.SignFlowMarker, George3DSignPresenter.SignResultListener, MessageListener, StepListener {

    public static final String EXTRA_TRANSACTION_ID = "transaction_id";

    /**
     * Passed as the first argument to every ClientIdentifiers.buildClientIdWithPrefix call here.
     */
    private final int errorType = 7;

    private TextView amountText;
    private TextView merchantText;
    private View confirmButton;
    private String transactionId;
    /**
     * Read once in onCreate and reused by sendSign, so loading and signing name the same token.
     */
    private String tokenSerial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_transaction);
        amountText = findViewById(R.id.pending_transaction_amount);
        merchantText = findViewById(R.id.pending_transaction_merchant);
        confirmButton = findViewById(R.id.pending_transaction_confirm);
        confirmButton.setOnClickListener(v -> onConfirm());
        setToolbarTitle(getString(R.string.pending_transactions_title));

        transactionId = getIntent().getStringExtra(EXTRA_TRANSACTION_ID);
        // With no session manager or no id nothing is requested, and the amount and merchant
        // fields stay empty.
        if (sessionManager != null && transactionId != null) {
            try {
                tokenSerial = sessionManager.getSdk().getString(PreferenceKeys.tokenSerialKey);
                new George3DSignPresenter(getApplicationContext(), this, this).confirmSign(tokenSerial, transactionId);
            } catch (Exception e) {
                // Any failure while reading the serial or starting the request shows the generic
                // network error.
                onConfirmError(getString(R.string.internet_error_generic));
            }
        }
    }

    @Override
    public void onConfirmSuccess(CardPayment payment) {
        // A successful call that carries no payment is treated like a failed one.
        if (payment == null) {
            onConfirmError(getString(R.string.internet_error_generic));
            return;
        }
        // Example: amount 12.50 with currency EUR shows as "12.50 EUR".
        amountText.setText(payment.getAmount() + " " + payment.getCurrency());
        merchantText.setText(payment.getMerchant());
        confirmButton.setEnabled(true);
    }

    @Override
    public void onConfirmError(String error) {
        DialogFactory.createAlert(errorTitle, error, this, errorOkLabel, isFinishing());
    }

    /**
     * The fingerprint screen when biometrics are in use and still available, the PIN screen
     * otherwise.
     */
    private void onConfirm() {
        boolean fingerprintEnabled = false;
        try {
            // Boolean.valueOf is true only for the text "true" in any letter case, and a missing
            // value gives false. A device that is no longer secured also falls back to the PIN.
            fingerprintEnabled = Boolean.valueOf(sessionManager.getSdk().getString(PreferenceKeys.biometricUsedKey))
                    && DeviceSecurityChecker.isDeviceSecure(this);
        } catch (Exception ignored) {
            // no stored flag: the PIN is asked
        }
        Fragment fragment = fingerprintEnabled ? new FingerprintFragment() : new PinFragment();
        Bundle args = new Bundle();
        if (fingerprintEnabled) {
            args.putString("KEY_STATE", FingerprintFragment.FragmentState.SIGN_CONFIRMATION.toString());
        } else {
            args.putString("pin_state", PinFragment.PinMode.SIGN_CONFIRMATION.toString());
        }
        fragment.setArguments(args);
        // The details block is hidden so that only the authentication fragment shows.
        findViewById(R.id.pending_transaction_details).setVisibility(View.GONE);
        replaceFragment(fragment);
    }

    /**
     * An accepted PIN: the token's code confirms the payment with the server.
     */
    @Override
    public void onMessage(String pin) {
        try {
            OtpGeneratorTask otpGenerator = new OtpGeneratorTask();
            otpGenerator.calculate(pin);
            PairError result = otpGenerator.getResult();
            // A non-zero code from the generator stops here and shows that code with the prefix;
            // nothing is sent.
            if (result.getCode() != 0) {
                DialogFactory.createAlert("", ClientIdentifiers.buildClientIdWithPrefix(errorType, result.getCode(), errorPrefixMessage), this, popupOkLabel, isFinishing());
                return;
            }
            // The generator's data is stored before the request is made, so it stays stored even
            // when the server later rejects the code.
            sessionManager.storeSeed(result.getData(), true);
            Map<String, String> values = new HashMap<>();
            values.put("msgId", transactionId);
            values.put("otp", result.getFirst());
            // Both values come from this activity's state: the message id from the intent and the
            // serial from onCreate.
            new George3DSignPresenter(getApplicationContext(), this).sendSign(tokenSerial, values);
        } catch (Exception e) {
            // Any exception on this path, including a null result, ends in the same alert with
            // code 9013.
            DialogFactory.createAlert("", ClientIdentifiers.buildClientIdWithPrefix(errorType, 9013, errorPrefixMessage), this, popupOkLabel, isFinishing());
        }
    }

    /**
     * The fingerprint was accepted: the PIN kept for biometrics confirms the payment.
     */
    @Override
    public void onNext() {
        try {
            // A failed read of the stored PIN shows code 9009 and sends nothing.
            onMessage(configManager.getSdk().getString(PreferenceKeys.pinKey));
        } catch (Exception e) {
            DialogFactory.createAlert(errorTitle, ClientIdentifiers.buildClientIdWithPrefix(errorType, 9009, errorPrefixMessage), this, errorOkLabel, isFinishing());
        }
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void onRetry() {
        // Retry always falls back to the PIN screen, whichever method was used before.
        Fragment fragment = new PinFragment();
        Bundle args = new Bundle();
        args.putString("pin_state", PinFragment.PinMode.SIGN_CONFIRMATION.toString());
        fragment.setArguments(args);
        replaceFragment(fragment);
    }

    @Override
    public void onSignSuccess(UserMessageResponse response) {
        // A null response gives both a null status and a null message.
        showResult(response == null ? null : response.getStatus(), response == null ? null : response.getUserMessage());
    }

    @Override
    public void onSignError(String error) {
        showResult(null, error);
    }

    private void showResult(String status, String message) {
        SignatureSuccessFragment result = new SignatureSuccessFragment();
        result.setMode("pending");
        // String.valueOf turns a null status into the text "null", which is what onSignError
        // always passes on.
        result.setStatus(String.valueOf(status));
        result.setMessage(message);
        replaceFragment(result);
    }
}
