/*
 * Shows a PIN entry screen and checks the typed PIN by passing it to
 * DigipassFacade.createActivationFromString together with two byte arrays read from the session
 * manager's SDK storage. The mode arrives as an enum name under the "pin_state" argument in
 * onCreate, and onCreateView and updateHint read it again, so it must be set before the view is
 * built. A result code of zero hands the PIN to the host activity through the MessageListener
 * captured in onAttach. The listed error codes and a StorageException show alerts through
 * DialogFactory instead. PinFragment_ViewBinding wires the views, strings and click handlers.
 */
package com.priteRia.ui.activities.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.priteRia.R;
import com.priteRia.application.ApplicationClass;
import com.priteRia.listeners.MessageListener;
import com.priteRia.utils.ClientIdentifiers;
import com.priteRia.utils.DialogFactory;
import com.priteRia.security2.PreferenceKeys;
import com.priteRia.ui.base.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.cyvevex.digipass.sdk.DigipassFacade;
import com.cyvevex.digipass.sdk.error.KeyError;
import com.cyvevex.digipass.sdk.utils.error.StorageException;

public class PinFragment extends BaseFragment {
    /**
     * Passed as the first argument to ClientIdentifiers.buildClientIdWithPrefix when storage
     * fails, next to the exception's own code.
     */
    private final int messageCode = 12;

    /**
     * Read from the "pin_state" argument by constant name, so renaming a constant breaks any
     * caller that still passes the old name.
     */
    public enum PinMode {
        SIGN_CONFIRMATION,
        QR_CONFIRMATION,
        LOGIN_CONFIRMATION,
        SETTINGS_CONFIRMATION,
        MANAGE_BIOMETRIC,
        GEORGE_LOGIN_CONFIRMATION
    }

    @BindView(R.id.pinCodeEditText)
    EditText pinCodeEditText;

    @BindView(R.id.pin_input_container)
    TextInputLayout pinCodeContainer;

    @BindString(R.string.pin_confirmation_wrong_pin)
    String wrongPinText;
    @BindString(R.string.pin_confirmation_locked)
    String pinLockedText;
    @BindString(R.string.pin_too_short)
    String pinTooShort;
    @BindString(R.string.pin_too_long)
    String pinTooLong;
    @BindView(R.id.pin_screen_id_hint)
    TextView mHintView;

    private MessageListener callback;
    /**
     * Stays null when the argument is missing or names no constant; onCreateView and updateHint
     * switch on it, and a switch on null throws NullPointerException, so callers must supply a
     * valid name.
     */
    private PinMode pinState;

    // keeps the fragment fully visible while it is being removed
    private static final Animation transparentAnimation = new AlphaAnimation(1f, 1f);

    static {
        // An alpha of 1 to 1 changes nothing visually and only holds the exiting fragment on
        // screen for these 500 ms; being static, one instance is shared by every PinFragment.
        transparentAnimation.setDuration(500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null && args.containsKey("pin_state")) {
            try {
                // valueOf throws for an unknown name and for null, and the empty catch swallows
                // both, leaving pinState unset.
                pinState = PinMode.valueOf(args.getString("pin_state"));
            }
            catch (Exception ex) {}
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        switch (pinState) {
            case QR_CONFIRMATION:
            case SIGN_CONFIRMATION:
                view = inflater.inflate(R.layout.fragment_pin, container, false);
                break;
            default:
                view = inflater.inflate(R.layout.fragment_pin, container, false);
        }

        ButterKnife.bind(this, view);
        // The visibility toggle is shown only while the field holds text: typing the first digit
        // turns it on and deleting the last one turns it off, and the state check means it is set
        // only on those transitions.
        pinCodeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 1 && !pinCodeContainer.isPasswordVisibilityToggleEnabled()) {
                    pinCodeContainer.setPasswordVisibilityToggleEnabled(true);
                } else if (s.length() == 0 && pinCodeContainer.isPasswordVisibilityToggleEnabled()) {
                    pinCodeContainer.setPasswordVisibilityToggleEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Must run after ButterKnife.bind, because it writes to mHintView.
        updateHint();
        return view;
    }

    @Optional
    @OnClick({R.id.okButtonTextView})
    public void validatePin() {
        String pin = pinCodeEditText.getText().toString();

        try {
            // The two byte arrays are read from SDK storage under svKey and dvKey. A
            // StorageException from here or from storeSeed skips the code check and shows the
            // prefixed client ID alert instead.
            KeyError keyError = DigipassFacade.createActivationFromString(
                    sessionManager.getSdk().getBytes(PreferenceKeys.svKey),
                    sessionManager.getSdk().getBytes(PreferenceKeys.dvKey),
                    pin,
                    ApplicationClass.extraConfig);

            sessionManager.storeSeed(keyError.getData(), true);

            if (keyError.getCode() == 0) {
                callback.onMessage(pin);
            } else {
                // Each listed code maps to one bound string; any other non-zero code shows no
                // alert and does not call the listener.
                switch (keyError.getCode()) {
                    // The wrong-PIN text is a format string that receives keyError.getOffset().
                    case -4029:
                        DialogFactory.createAlert("", String.format(wrongPinText, keyError.getOffset()), getActivity(), errorOkLabel,
                                getActivity().isFinishing());
                        break;

                    // Both codes show the same locked message.
                    case -4030:
                    case -4031:
                        DialogFactory.createAlert("", pinLockedText, getActivity(), errorOkLabel,
                                getActivity().isFinishing());
                        break;

                    case -4026:
                        DialogFactory.createAlert("", pinTooShort, getActivity(), errorOkLabel,
                                getActivity().isFinishing());
                        break;

                    case -4027:
                        DialogFactory.createAlert("", pinTooLong, getActivity(), errorOkLabel,
                                getActivity().isFinishing());
                        break;
                }
            }

        } catch (StorageException e) {
            DialogFactory.createAlert("", ClientIdentifiers.buildClientIdWithPrefix(messageCode, e.getCode(), errorPrefixMessage), getActivity(), errorOkLabel,
                    getActivity().isFinishing());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement MessageListener, or this cast throws ClassCastException
        // on attach.
        callback = (MessageListener) context;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The hold animation is used only on exit, and only when getParentFragment() is non-null.
        // Otherwise the default transition applies.
        return (!enter && getParentFragment() != null) ? transparentAnimation : super.onCreateAnimation(transit, enter, nextAnim);
    }

    @OnClick(R.id.password_screen_back)
    public void backPinScreen() {
        // Leaves through the activity's normal back handling, and the listener is not called.
        getActivity().onBackPressed();
    }

    public void updateHint() {
        // Other modes keep the hint text from the layout.
        switch (pinState) {
            case SETTINGS_CONFIRMATION:
            case MANAGE_BIOMETRIC:
                mHintView.setText(getString(R.string.password_finger_print_activation));
                break;
        }
    }
}
