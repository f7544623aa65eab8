/*
 * Runs two flows, and the choice between them is whether authPresenter exists. A plain launch adds
 * the PIN or fingerprint fragment at once; after confirmation computeLoginCode makes the code and
 * shows it in OTPFragment. When the extra holds a LoginRequest, onCreate first asks
 * AuthPresenter.startAuth, the auth fragment is added only in onAuthOpen, and the computed code
 * goes to verifyOtp. The presenter's callbacks then either finish the login or show an alert, and
 * closing that alert ends the activity.
 */
package com.priteRia.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.priteRia.R;
import com.priteRia.listeners.ClickListener;
import com.priteRia.listeners.MessageListener;
import com.priteRia.listeners.StepListener;
import com.priteRia.model.AuthRequest;
import com.priteRia.model.LoginRequest;
import com.priteRia.rest.presenters.AuthPresenter;
import com.priteRia.security2.DeviceSecurityChecker;
import com.priteRia.security2.PreferenceKeys;
import com.priteRia.ui.activities.auth.FingerprintFragment;
import com.priteRia.ui.activities.auth.PinFragment;
import com.priteRia.ui.activities.loginCode.LoginSuccessFragment;
import com.priteRia.ui.activities.loginCode.OTPFragment;
import com.priteRia.ui.base.BaseActivity;
import com.priteRia.utils.ClientIdentifiers;
import com.priteRia.utils.DialogFactory;
import com.priteRia.utils.OtpGeneratorTask;
import com.cyvevex.digipass.sdk.error.PairError;

/**
 * Shows a login code: the user confirms with the PIN (or the fingerprint, when it is in use), the
 * one-time code is computed from the stored token and shown on the OTP screen. A login request
 * from a link or a QR code comes in the EXTRA_LOGIN_DATA extra: it is checked with the bank first,
 * and its code goes to the bank instead of the screen.
 */
