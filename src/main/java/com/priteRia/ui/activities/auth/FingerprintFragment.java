/*
 * Runs a fingerprint prompt screen whose texts, buttons and next step depend on a FragmentState
 * read from the fragment arguments. onCreate reads the state and, for the setup and activation
 * states, a PIN. Each onResume calls updateUiForState, which sets up the views and starts a scan
 * through FingerprintHelper. onPause and onDestroyView cancel that scan. Error and help codes
 * raise alerts held in the dialog field, and onDismiss stores or removes the PIN before advancing
 * the host through the StepListener captured in onAttach.
 */
package com.priteRia.ui.activities.auth;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priteRia.R;
import com.priteRia.listeners.ProgressListener;
import com.priteRia.listeners.StepListener;
import com.priteRia.ui.base.BaseFragment;
import com.priteRia.utils.ClientIdentifiers;
import com.priteRia.utils.DialogFactory;
import com.priteRia.security2.PreferenceKeys;
import com.cyvevex.digipass.sdk.utils.error.StorageException;
import com.cyvevex.digipass.sdk.utils.prompt.FingerprintCallback;
import com.cyvevex.digipass.sdk.utils.prompt.FingerprintConfig;
import com.cyvevex.digipass.sdk.utils.prompt.FingerprintException;
import com.cyvevex.digipass.sdk.utils.prompt.FingerprintHelper;

public class FingerprintFragment extends BaseFragment implements ProgressListener, FingerprintCallback {

    /**
     * Static, so every instance shares one animation and its 500 ms duration, set once in the
     * static block. Both alpha values are 1.0, so the view stays fully opaque for those 500 ms.
     * onCreateAnimation returns it only for exits.
     */
    private static final Animation fadeAnimation = new AlphaAnimation(1.0f, 1.0f);

    static {
        fadeAnimation.setDuration(500L);
    }

    /**
     * The view, string, color and drawable fields are filled by FingerprintFragment_ViewBinding
     * when ButterKnife.bind runs in onCreateView. The view fields are null before that and again
     * after unbind.
     */
    @BindView(R.id.fingerprint_screen_back)
    AppCompatImageView mBackBtn;
    @BindString(R.string.fingerprint_error_too_many_attempts)
    String errorAttempts;
    @BindString(R.string.fingerprint_error_too_fast)
    String errorTooFast;
    @BindString(R.string.error_title)
    String errorTitle;
    @BindString(R.string.error_ok_label)
    String errorOkLabel;
    @BindString(R.string.fingerprint_confirmation_text)
    String fingerprintConfirmationText;
    @BindString(R.string.fingerprint_confirmation_text_auth)
    String fingerprintConfirmationTextAuth;
    @BindString(R.string.fingerprint_cancel_text)
    String cancelFingerprintText;
    @BindString(R.string.home_update_later_label)
    String laterStringLabel;
    @BindString(R.string.fingerprint_confirmation_title)
    String fingerPrintConfirmationTitle;
    @BindString(R.string.activation_fingerprint_label)
    String fingerPrintActivateTitle;
    @BindString(R.string.activation_fingerprint_title)
    String activationFingerprintTitle;
    @BindString(R.string.activation_fingerprint_description)
    String activationFingerprintDescription;
    @BindColor(R.color.cancel_fingerprint_button_bg)
    int cancelButtonBg;
    @BindColor(R.color.text_blue)
    int textBlue;
    @BindColor(R.color.text_white)
    int textWhite;
    @BindDrawable(R.drawable.bg_round_continue_btn)
    Drawable cancelButtonCustomBg;
    @BindView(R.id.skipTextView)
    TextView skipTextView;
    @BindView(R.id.title1)
    TextView title1;
    @BindView(R.id.identity_progress_bar_fingerprint)
    ProgressBar mProgress;
    @BindView(R.id.descriptionTextView)
    TextView descriptionTextView;
    @BindView(R.id.okButtonTextView)
    TextView okButtonTextView;
    @BindView(R.id.separatingCancelLine)
    View separatingLine;
    @BindView(R.id.pin_separating_line)
    View goToPinSeparator;
    @BindView(R.id.goToPinView)
    TextView goToPinButton;

    /**
     * The alert most recently raised by onError or onHelp. It is dismissed before a replacement is
     * created, so only one is tracked, and onDismiss clears it.
     */
    private AlertDialog dialog;
    /**
     * Nothing in this class changes it. It is passed as the first argument to
     * ClientIdentifiers.buildClientIdWithPrefix whenever error text is built.
     */
    private int remainingAttempts = 3;
    /**
     * Assigned in onAttach. The click handlers and onDismiss call it, so they depend on the
     * fragment having been attached.
     */
    private StepListener callback;

    public enum FragmentState {
        SETUP, ACTIVATION, DEACTIVATION, SIGN_CONFIRMATION, QR_CONFIRMATION,
        LOGIN_CONFIRMATION, GEORGE_LOGIN_CONFIRMATION, ACTIVATION_NO_CONFIRMATION
    }

