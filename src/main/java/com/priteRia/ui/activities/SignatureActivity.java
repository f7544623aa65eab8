/*
 * Runs a payment-signing flow inside one activity. onCreate reads an AuthRequest from the intent
 * extras and branches three ways: a TOUCH24_SIGN request goes straight to a confirmation fragment,
 * a GEORGE_SIGN request is first checked through TanPresenter, and no request at all opens a
 * transfer form. Confirming swaps in a fingerprint or PIN fragment, and the PIN then reaches
 * computeSignature, which produces either a plain OTP or a code over the two values from
 * getSignParams. That code is opened through a VIEW intent, shown in an OTP fragment or submitted
 * through the presenter, whose TanListener callbacks end the flow. currentStep and previousStep
 * track which screen is visible so that onBackPressed can pop back to the form.
 */
package com.priteRia.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.priteRia.R;
import com.priteRia.listeners.ActionHandler;
import com.priteRia.listeners.ClickListener;
import com.priteRia.listeners.MessageListener;
import com.priteRia.listeners.StepListener;
import com.priteRia.listeners.ValueListener;
import com.priteRia.model.AuthRequest;
import com.priteRia.model.PaymentRequest;
import com.priteRia.model.SignRequest;
import com.priteRia.rest.presenters.TanPresenter;
import com.priteRia.rest.response.PaymentDetailsResponse;
import com.priteRia.security2.DeviceSecurityChecker;
import com.priteRia.security2.PreferenceKeys;
import com.priteRia.ui.activities.auth.FingerprintFragment;
import com.priteRia.ui.activities.auth.PinFragment;
import com.priteRia.ui.activities.loginCode.OTPFragment;
import com.priteRia.ui.activities.signature.DataConfirmationFragment;
import com.priteRia.ui.activities.signature.SignatureSuccessFragment;
import com.priteRia.ui.activities.signature.TransferFormFragment;
import com.priteRia.ui.base.BaseActivity;
import com.priteRia.utils.ClientIdentifiers;
import com.priteRia.utils.DialogFactory;
import com.priteRia.utils.OtpCalculator;
import com.priteRia.utils.OtpGeneratorTask;
import com.cyvevex.digipass.sdk.error.PairError;
import com.cyvevex.digipass.sdk.utils.error.StorageException;

/**
 * Hosted fragments and TanPresenter call back through the implemented listener interfaces. One
 * request is held at a time, in touch24Data or georgeSignData, and most branches test which of the
 * two is non-null.
 */
public class SignatureActivity extends BaseActivity implements ActionHandler, ClickListener, StepListener, MessageListener, ValueListener, TanPresenter.TanListener {
    /**
     * FINGERPRINT_CONFIRMATION is set for both the fingerprint screen and the PIN screen (see
     * onConfirm).
     */
    public enum SignatureStep {
        DATA_CONFIRMATION,
        DATA_ENTRY,
        FINGERPRINT_CONFIRMATION,
        OTP
    }

    /**
     * Key under which the AuthRequest travels, both as an intent extra and as a fragment argument.
     */
    public static String TRANSACTION_DATA_KEY = "transaction_data";
    public static String DTF1_KEY = "dtf1";
    public static String DTF2_KEY = "dtf2";

    @BindView(R.id.preloaderRL)
    RelativeLayout preloaderRL;

    @BindString(R.string.screen_label_signature)
    String screenTitle;

    @BindString(R.string.touch24_scheme)
    String touch24Scheme;

    @BindString(R.string.george_transaction_id_not_valid)
    String georgeTransactionIdNotValid;

    @BindString(R.string.george_transaction_otp_not_valid)
    String georgeTransactionOtpNotValid;

    @BindString(R.string.george_sign_auth_method_locked)
    String authMethodLocked;

    @BindString(R.string.george_invalid_username_or_alias)
    String invalidUsernameOrAlias;

    @BindString(R.string.george_sign_under_age)
    String signUnderAge;

    @BindString(R.string.george_sign_auth_method_locked)
    String signAuthMethodLocked;