public class LoginCodeActivity extends BaseActivity implements MessageListener, StepListener,
        AuthPresenter.AuthListener, ClickListener {

    /**
     * This is non-final, so other code can reassign it.
     */
    public static String EXTRA_LOGIN_DATA = "login_data";

    /**
     * Passed as the first argument to every ClientIdentifiers.buildClientIdWithPrefix call here.
     */
    private final int errorType = 5;

    @BindView(R.id.container)
    FrameLayout container;
    @BindView(R.id.preloaderRL)
    RelativeLayout preloaderRL;

    @BindString(R.string.screen_label_login_code)
    String screenTitle;
    @BindString(R.string.touch24_scheme)
    String touch24Scheme;
    @BindString(R.string.george_login_not_valid)
    String georgeLoginNotValid;
    @BindString(R.string.internet_error_generic)
    String internetError;
    @BindString(R.string.george_login_unique_code_not_valid)
    String georgeUniqeCodeNotValid;
    @BindString(R.string.login_george_request_succes_qr)
    String loginGeorgeSuccessQr;
    @BindString(R.string.george_login_otp_request_failed)
    String loginOtpFailed;
    @BindString(R.string.george_login_auth_method_locked)
    String authMethodLocked;
    @BindString(R.string.screen_label_login_george)
    String screenTitleGeorge;
    @BindString(R.string.george_invalid_username_or_alias)
    String georgeInvalidUsernameOrAlias;
    @BindString(R.string.george_login_action_not_allowed)
    String georgeLoginActionNotAllowed;

    /**
     * This stays null when the intent has no EXTRA_LOGIN_DATA, and then the title, the fragment
     * states and the flow are the plain login ones.
     */
    private AuthRequest loginData;
    /**
     * It is non-null only when loginData is a LoginRequest, and it is the flag every later branch
     * tests.
     */
    private AuthPresenter authPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_code);
        ButterKnife.bind(this);
        // Codes on screen are kept out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(EXTRA_LOGIN_DATA)) {
            loginData = extras.getParcelable(EXTRA_LOGIN_DATA);
        }
        // The George title is used only when loginData exists and its type is GEORGE_LOGIN.
        setToolbarTitle(isGeorgeLogin() ? screenTitleGeorge : screenTitle);

        if (loginData instanceof LoginRequest) {
            authPresenter = new AuthPresenter(this, this);
        }
        // On recreation, savedInstanceState is non-null and the fragment manager restores the
        // fragments, so adding them again would stack a second one; without a session nothing is
        // added.
        if (savedInstanceState == null && sessionManager != null) {
            if (authPresenter != null) {
                // The bank must still have the request open before the PIN is asked.
                preloaderRL.setVisibility(View.VISIBLE);
                // This cast cannot fail, because authPresenter is created only for a LoginRequest.
                authPresenter.startAuth((LoginRequest) loginData);
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.container, createAuthFragment()).commit();
            }
        }
    }

    /**
     * The fingerprint screen when biometrics are in use and still available, the PIN screen
     * otherwise.
     */
    private Fragment createAuthFragment() {
        boolean fingerprintEnabled = false;
        try {
            // Boolean.valueOf is true only for "true" in any case; a null or any other stored text
            // gives false, and the PIN screen is shown.
            fingerprintEnabled = Boolean.valueOf(sessionManager.getSdk().getString(PreferenceKeys.biometricUsedKey))
                    && DeviceSecurityChecker.isDeviceSecure(this);
        } catch (Exception ignored) {
            // no stored flag: the PIN is asked
        }
        if (!fingerprintEnabled) {
            return createPinFragment();
        }
        Fragment fragment = new FingerprintFragment();
        Bundle args = new Bundle();
        // The fingerprint fragment reads its mode from "KEY_STATE", and the PIN fragment reads its
        // mode from "pin_state".
        args.putString("KEY_STATE", (isGeorgeLogin() ? FingerprintFragment.FragmentState.GEORGE_LOGIN_CONFIRMATION
                : FingerprintFragment.FragmentState.LOGIN_CONFIRMATION).toString());
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isGeorgeLogin() {
        return loginData != null && loginData.getLoginType() == AuthRequest.LoginType.GEORGE_LOGIN;
    }

    private Fragment createPinFragment() {
        Fragment fragment = new PinFragment();
        Bundle args = new Bundle();
        args.putString("pin_state", (isGeorgeLogin() ? PinFragment.PinMode.GEORGE_LOGIN_CONFIRMATION
                : PinFragment.PinMode.LOGIN_CONFIRMATION).toString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Computes the login code with the given PIN and shows it; a failure shows its client code.
     */
    public void computeLoginCode(String pin) {
        // A non-zero result code goes into the client id together with errorType; for example, a
        // code c shows buildClientIdWithPrefix(5, c, errorPrefixMessage). Any exception shows code
        // 9013 instead.
        try {
            OtpGeneratorTask otpGenerator = new OtpGeneratorTask();
            otpGenerator.calculate(pin);
            PairError result = otpGenerator.getResult();
            if (result.getCode() == 0) {
                // The token state moves on with every code, so it is stored before the code shows.
                sessionManager.storeSeed(result.getData(), true);
                if (authPresenter != null) {
                    preloaderRL.setVisibility(View.VISIBLE);
                    // The presenter flow hands the code to the bank with the request id and never
                    // shows it on screen; the preloader stays until a callback hides it.
                    authPresenter.verifyOtp(((LoginRequest) loginData).getLoginRequestId(), result.getFirst());
                } else {
                    showOtpFragment(result.getFirst());
                }
            } else {
                DialogFactory.createAlert("", ClientIdentifiers.buildClientIdWithPrefix(errorType, result.getCode(), errorPrefixMessage), this, popupOkLabel, isFinishing());
            }
        } catch (Exception e) {
            DialogFactory.createAlert("", ClientIdentifiers.buildClientIdWithPrefix(errorType, 9013, errorPrefixMessage), this, popupOkLabel, isFinishing());
        }
    }

    private void showOtpFragment(String code) {
        Fragment otpFragment = new OTPFragment();
        Bundle bundle = new Bundle();
        bundle.putString("otp_state", OTPFragment.OtpState.LOGIN.toString());
        bundle.putString("otp_code", code);
        otpFragment.setArguments(bundle);
        // OTPFragment receives its mode and the code through "otp_state" and "otp_code".
        replaceFragment(otpFragment);
    }

    @Override
    public void onMessage(String pin) {
        computeLoginCode(pin);
    }

    /**
     * The fingerprint was accepted: the PIN kept for biometrics computes the code.
     */
    @Override
    public void onNext() {
        try {
            computeLoginCode(configManager.getSdk().getString(PreferenceKeys.pinKey));
        } catch (Exception e) {
            // Failing to read the stored PIN shows client code 9009, and no code is computed.
            DialogFactory.createAlert(errorTitle, ClientIdentifiers.buildClientIdWithPrefix(errorType, 9009, errorPrefixMessage), this, errorOkLabel, isFinishing());
        }
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onRetry() {
        // Retry always falls back to the PIN screen, even after a fingerprint attempt.
        replaceFragment(createPinFragment());
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole screen instead of popping fragments, so the PIN or OTP step cannot
        // be revisited.
        finish();
    }

    @Override
    public void onAuthOpen(LoginRequest loginRequest) {
        // This is the deferred step of onCreate: once the request is confirmed open, the PIN or
        // fingerprint fragment is added.
        preloaderRL.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().add(R.id.container, createAuthFragment()).commit();
    }

    /**
     * The bank took the code: a QR login shows its success page, a link goes back to the page that
     * opened it.
     */
    @Override
    public void onAuthSuccess() {
        preloaderRL.setVisibility(View.GONE);
        // This is reached only in the presenter flow, so loginData is a LoginRequest.
        LoginRequest request = (LoginRequest) loginData;
        if (request.getOrigin() == LoginRequest.QrOrigin.QR) {
            replaceFragment(new LoginSuccessFragment());
            return;
        }
        // The state is appended to the redirect URI as a query, so a redirect R and a state S give
        // "R?state=S".
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getRedirectUri().concat("?state=" + request.getState())));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The redirect is started only if some activity can handle it; either way, finishAffinity
        // closes this task's activities.
        if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            startActivity(intent);
        }
        finishAffinity();
    }

    @Override
    public void onAuthDone(LoginRequest loginRequest) {
        // A request the bank reports as already done ends the same way as a successful one.
        onAuthSuccess();
    }

    @Override
    public void onAuthPending() {
        showClosingAlert(georgeLoginNotValid);
    }

    @Override
    public void onAuthRetry() {
        showClosingAlert(georgeUniqeCodeNotValid);
    }

    @Override
    public void onAuthRejected() {
        showClosingAlert(loginOtpFailed);
    }

    /**
     * The bank's refusals by their codes (AuthPresenter); others show the client code.
     */
    @Override
    public void onAuthError(int code) {
        // Codes 9021, 9022, 9026 and 9027 have their own messages; any other code is shown as a
        // client id built with errorType.
        if (code == 9021) {
            showClosingAlert(georgeUniqeCodeNotValid);
        } else if (code == 9022) {
            showClosingAlert(authMethodLocked);
        } else if (code == 9026) {
            showClosingAlert(georgeInvalidUsernameOrAlias);
        } else if (code == 9027) {
            showClosingAlert(georgeLoginActionNotAllowed);
        } else {
            showClosingAlert(ClientIdentifiers.buildClientIdWithPrefix(errorType, code, errorPrefixMessage));
        }
    }

    private void showClosingAlert(String message) {
        preloaderRL.setVisibility(View.GONE);
        // This activity is the dismiss listener, so OK on the alert calls onAlertClosed; the
        // preloader is hidden first so it does not stay behind the alert.
        DialogFactory.createAlertWithDismiss("", message, this, errorOkLabel, isFinishing(), this);
    }

    /** OK on a login alert ends the login. */
    @Override
    public void onAlertClosed() {
        finish();
    }
}