    /**
     * Stays SETUP when the arguments lack KEY_STATE or hold a name that is not a constant.
     */
    private FragmentState state = FragmentState.SETUP;
    /**
     * Read only for SETUP, ACTIVATION and ACTIVATION_NO_CONFIRMATION, and persisted in onDismiss.
     * For the other states it stays null even if KEY_PIN is present.
     */
    private String pin = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception is swallowed, such as valueOf given an unknown name or a null string,
        // which leaves state at its prior value. For example, KEY_STATE "DEACTIVATION" sets that
        // state and ignores KEY_PIN.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("KEY_STATE")) {
            try {
                state = FragmentState.valueOf(bundle.getString("KEY_STATE"));
                if (state == FragmentState.SETUP || state == FragmentState.ACTIVATION || state == FragmentState.ACTIVATION_NO_CONFIRMATION) {
                    if (bundle.containsKey("KEY_PIN")) {
                        pin = bundle.getString("KEY_PIN");
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fingerprint, container, false);
        // The views must be bound here because onResume then calls updateUiForState, which writes
        // to them.
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Used for ACTIVATION_NO_CONFIRMATION and DEACTIVATION. The ok button stays visible as a
     * cancel button that calls onBack through scanFingerprint.
     */
    private void showSetupConfirmation() {
        title1.setText(fingerPrintConfirmationTitle);
        descriptionTextView.setText(fingerprintConfirmationText);
        skipTextView.setText(laterStringLabel);
        skipTextView.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        okButtonTextView.setText(cancelFingerprintText);
        okButtonTextView.setBackground(cancelButtonCustomBg);
        okButtonTextView.setTextColor(textWhite);
    }

    /**
     * The ok button is hidden here and becomes visible again only when startFingerprintScan
     * catches a FingerprintException. Tapping it then reruns the scan.
     */
    private void showActivationState() {
        title1.setText(activationFingerprintTitle);
        descriptionTextView.setText(activationFingerprintDescription);
        skipTextView.setText(laterStringLabel);
        skipTextView.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
        okButtonTextView.setText(fingerPrintActivateTitle);
        okButtonTextView.setBackground(cancelButtonCustomBg);
        okButtonTextView.setTextColor(textWhite);
        okButtonTextView.setVisibility(View.GONE);
    }

    /**
     * The only layout that shows the back button. The cancel label goes on a hidden button, so
     * leaving relies on back or the go-to-PIN button that updateUiForState reveals.
     */
    private void showAuthConfirmationState() {
        mProgress.setVisibility(View.GONE);
        title1.setText(fingerPrintConfirmationTitle);
        mBackBtn.setVisibility(View.VISIBLE);
        descriptionTextView.setText(fingerprintConfirmationTextAuth);
        skipTextView.setText(cancelFingerprintText);
        skipTextView.setVisibility(View.GONE);
        okButtonTextView.setText(cancelFingerprintText);
        okButtonTextView.setBackgroundColor(cancelButtonBg);
        okButtonTextView.setVisibility(View.GONE);
        okButtonTextView.setTextColor(textBlue);
    }

    /**
     * Runs on every resume, so a scan cancelled in onPause is restarted. SETUP falls to the
     * default case with no view changes and no scan. Its scan starts only when the ok button is
     * tapped, which calls startFingerprintScan(true).
     */
    private void updateUiForState() {
        switch (state) {
            case ACTIVATION:
                showActivationState();
                startFingerprintScan(false);
                break;
            case ACTIVATION_NO_CONFIRMATION:
            case DEACTIVATION:
                showSetupConfirmation();
                startFingerprintScan(false);
                break;
            case LOGIN_CONFIRMATION:
            case SIGN_CONFIRMATION:
            case QR_CONFIRMATION:
            case GEORGE_LOGIN_CONFIRMATION:
                showAuthConfirmationState();
                goToPinSeparator.setVisibility(View.VISIBLE);
                goToPinButton.setVisibility(View.VISIBLE);
                startFingerprintScan(false);
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.fingerprint_screen_back)
    public void goBack() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.goToPinView)
    public void goToPinScreen() {
        // Same host call as onAccept, so both the button and an accepted alert lead to onRetry.
        callback.onRetry();
    }

    @OnClick(R.id.skipTextView)
    public void skipFingerprint() {
        callback.onBack();
    }

    @OnClick(R.id.okButtonTextView)
    public void scanFingerprint() {
        // The button acts by state. For the six listed states it cancels through onBack,
        // ACTIVATION hides it and rescans without a config, and only SETUP reaches the last branch
        // that passes the built config.
        if (state == FragmentState.LOGIN_CONFIRMATION || state == FragmentState.SIGN_CONFIRMATION
                || state == FragmentState.QR_CONFIRMATION || state == FragmentState.DEACTIVATION
                || state == FragmentState.GEORGE_LOGIN_CONFIRMATION || state == FragmentState.ACTIVATION_NO_CONFIRMATION) {
            callback.onBack();
        } else if (state == FragmentState.ACTIVATION) {
            okButtonTextView.setVisibility(View.GONE);
            startFingerprintScan(false);
        } else {
            startFingerprintScan(true);
        }
    }

    /**
     * Starts fingerprint authentication, passing the built prompt configuration when requested.
     */
    private void startFingerprintScan(Boolean withConfig) {
        // The builder is created on every call but is used only when withConfig is true. The
        // Boolean is unboxed, so a null argument would throw NullPointerException.
        FingerprintConfig.FingerprintConfigBuilder cfgBuilder = new FingerprintConfig.FingerprintConfigBuilder(getActivity());
        try {
            if (withConfig)
                FingerprintHelper.authenticateWithConfig(this, getActivity(), cfgBuilder.build());
            else
                FingerprintHelper.authenticate(this, getActivity());
        } catch (FingerprintException fingerprintException) {
            // The ok button is shown so the user can retry. The alert text combines
            // remainingAttempts, the exception's error code and errorPrefixMessage.
            okButtonTextView.setVisibility(View.VISIBLE);
            DialogFactory.createAlert(errorTitle, ClientIdentifiers.buildClientIdWithPrefix(remainingAttempts, fingerprintException.getErrorCode(), errorPrefixMessage), getActivity(), errorOkLabel, getActivity().isFinishing());
        }
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(int errorCode, String message) {
        // Only -5212 is acted on, and every other code is ignored. The alert gets this fragment as
        // its callback, which is how onAccept can be reached.
        if (errorCode == -5212) {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = DialogFactory.createAlertWithCallback("", errorAttempts, getActivity(), errorOkLabel, getActivity().isFinishing(), this);
        }
    }

    public void b() {

    }

    @Override
    public void onHelp(int helpCode, String message) {
        // -5213 shows the too-fast alert with no callback. -5212 is handled the same way as in
        // onError(int, String).
        if (helpCode == -5213) {
            if (getActivity() != null) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = DialogFactory.createAlert("", errorTooFast, getActivity(), errorOkLabel, getActivity().isFinishing());
            }
        } else if (helpCode == -5212) {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = DialogFactory.createAlertWithCallback("", errorAttempts, getActivity(), errorOkLabel, getActivity().isFinishing(), this);
        }
    }

    @Override
    public void onAccept() {
        // Sends the host to its retry step, as goToPinScreen does.
        callback.onRetry();
    }

    @Override
    public void onDecline() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onDismiss() {
        // The tracked alert is dismissed and its reference dropped before any branch below can
        // open a new alert.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        try {
            // For the setup states the PIN is written under PreferenceKeys.pinKey and saved, and
            // the device flag is set before onNext, so the next step sees the stored PIN. A null
            // PIN shows an alert built with code 9009 and does not advance.
            if (state == FragmentState.SETUP || state == FragmentState.ACTIVATION || state == FragmentState.ACTIVATION_NO_CONFIRMATION) {
                if (pin != null) {
                    configManager.getSdk().putString(PreferenceKeys.pinKey, pin);
                    configManager.save();
                    sessionManager.setDeviceFlag(true);
                    callback.onNext();
                } else {
                    DialogFactory.createAlert("", ClientIdentifiers.buildClientIdWithPrefix(remainingAttempts, 9009, errorPrefixMessage), getActivity(), errorOkLabel, getActivity().isFinishing());
                }

            } else if (state == FragmentState.DEACTIVATION) {
                // Deactivation removes the stored PIN and saves before advancing.
                configManager.getSdk().remove(PreferenceKeys.pinKey);
                configManager.save();
                callback.onNext();
            } else {
                // Confirmation states advance without touching storage.
                if (state == FragmentState.LOGIN_CONFIRMATION || state == FragmentState.SIGN_CONFIRMATION || state == FragmentState.QR_CONFIRMATION || state == FragmentState.GEORGE_LOGIN_CONFIRMATION) {
                    callback.onNext();
                }
            }
        } catch (StorageException e) {
            // A StorageException from putString, remove or save jumps here before onNext, so the
            // flow does not advance. The alert carries the exception's code.
            DialogFactory.createAlert(errorTitle, ClientIdentifiers.buildClientIdWithPrefix(remainingAttempts, e.getCode(), errorPrefixMessage), getActivity(), errorOkLabel, getActivity().isFinishing());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement StepListener, or this cast throws ClassCastException.
        callback = (StepListener) context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here and in onPause keeps a scan from outliving the visible screen. onResume
        // starts a new one.
        FingerprintHelper.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        FingerprintHelper.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUiForState();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only exits with a non-null getParentFragment() use the shared animation. Entries fall
        // back to the superclass.
        if (!enter && getParentFragment() != null) {
            return fadeAnimation;
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }
}