    /**
     * Passed as the first argument to every ClientIdentifiers.buildClientIdWithPrefix call in this
     * class.
     */
    private int errorType = 6;
    private TanPresenter signPresenter;
    /**
     * Decides fingerprint versus PIN in onConfirm. It stays false if the stored preference cannot
     * be read.
     */
    private Boolean fingerprintEnabled = false;
    /**
     * previousStep is set only when a screen is placed on top of another one. onBackPressed pops
     * back only when previousStep holds DATA_ENTRY.
     */
    private SignatureActivity.SignatureStep currentStep;
    private SignatureActivity.SignatureStep previousStep;
    private PaymentRequest touch24Data;
    private SignRequest georgeSignData;
    private AuthRequest transactionData;
    private String username;
    private String alias;
    private AlertDialog alertDialog;
    /**
     * Holds the payment-details type from onTanOpen. It stays null in the TOUCH24 and manual flows
     * and is handed to the confirmation and success fragments.
     */
    private String signatureId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        ButterKnife.bind(this);

        // FLAG_SECURE blocks screenshots and blanks the recent-apps preview for every screen this
        // activity hosts.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // A restored instance does not rebuild the flow, because this class saves none of its
        // request fields. It opens WelcomeActivity and finishes instead.
        if (savedInstanceState != null) {
            openWelcome();
        } else {
            /** Disable fingerprint if it is enabled but no longer available on the device. */
            try {
                // Boolean.valueOf yields true only for the text "true" in any case, so a null or
                // any other stored value leaves fingerprint off.
                fingerprintEnabled = Boolean.valueOf(sessionManager.getSdk().getString(PreferenceKeys.biometricUsedKey));
                Boolean biometricAvailable = DeviceSecurityChecker.isDeviceSecure(this);
                if (fingerprintEnabled && !biometricAvailable) {
                    // The stored flag is set to false as well, so the PIN screen is used from here
                    // on.
                    sessionManager.setDeviceFlag(biometricAvailable);
                    fingerprintEnabled = biometricAvailable;
                }
            } catch (StorageException e) {
                // If getString throws, the assignment never happens and fingerprintEnabled keeps
                // its false default; only an alert is shown and the flow continues.
                DialogFactory.createAlert(errorTitle, ClientIdentifiers.buildClientIdWithPrefix(errorType, e.getCode(), errorPrefixMessage), this, errorOkLabel, isFinishing());
            }

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey(TRANSACTION_DATA_KEY)) {
                    this.transactionData = extras.getParcelable(TRANSACTION_DATA_KEY);
                }
            }

            // The casts rely on the login type matching the concrete class. GEORGE_SIGN shows the
            // preloader until a TanListener callback hides it or raises an alert.
            if (this.transactionData != null) {
                if (transactionData.getLoginType() == AuthRequest.LoginType.TOUCH24_SIGN) {
                    this.touch24Data = (PaymentRequest) transactionData;
                    showDataConfirmation();
                } else if (transactionData.getLoginType() == AuthRequest.LoginType.GEORGE_SIGN) {
                    this.georgeSignData = (SignRequest) transactionData;
                    signPresenter = new TanPresenter(this, this);
                    signPresenter.checkStatus(georgeSignData.getLoginUniqueRequestCode());
                    preloaderRL.setVisibility(View.VISIBLE);
                }
            } else {
                // The user types the data into the form, and onValue receives it.
                showTransferForm();
            }

            setToolbarTitle(screenTitle);
        }
    }

    /**
     * The form is the base screen; confirmation is later stacked on top of it through onValue.
     */
    public void showTransferForm() {
        TransferFormFragment transferFormFragment = new TransferFormFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.container, transferFormFragment).commit();
        currentStep = SignatureStep.DATA_ENTRY;
    }

    /**
     * QR-origin requests stay in the app and show the success fragment. Any other origin is sent
     * to the return URI with "?state=" plus the state appended by plain string concatenation.
     */
    @Override
    public void onTanDone() {
        if (georgeSignData.getOrigin() == SignRequest.ReturnOrigin.QR) {
            preloaderRL.setVisibility(View.GONE);
            SignatureSuccessFragment signatureSuccessFragment = new SignatureSuccessFragment();
            signatureSuccessFragment.setMode(signatureId);
            replaceFragment(signatureSuccessFragment);
        } else {
            Uri uri = Uri.parse(georgeSignData.getReturnUri().concat("?state=" + georgeSignData.getState()));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The intent is started only if some activity resolves it, but finishAffinity runs
            // either way and closes this task's activities.
            boolean hasTouch24 = getPackageManager().queryIntentActivities(intent, 0).size() > 0;

            if (hasTouch24) {
                startActivity(intent);
            }
            finishAffinity();
        }
    }

    @Override
    public void onTanNotDone() {
        // This activity is the alert's listener, so pressing OK reaches onAlertClosed, which finishes
        // the flow.
        alertDialog = DialogFactory.createAlertWithDismiss("", georgeTransactionOtpNotValid, this, errorOkLabel, isFinishing(), this);
    }

    /**
     * An open request stores the returned details on georgeSignData, keeps their type for later
     * fragments and then shows the confirmation screen.
     */
    @Override
    public void onTanOpen(PaymentDetailsResponse paymentDetails) {
        preloaderRL.setVisibility(View.GONE);
        georgeSignData.setRestResult(paymentDetails);
        signatureId = georgeSignData.getRestResult().getPaymentDetails().getType();
        showDataConfirmation();
    }

    @Override
    public void onTanRejected() {
        alertDialog = DialogFactory.createAlertWithDismiss("", georgeTransactionIdNotValid, this, errorOkLabel, isFinishing(), this);
    }

    /**
     * Four codes get their own messages, and 9024 is also formatted into the message. Any other
     * code becomes a client id. Each alert passes this activity as its listener, so dismissing it
     * finishes the flow through onAlertClosed.
     */
    @Override
    public void onTanError(int code) {
        if (code == 9024) {
            alertDialog = DialogFactory.createAlertWithDismiss("", String.format(authMethodLocked, String.valueOf(code)), this, errorOkLabel, isFinishing(), this);
        } else if (code == 9023) {
            alertDialog = DialogFactory.createAlertWithDismiss("", invalidUsernameOrAlias, this, errorOkLabel, isFinishing(), this);
        } else if (code == 9030) {
            alertDialog = DialogFactory.createAlertWithDismiss("", signUnderAge, this, errorOkLabel, isFinishing(), this);
        } else if (code == 9019) {
            alertDialog = DialogFactory.createAlertWithDismiss("", signAuthMethodLocked, this, errorOkLabel, isFinishing(), this);
        } else {
            alertDialog = DialogFactory.createAlertWithDismiss("", ClientIdentifiers.buildClientIdWithPrefix(errorType, code, errorPrefixMessage), this, errorOkLabel, isFinishing(), this);
        }
    }

    /**
     * Adds confirmation only when a request is loaded, passing transactionData, which onCreate set
     * to the same object. setSource is called after commit, but commit is scheduled, so the source
     * is set before the fragment runs.
     */
    public void showDataConfirmation() {
        Fragment dataConfirmationFragment = new DataConfirmationFragment();
        if (touch24Data != null || georgeSignData != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(TRANSACTION_DATA_KEY, transactionData);
            dataConfirmationFragment.setArguments(bundle);
            currentStep = SignatureStep.DATA_CONFIRMATION;
            getSupportFragmentManager().beginTransaction().add(R.id.container, dataConfirmationFragment).commit();
        }
        ((DataConfirmationFragment) dataConfirmationFragment).setSource(signatureId);
    }

    /**
     * Called by the transfer form with the typed username and alias. It builds a MANUAL
     * PaymentRequest; transactionData is left untouched, so later code reads touch24Data.
     * previousStep becomes DATA_ENTRY, so back pops this confirmation off the form.
     */
    @Override
    public void onValue(String username, String alias) {
        Fragment dataConfirmationFragment = new DataConfirmationFragment();
        Bundle bundle = new Bundle();
        this.username = username;
        this.alias = alias;
        ((DataConfirmationFragment)dataConfirmationFragment).setSource(signatureId);
        this.touch24Data = new PaymentRequest(username, alias, PaymentRequest.PaymentOrigin.MANUAL);
        bundle.putParcelable(TRANSACTION_DATA_KEY, touch24Data);
        dataConfirmationFragment.setArguments(bundle);

        addFragment(dataConfirmationFragment, "dataConfirmation");
        previousStep = currentStep;
        currentStep = SignatureStep.DATA_CONFIRMATION;
    }

    /**
     * The PIN mode from pinState is passed as the enum name under "pin_state".
     */
    private Fragment createPinFragment() {
        Fragment pinFragment = new PinFragment();
        Bundle bun = new Bundle();
        bun.putString("pin_state", pinState().toString());
        pinFragment.setArguments(bun);
        return pinFragment;
    }

    /**
     * previousStep becomes DATA_CONFIRMATION rather than DATA_ENTRY. Back from the fingerprint or
     * PIN screen therefore finishes the activity instead of popping.
     */
    @Override
    public void onConfirm() {
        Fragment fragment;
        if (fingerprintEnabled) {
            fragment = new FingerprintFragment();
            Bundle bun = new Bundle();
            bun.putString("KEY_STATE", fingerprintState().toString());
            fragment.setArguments(bun);
        } else {
            fragment = createPinFragment();
        }
        replaceFragment(fragment);
        previousStep = currentStep;
        currentStep = SignatureStep.FINGERPRINT_CONFIRMATION;
    }

    /**
     * Only GEORGE_SIGN requests are reported, with "REJECTED" sent where a code would go. For the
     * other flows this does nothing.
     */
    @Override
    public void onReject() {
        if (georgeSignData != null) {
            String signType = georgeSignData.getRestResult().getPaymentDetails().getDisplay().getPutUrl();
            signPresenter.submitTanWithId(georgeSignData.getRestResult().getPaymentDetails().getSignId(), "REJECTED", signType);
        }
    }

    /**
     * onNext passes null, in which case the PIN stored under pinKey is read and used instead.
     * onMessage passes the typed PIN.
     */
    public void submitAuth(String pin) {
        if (pin != null) {
            computeSignature(pin);
        } else {
            try {
                String pin_code = configManager.getSdk().getString(PreferenceKeys.pinKey);
                computeSignature(pin_code);
            } catch (StorageException e) {
                DialogFactory.createAlert(errorTitle, ClientIdentifiers.buildClientIdWithPrefix(errorType, e.getCode(), errorPrefixMessage), this, errorOkLabel, isFinishing());
            }
        }
    }

    @Override
    public void onMessage(String pin) {
        submitAuth(pin);
    }

    @Override
    public void onNext() {
        submitAuth(null);
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    /**
     * Replaces the current screen with a new PIN screen. currentStep is left unchanged.
     */
    @Override
    public void onRetry() {
        Fragment pinFragment = createPinFragment();
        replaceFragment(pinFragment);
    }

    /**
     * Handles the signature calculation from signature transaction data
     */
    public void computeSignature(String pin) {
        // A GEORGE_SIGN request whose type is "Transaction" falls through to the second branch,
        // like TOUCH24 and manual data. A null signType also takes the second branch.
        String[] signParams = getSignParams();
        String signType = null;

        try {
            if (georgeSignData != null) {
                signType = georgeSignData.getRestResult().getPaymentDetails().getType();
            }

            // George requests whose payment type is not "Transaction" get a plain OTP sent with
            // submitTanWithId. Touch24, manual and "Transaction" requests get a signature over amount
            // and last digits.
            if (signType != null && !signType.equals("Transaction")) {
                OtpGeneratorTask otpCalculator = new OtpGeneratorTask();
                otpCalculator.calculate(pin);
                PairError pairError = otpCalculator.getResult();
                // A zero from getCode() is the only success path; any other value is shown as a client
                // id.
                if (pairError.getCode() == 0) {
                    // Only a zero code stores the returned data through storeSeed, before the code
                    // is sent or used.
                    sessionManager.storeSeed(pairError.getData(), true);
                    preloaderRL.setVisibility(View.VISIBLE);
                    signPresenter.submitTanWithId(georgeSignData.getRestResult().getPaymentDetails().getSignId(), pairError.getFirst(), georgeSignData.getRestResult().getPaymentDetails().getDisplay().getPutUrl());
                } else {
                    DialogFactory.createAlert("", ClientIdentifiers.buildClientIdWithPrefix(errorType, pairError.getCode(), errorPrefixMessage), this, popupOkLabel, isFinishing());
                }
            } else {
                OtpCalculator otpCalculator = new OtpCalculator();
                otpCalculator.calculate(pin, signParams);
                PairError pairError = otpCalculator.getResult();
                if (pairError.getCode() == 0) {
                    sessionManager.storeSeed(pairError.getData(), true);
                    onSignatureGenerated(pairError.getFirst());
                } else {
                    DialogFactory.createAlert("", ClientIdentifiers.buildClientIdWithPrefix(errorType, pairError.getCode(), errorPrefixMessage), this, popupOkLabel, isFinishing());
                }
            }
        } catch (StorageException e) {
            DialogFactory.createAlert("", ClientIdentifiers.buildClientIdWithPrefix(errorType, e.getCode(), errorPrefixMessage), this, popupOkLabel, isFinishing());
        } catch (Exception e) {
            // Any other exception, such as a null somewhere in the payment-details chain, is
            // reported with the fixed code 9013.
            DialogFactory.createAlert("", ClientIdentifiers.buildClientIdWithPrefix(errorType, 9013, errorPrefixMessage), this, popupOkLabel, isFinishing());
        }
    }

    /**
     * Handles the generated signature for Touch24, manual and George transactions
     */
    public void onSignatureGenerated(String signature) {
        // Clearing previousStep means back from here finishes the activity instead of popping to
        // the form.
        previousStep = null;
        if (touch24Data != null) {
            if (touch24Data.getOrigin() == PaymentRequest.PaymentOrigin.TOUCH24) {
                // touch24Scheme is formatted with "sign" and the signature. This activity finishes
                // only if some app handles the resulting URI; otherwise it stays on the current
                // screen.
                Uri uri = Uri.parse(String.format(touch24Scheme, "sign", signature));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                boolean hasTouch24 = getPackageManager().queryIntentActivities(intent, 0).size() > 0;

                if (hasTouch24) {
                    startActivity(intent);
                    finish();
                }
            }
            else {
                // For MANUAL and any other non-TOUCH24 origin, the code is shown to the user
                // rather than sent.
                showOtpFragment(signature);
            }
        } else if (georgeSignData != null) {
            // A GEORGE_SIGN request submits the signature, and the preloader stays up until a
            // TanListener callback arrives.
            preloaderRL.setVisibility(View.VISIBLE);
            String signType = georgeSignData.getRestResult().getPaymentDetails().getDisplay().getPutUrl();
            signPresenter.submitTanWithId(georgeSignData.getRestResult().getPaymentDetails().getSignId(), signature, signType);
        }
    }

    /**
     * Shows the code in SIGNATURE mode. Back from the OTP step finishes the activity.
     */
    private void showOtpFragment(String signature) {
        Fragment otpFragment = new OTPFragment();
        Bundle bundle = new Bundle();
        bundle.putString("otp_state", OTPFragment.OtpState.SIGNATURE.toString());
        bundle.putString("otp_code", signature);
        otpFragment.setArguments(bundle);
        replaceFragment(otpFragment);
        currentStep = SignatureStep.OTP;
    }

    /**
     * Only previousStep DATA_ENTRY pops the back stack, for example after onValue. Otherwise every
     * SignatureStep value and null lead to finish. The slide animation runs in both cases.
     */
    @Override
    public void onBackPressed() {
        if (previousStep == SignatureStep.DATA_ENTRY) {
            getSupportFragmentManager().popBackStack();
            currentStep = SignatureStep.DATA_ENTRY;
            previousStep = null;
        } else if (currentStep == null || currentStep.equals(SignatureStep.FINGERPRINT_CONFIRMATION) ||
                currentStep.equals(SignatureStep.DATA_ENTRY) ||
                currentStep.equals(SignatureStep.OTP) ||
                currentStep.equals(SignatureStep.DATA_CONFIRMATION)) {

            finish();
        }
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Only the TanListener alerts pass this activity as listener and are stored in alertDialog;
     * the createAlert calls store nothing.
     */
    @Override
    public void onAlertClosed() {
        alertDialog.dismiss();
        alertDialog = null;
        finish();
    }

    /**
     * Hide the keyboard if the user clicks out of an EditText
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a press starting outside the focused EditText's on-screen rectangle clears focus
        // and hides the keyboard. Every event still goes to super, so the touch reaches its target
        // view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    try {
                        // Any exception from the input method manager is swallowed; focus has
                        // already been cleared.
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } catch (Exception e) {

                    }
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * TOUCH24 and manual data supply amount and last digits, while GEORGE_SIGN supplies the two
     * compute fields. Both slots stay null otherwise, for example a GEORGE_SIGN request without
     * compute data.
     */
    public String[] getSignParams() {
        String[] signParams = new String[2];
        signParams[0] = null;
        signParams[1] = null;

        if (touch24Data != null) {
            signParams[0] = touch24Data.getAmount();
            signParams[1] = touch24Data.getLastDigits();
        }
        else if (georgeSignData != null && georgeSignData.getRestResult().getPaymentDetails().getCompute() != null) {
            signParams[0] = georgeSignData.getRestResult().getPaymentDetails().getCompute().getFirstField();
            signParams[1] = georgeSignData.getRestResult().getPaymentDetails().getCompute().getSecondField();
        }

        return signParams;
    }

    /**
     * Builds the state that Fingerprint Fragment is waiting for.
     *
     * @return <code>SIGN_CONFIRMATION</code> for manual, Touch24 and George transactions,
     * <code>QR_CONFIRMATION</code> for other origins, <code>LOGIN_CONFIRMATION</code> without a transaction.
     */
    private FingerprintFragment.FragmentState fingerprintState() {
        if (touch24Data != null) {
            if (touch24Data.getOrigin() == PaymentRequest.PaymentOrigin.MANUAL || touch24Data.getOrigin() == PaymentRequest.PaymentOrigin.TOUCH24) {
                return FingerprintFragment.FragmentState.SIGN_CONFIRMATION;
            } else {
                return FingerprintFragment.FragmentState.QR_CONFIRMATION;
            }
        }
        else if (georgeSignData != null) {
            // Only the GEORGE origin counts as sign confirmation; QR and any other origin get
            // QR_CONFIRMATION.
            if (georgeSignData.getOrigin() == SignRequest.ReturnOrigin.GEORGE) {
                return FingerprintFragment.FragmentState.SIGN_CONFIRMATION;
            } else {
                return FingerprintFragment.FragmentState.QR_CONFIRMATION;
            }
        } else {
            return FingerprintFragment.FragmentState.LOGIN_CONFIRMATION;
        }
    }

    /**
     * Builds the state that PinFragment is waiting for.
     *
     * @return <code>QR_CONFIRMATION</code> for transactions of other origins than manual, Touch24 or George,
     * <code>SIGN_CONFIRMATION</code> otherwise.
     */
    private PinFragment.PinMode pinState() {
        if (touch24Data != null) {
            if (touch24Data.getOrigin() == PaymentRequest.PaymentOrigin.MANUAL || touch24Data.getOrigin() == PaymentRequest.PaymentOrigin.TOUCH24) {
                return PinFragment.PinMode.SIGN_CONFIRMATION;
            } else {
                return PinFragment.PinMode.QR_CONFIRMATION;
            }
        } else if (georgeSignData != null) {
            if (georgeSignData.getOrigin() == SignRequest.ReturnOrigin.GEORGE) {
                return PinFragment.PinMode.SIGN_CONFIRMATION;
            } else {
                return PinFragment.PinMode.QR_CONFIRMATION;
            }
        } else {
            // Unlike fingerprintState, which returns LOGIN_CONFIRMATION here, the no-request case
            // uses SIGN_CONFIRMATION.
            return PinFragment.PinMode.SIGN_CONFIRMATION;
        }
    }

    /**
     * Finishing this activity means back from WelcomeActivity does not return to an empty signing
     * screen.
     */
    private void openWelcome() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }
}
