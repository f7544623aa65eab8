/*
 * Runs the multi-step activation of an authenticator token, one fragment per step of the private
 * ActivationStep enum, with showNextStep choosing each next fragment from currentStep. The user
 * data goes out through ActivationPresenter, whose result supplies the serial and authorization
 * code. The SMS code then triggers the "activation" request, and the returned server data fixes
 * the PIN length bounds for PIN setup. The PIN opens the key material, and a challenge is sent as
 * a "derivate" request through ActivationStatusPresenter. onStatusReceived persists the token data
 * and moves on to biometric setup, email verification or success. Presenter callbacks run back
 * into this activity, which shows error alerts and toggles the spinner.
 */
package com.priteRia.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priteRia.R;
import com.priteRia.application.ApplicationClass;
import com.priteRia.storage.PreferenceStore;
import com.priteRia.storage.TokenDataHolder;
import com.priteRia.listeners.ClickListener;
import com.priteRia.listeners.ResultCallback;
import com.priteRia.listeners.StepListener;
import com.priteRia.rest.ApiClient;
import com.priteRia.rest.presenters.ActivationPresenter;
import com.priteRia.rest.presenters.ActivationStatusPresenter;
import com.priteRia.rest.response.ActivationDetails;
import com.priteRia.rest.response.MobileResponse;
import com.priteRia.rest.response.TokenAuth;
import com.priteRia.ui.activities.activation.ActivationConfirmSMSFragment;
import com.priteRia.ui.activities.activation.ActivationDataValidationFragment;
import com.priteRia.ui.activities.activation.ActivationIDCardSerialFragment;
import com.priteRia.ui.activities.activation.ActivationSuccessFragment;
import com.priteRia.ui.activities.activation.ActivationUserNameFragment;
import com.priteRia.ui.activities.activation.EmailVerificationFragment;
import com.priteRia.ui.activities.activation.PinSetupFragment;
import com.priteRia.ui.activities.auth.FingerprintFragment;
import com.priteRia.ui.base.BaseActivity;
import com.priteRia.utils.ClientIdentifiers;
import com.priteRia.utils.DeviceNameResolver;
import com.priteRia.utils.DialogFactory;
import com.priteRia.utils.NetworkUtils;
import com.priteRia.utils.RandomHex;
import com.priteRia.security2.DeviceSecurityChecker;
import com.priteRia.security2.PreferenceKeys;
import com.cyvevex.digipass.sdk.DigipassFacade;
import com.cyvevex.digipass.sdk.error.BytesError;
import com.cyvevex.digipass.sdk.error.ResponseState;
import com.cyvevex.digipass.sdk.error.TextError;
import com.cyvevex.digipass.sdk.utils.error.StorageException;
import com.cyvevex.digipass.sdk.utils.fingerprint.Fingerprint;
import com.cyvevex.digipass.sdk.utils.fingerprint.FingerprintException;
import com.cyvevex.digipass.sdk.utils.fingerprint.FingerprintOptions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ActivationActivity extends BaseActivity implements ResultCallback, ClickListener, StepListener,
        ActivationPresenter.ActivationListener, ActivationStatusPresenter.ActivationStatusListener {

	ApiClient restServiceA;
	ApiClient restServiceB;

	/**
	 * Set by onCodeReceived from RandomHex.randomHex(64) and reused in onPair, so the same value
	 * goes both to the server as "alea" and to createResponseFromStrings.
	 */
	private String nonce;
	/**
	 * The SMS activation code passed to onCodeReceived, kept because onPair needs it later to open
	 * the server response.
	 */
	private String authCode;
	private String serialNumber;
	/**
	 * Authorization code from the TokenAuth result, sent as "authorizationCode" in the activation
	 * request.
	 */
	private String authorizationCode;

	/**
	 * Key and data bytes from createResponseFromStrings in onPair, later written by
	 * onStatusReceived under svKey and dvKey.
	 */
	private byte[] firstKeyBytes;
	private byte[] secondKeyBytes;

	/**
	 * First parsed from the server data in onActivated, then replaced by DigipassFacade.verify in
	 * onPair; its count, size, label and kind feed the PIN bounds, the serial and the stored PIN
	 * algorithm.
	 */
	private ResponseState digipassSession;
	private ActivationPresenter activationPresenter;
	private ActivationStatusPresenter derivationPresenter;

	/**
	 * Raw activation payload from the server (response.getActivation().getXfad()), parsed in
	 * onActivated and passed again to createResponseFromStrings in onPair.
	 */
	private String serverData;
	/**
	 * Server time after DigipassFacade.encodeLong, set by onActivated and again by
	 * onStatusReceived, used for the challenge and stored under timeShiftKey.
	 */
	private Long serverTime;
	private String deviceIdentifier;
	private String pinCode;
	private AlertDialog errorDialog;

	private String userName;
	private String idSerial;
	private String idNumber;
	private String userEmail;

	private boolean showingBack = false;


	@BindView(R.id.identity_progress_bar_user)
	ProgressBar mActivationProgress;

	/**
	 * Maps step names to progress bar values; setCurrentStep only updates the bar for steps found
	 * here, so SUCCESS leaves the bar at its last value.
	 */
	private Map<String, Integer> progressByStep = new HashMap<String, Integer>(){{
		put(ActivationStep.USERNAME.toString(), 20);
		put(ActivationStep.ID_CARD.toString(), 40);
		put(ActivationStep.VISUAL_CONFIRMATION.toString(), 50);
		put(ActivationStep.SMS_CODE.toString(), 60);
		put(ActivationStep.PIN_CODE_SETUP.toString(), 70);
		put(ActivationStep.BIOMETRIC_SETUP.toString(), 80); // for devices that support biometric auth
		put(ActivationStep.EMAIL_VERIFICATION.toString(), 90);
	}};


	private PreferenceStore deviceHelper;

	//region Constants
	private ActivationStep currentStep = ActivationStep.USERNAME;

	/**
	 * Passed as the first argument of buildClientIdWithPrefix: firstValue for the user-data and
	 * activation phase errors, secondValue for status, derivation and storage errors.
	 */
	private final int firstValue = 1;
	private final int secondValue = 2;

	private String tagActivation = "tag_activation";
	private String tagResendCode = "tag_resend_code";
	private String keyActivated = "activated";
	private String keyState = "state";
	private String keyShowingBack = "showing_back";
	private String keyUserEmail = "user_email";

	@BindString(R.string.resend_activation_code_fail)
	String resendActivationCodeFail;
	@BindString(R.string.resend_activation_code_succes)
	String resendActivationCodeSucces;
	@BindString(R.string.resend_activation_code_timeout)
	String resendActivationCodeTimeout;
	@BindString(R.string.resend_activation_code_auth_locked)
	String resendAuthLocked;
	@BindString(R.string.resend_activation_code_wrong_credentials)
	String resendWrongCredentials;
	@BindString(R.string.resend_activation_code_wrong_serial)
	String resendWrongSerial;

	@BindView(R.id.container)
	FrameLayout container;

	@BindView(R.id.activation_top_container)
	LinearLayout topProgressBarLayout;

	@BindString(R.string.activation_failed_unknown)
	String activationUnknownError;
	@BindString(R.string.activation_400_error)
	String activation400error;
	@BindString(R.string.error_input)
	String errorInput;
	@BindString(R.string.error_bcr_unknown)
	String errorUnknownBcr;
	@BindString(R.string.error_1010)
	String error1010;
	@BindString(R.string.error_1012)
	String error1012;

	@BindString(R.string.error_1019)
	String error1019;
	@BindString(R.string.error_1022)
	String invalidActivationCode;
	@BindString(R.string.activation_missing_email)
	String activationMissingEmail;

	@BindString(R.string.screen_label_activation)
	String screenTitleActivation;
	@BindString(R.string.screen_label_pin_setup)
	String screenTitlePin;
	@BindString(R.string.screen_label_fingerprint)
	String screenTitleFingerprint;
    @BindString(R.string.internet_error)
    String internetError;

	@BindString(R.string.activation_complete_text)
	String activationCompleteMessage;

	private Boolean startedFromNewTask = false;
	private Boolean activated = false;

	@BindView(R.id.validation_spinner_container)
	ConstraintLayout spinnerContainer;
	@BindView(R.id.validationSpinnerView)
	AppCompatImageView spinnerView;

	/**
	 * Declaration order matters: goBack steps back by taking the value at ordinal minus one, so
	 * inserting or moving a constant changes which step it returns to.
	 */
	private enum ActivationStep {
		USERNAME,
		ID_CARD,
		VISUAL_CONFIRMATION,
		SMS_CODE,
		PIN_CODE_SETUP,
		BIOMETRIC_SETUP,
		EMAIL_VERIFICATION,
		SUCCESS
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setIdSerial(String idSerial) {
		this.idSerial = idSerial;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}
	//endregion

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activate);

		ButterKnife.bind(this);
		restServiceB = ApiClient.getInstance(getApplicationContext());
		deviceHelper = new PreferenceStore(this);

		// FLAG_SECURE keeps the window content out of screenshots and off non-secure displays
		// while codes and PINs are entered.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		mActivationProgress.setProgress(20);

		getIntent().getExtras();
		// A fresh start adds the first fragment without a back stack entry, so back from USERNAME
		// finishes the activity.
		if (savedInstanceState == null) {
			Fragment initialFragment = new ActivationUserNameFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, initialFragment,tagActivation)
					.commit();
		} else {
			// After recreation the fragment back stack restores itself, so the activated flag, the
			// email and the current step are read back here.
			activated = savedInstanceState.getBoolean(keyActivated);
			String savedStep = savedInstanceState.getString(keyState);
			if (savedStep != null) {
				setCurrentStep(ActivationStep.valueOf(savedStep));
			}
			userEmail = savedInstanceState.getString(keyUserEmail);
			if(activated){
				openWelcome();
			}
		}
		restServiceA = ApiClient.getInstance(getApplicationContext());
		setToolbarTitle(screenTitleActivation);
		activationPresenter = new ActivationPresenter(this, getApplicationContext());
		derivationPresenter = new ActivationStatusPresenter(this,getApplicationContext());

		// startedFromNewTask records a launch from the recent-apps list; it is set here only.
		if (( getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			startedFromNewTask = true;
		}
		// Without a TokenDataHolder instance the user is sent to the welcome screen. Otherwise the
		// device identifier used in every request is computed.
		if(TokenDataHolder.getInstance() == null){
			openWelcome();
		} else {
			deviceIdentifier = readDeviceIdentifier();
		}
	}

	/**
	 * Builds the device fingerprint from the serial and not the IMEI, keyed with
	 * ApplicationClass.secretKeyOne. On FingerprintException it opens the welcome screen and
	 * returns null.
	 */
	private String readDeviceIdentifier() {
		try {
			FingerprintOptions fingerprintConfig = new FingerprintOptions(ApplicationClass.secretKeyOne, this);
			fingerprintConfig.setUseSerial(true);
			fingerprintConfig.setUseImei(false);
			return Fingerprint.generate(fingerprintConfig);
		}catch (FingerprintException e){
			openWelcome();
			return null;
		}
	}

	/**
	 * The three flags clear the current task, so the welcome screen starts a new task and back
	 * cannot return to this activity.
	 */
	private void openWelcome() {
		Intent intent = new Intent(this, WelcomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Builds the "activation" request from the SMS code, a new nonce, the serial and authorization
	 * code from onActivationResult, and the device identifier. onActivationResult must have run
	 * first, or serial and authorizationCode are null.
	 */
	@Override
	public void onCodeReceived(String activationCode) {
		nonce = RandomHex.randomHex(64);
		authCode = activationCode;

		final Map<String, String> serialParams = new HashMap<>();
		serialParams.put("request", "activation");
		serialParams.put("serial", serialNumber);
		serialParams.put("alea", nonce);
		serialParams.put("authorizationCode", authorizationCode);
		serialParams.put("version", "4.20.1");
		serialParams.put("deviceIdentif", deviceIdentifier);

		activationPresenter.activate(serialParams);
		// The spinner is shown after the request is handed to the presenter. Every success and
		// error callback hides it again through hideSpinner.
		showSpinner();
	}

	/**
	 * Parameters for submitActivation: the token serial under "serialnumber", the given ttb value
	 * under "token", plus fixed application and platform values.
	 */
	public Map buildSerialParams(String serial, String ttb) {
		Map<String, String> activationParams = new HashMap<>();
		activationParams.put("serialnumber", serial);
		activationParams.put("token", ttb);
		activationParams.put("application", "eToken");
		activationParams.put("platform", "ANDROID");
		return activationParams;
	}

	/**
	 * Stores the server payload and encoded time, then parses the payload. A parse code of 0 keeps
	 * the device identifier in ApplicationClass.extraConfig and advances (from SMS_CODE to PIN
	 * setup). Any other code shows an alert with prefix 1 and stays on the step.
	 */
	@Override
	public void onActivated(MobileResponse response) {
		hideSpinner();
		serverData = response.getActivation().getXfad();
		serverTime = DigipassFacade.encodeLong(Long.valueOf(response.getServerTime()));
		digipassSession = DigipassFacade.fromString(serverData);
		if (digipassSession.getCode() == 0) {
			ApplicationClass.extraConfig = deviceIdentifier;
			showNextStep();
		}else {
			DialogFactory.createAlert(
					errorTitle,
					ClientIdentifiers.buildClientIdWithPrefix(
							1,
							digipassSession.getCode(),
							errorPrefixMessage),
					this,
					errorOkLabel,
					isFinishing());
		}
	}


	/**
	 * Maps activation error codes to messages, each shown with prefix firstValue: -1024, -1023 and
	 * -1011 use errorInput; -1012, -1010 and -1013/-1019 have their own texts; all others use
	 * errorUnknownBcr. Every branch hides the spinner and stays on the current step.
	 */
	@Override
	public void onErrorCode(int errorCode) {
		switch (errorCode) {
			case -1024:
			case -1023:
				DialogFactory.createAlert(
						errorTitle,
						ClientIdentifiers.buildClientIdWithPrefix(
								firstValue,
								errorCode,
								errorInput),
						this,
						errorOkLabel,
						isFinishing());
				onRetry2();
				hideSpinner();
				break;
			case -1012:
				DialogFactory.createAlert(
						errorTitle,
						ClientIdentifiers.buildClientIdWithPrefix(
								firstValue,
								errorCode,
								error1012),
						this,
						errorOkLabel,
						isFinishing());
				onRetry2();
				hideSpinner();
				break;
			case -1011:
				DialogFactory.createAlert(
						errorTitle,
						ClientIdentifiers.buildClientIdWithPrefix(
								firstValue,
								errorCode,
								errorInput),
						this,
						errorOkLabel,
						isFinishing());
				onRetry2();
				hideSpinner();
				break;
			case -1010:
				DialogFactory.createAlert(
						errorTitle,
						ClientIdentifiers.buildClientIdWithPrefix(
								firstValue,
								errorCode,
								error1010),
						this,
						errorOkLabel ,
						isFinishing());
				onRetry2();
				hideSpinner();
				break;
			case -1013:
			case -1019:
				DialogFactory.createAlert(
						errorTitle,
						ClientIdentifiers.buildClientIdWithPrefix(
								firstValue,
								errorCode,
								error1019),
						this,
						errorOkLabel,
						isFinishing());
				onRetry2();
				hideSpinner();
				break;
			default:
				DialogFactory.createAlert(
						errorTitle,
						ClientIdentifiers.buildClientIdWithPrefix(
								firstValue,
								errorCode,
								errorUnknownBcr),
						this,
						errorOkLabel,
						isFinishing());
				onRetry2();
				hideSpinner();
		}
	}

	/**
	 * With no network the plain internet error is shown; otherwise the client id built from prefix
	 * 1 and code 9004.
	 */
	@Override
	public void onNetworkFailure() {
		onRetry2();
		hideSpinner();
		if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
			DialogFactory.createAlert(errorTitle, internetError, this, errorOkLabel, isFinishing());
		} else {
			DialogFactory.createAlert(
					errorTitle,
					ClientIdentifiers.buildClientIdWithPrefix(firstValue, 9004, errorPrefixMessage), this, errorOkLabel, isFinishing());
		}
	}

	/**
	 * Result of the user-data request: keeps the serial and authorization code and advances (from
	 * VISUAL_CONFIRMATION to SMS_CODE). Any exception, such as a null tokenAuth, shows the
	 * unknown-error alert instead; the spinner is hidden either way.
	 */
	@Override
	public void onActivationResult(TokenAuth tokenAuth) {
		try {
			serialNumber = tokenAuth.getTokenSerial();
			authorizationCode = tokenAuth.getAuthCode();
			showNextStep();
			hideSpinner();
		} catch ( Exception ex) {
			errorDialog = DialogFactory.createAlert(errorTitle,	activationUnknownError,	this,
					errorOkLabel,isFinishing());
			hideSpinner();
		}
	}


	/**
	 * Handles failure codes of the user-data request; the alert is kept in errorDialog, so onPause
	 * can dismiss it.
	 */
	@Override
	public void onFailureCode(int errorCode) {

		switch (errorCode) {
			// A -9206 code shows the missing-email text without a client id. Every code hides the spinner.
			case -9206:
				DialogFactory.createAlert(
						errorTitle,
						activationMissingEmail,
						this,
						errorOkLabel,
						isFinishing());
				hideSpinner();
				break;
			default:
				errorDialog =  DialogFactory.createAlert(
						errorTitle,
						ClientIdentifiers.buildClientIdWithPrefix(firstValue, errorCode, activation400error),
						this, errorOkLabel, isFinishing());
				hideSpinner();
		}
	}

	/**
	 * Success of the "derivate" request. The first block stores the sent flag, plus the activation
	 * id and email only when both are non-empty. A storage failure there is ignored. The second
	 * block persists the token and keys and saves once.
	 */
	@Override
	public void onStatusReceived(ActivationDetails data) {
		serverTime = DigipassFacade.encodeLong(Long.valueOf(data.getServerTime()));
		try {
			sessionManager.getSdk().putString(PreferenceKeys.deviceDetailsSentFlagKey, Boolean.TRUE.toString());
			if (!TextUtils.isEmpty(data.getActivationId())) {
				if (!TextUtils.isEmpty(data.getEmail())) {
					userEmail = data.getEmail();
					sessionManager.getSdk().putString(PreferenceKeys.activationIdKey, data.getActivationId());
					sessionManager.getSdk().putString(PreferenceKeys.emailAddressKey, data.getEmail());
				}
			}
		} catch (StorageException ex) {
			// storage failures here do not stop the activation
		}
		// Set before the token data is persisted, so even if persisting fails, a saved state
		// carries activated=true and recreation sends the user to the welcome screen.
		activated = true;
		try {
			sessionManager.getSdk().putString(PreferenceKeys.tokenSerialKey, digipassSession.getLabel());
			sessionManager.getSdk().putString(PreferenceKeys.biometricUsedKey, String.valueOf(false));
			sessionManager.getSdk().putString(PreferenceKeys.sdkVersionKey, "4.20.1");
			sessionManager.getSdk().putString(PreferenceKeys.timeShiftKey, String.valueOf(serverTime));
			sessionManager.getSdk().putBytes(PreferenceKeys.svKey, firstKeyBytes);
			sessionManager.getSdk().putBytes(PreferenceKeys.dvKey, secondKeyBytes);
			sessionManager.getSdk().putString(PreferenceKeys.instanceNumberKey, String.valueOf(0));
			sessionManager.getSdk().putString(PreferenceKeys.pinAlgorithmKey, String.valueOf(digipassSession.getKind()));
			sessionManager.getSdk().putString(PreferenceKeys.migratedKey, String.valueOf(false));
			sessionManager.getSdk().putString(PreferenceKeys.languageKey, currentLanguageCode());
			// The temporary serial and codes are removed before save. That way a single
			// save persists both the new token data and the removals.
			clearStoredKeys();
			sessionManager.save();
			// The activation is submitted with the token label and FCM token only when an FCM
			// token is stored; the flow advances either way.
			final String fcmToken = deviceHelper.getFcmToken();
			if (fcmToken != null) {
				requestActivationWith(digipassSession.getLabel(), fcmToken);
			}
			showNextStep();
		}
		catch (StorageException se) {
			// A storage failure shows an alert with prefix 2 and the StorageException code,
			// passing this as the dismiss listener. Closing it reaches onAlertClosed, which ends
			// the task.
			errorDialog = DialogFactory.createAlertWithDismiss("",ClientIdentifiers
					.buildClientIdWithPrefix(secondValue,se.getCode(), errorPrefixMessage),
					this, popupOkLabel,isFinishing(), this);
		}

		hideSpinner();
	}

	/**
	 * -1022 gets the invalid-activation-code text; every other code gets the generic prefix
	 * message, both with prefix 2.
	 */
	@Override
	public void onStatusError(int errorCode) {
		hideSpinner();
		if(errorCode == -1022) {
			DialogFactory.createAlert(errorTitle, ClientIdentifiers.buildClientIdWithPrefix(secondValue, errorCode, invalidActivationCode),
					ActivationActivity.this, errorOkLabel, isFinishing());
		} else {
			DialogFactory.createAlert(errorTitle, ClientIdentifiers.buildClientIdWithPrefix(secondValue, errorCode, errorPrefixMessage),
					ActivationActivity.this, errorOkLabel, isFinishing());
		}
	}

	/**
	 * Same split as onNetworkFailure, but with prefix 2 and code 9005 when a network is available.
	 */
	@Override
	public void onStatusFailure() {
		if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
			DialogFactory.createAlert(errorTitle, internetError, this, errorOkLabel, isFinishing());
		} else {
			DialogFactory.createAlert(errorTitle, ClientIdentifiers.buildClientIdWithPrefix(secondValue, 9005, errorPrefixMessage),
					ActivationActivity.this, errorOkLabel, isFinishing());
		}
		hideSpinner();
	}

	/**
	 * An empty PIN skips key creation and shows the completion alert, whose dismissal ends the
	 * task. A non-empty PIN opens the keys, verifies them and creates a challenge for the
	 * derivation request.
	 */
	@Override
	public void onPair(String errorMessage, String pin) {
		if (!pin.isEmpty()) {
			pinCode = pin;
			// Combines the server data, SMS code, nonce, PIN and device identifier. A code of 0
			// yields the key and data bytes; any other code shows an alert with prefix 1 and
			// nothing is sent.
			BytesError keysOpening = DigipassFacade.createResponseFromStrings(serverData, null, authCode, nonce, pin, deviceIdentifier, null);
			if (keysOpening.getCode() == 0) {
				firstKeyBytes = keysOpening.getKey();
				secondKeyBytes = keysOpening.getData();
				// digipassSession now holds the verified state, whose label becomes the serial in
				// sendDerivationRequest.
				digipassSession = DigipassFacade.verify(firstKeyBytes, secondKeyBytes);
				// The challenge is computed for serverTime minus 32 with the value 1, using the
				// same PIN and device identifier.
				TextError challengeCreation = DigipassFacade.createChallengeFromString(firstKeyBytes, secondKeyBytes, pin, serverTime - 32, 1, deviceIdentifier, null);
				if (challengeCreation.getCode() == 0) {
					sendDerivationRequest(challengeCreation.getText());
					// The challenge's data replaces the bytes from the opening step;
					// onStatusReceived writes secondKeyBytes under dvKey.
					secondKeyBytes = challengeCreation.getData();
					showSpinner();
				}
				else {
					DialogFactory.createAlert(errorTitle,
							ClientIdentifiers.buildClientIdWithPrefix(
									firstValue,
									challengeCreation.getCode(),
									errorPrefixMessage),
							this,
							errorOkLabel,
							isFinishing());
				}
			}
			else{
				DialogFactory.createAlert(
						errorTitle,
						ClientIdentifiers.buildClientIdWithPrefix(
								firstValue,
								keysOpening.getCode(),
								errorPrefixMessage),
						this,
						errorOkLabel,
						isFinishing());
			}
		}
		else{
			// The completion alert passes this as the dismiss listener, so onAlertClosed runs when
			// it is closed.
			errorDialog = DialogFactory.createAlertWithDismiss("",activationCompleteMessage,
			this, popupOkLabel,isFinishing(), this);
		}
	}

	/**
	 * Sends the challenge text under "derivationCode" with the verified token label as serial; the
	 * reply arrives in onStatusReceived, onStatusError or onStatusFailure.
	 */
	private void sendDerivationRequest(String derivationCode) {
		final Map<String, String> activationParams = new HashMap<>();
		activationParams.put("request", "derivate");
		activationParams.put("serial", digipassSession.getLabel());
		activationParams.put("derivationCode", derivationCode);
		activationParams.put("version", "4.20.1");

		derivationPresenter.checkStatus(activationParams);
	}

	@Override
	public void onAlertClosed() {
		finishAndRemoveTask();
	}

	@Override
	public void onCancel() {
		/*
		 * Move on to the next step
		 */
		showNextStep();
	}

	/*
	 * Show the next step , to be used in case of skipping step and success
	 */
	private void showNextStep(){
		// Chooses the fragment after currentStep and updates the step through setCurrentStep. For
		// example, PIN_CODE_SETUP on API 23+ with a secure device goes to BIOMETRIC_SETUP;
		// otherwise it goes to EMAIL_VERIFICATION when userEmail is non-empty, else to SUCCESS.
		Fragment newFragment = null;
		switch (currentStep){
			case USERNAME:
				newFragment= new ActivationIDCardSerialFragment();
				setCurrentStep(ActivationStep.ID_CARD);
				break;
			case ID_CARD:
				newFragment = new ActivationDataValidationFragment();
				Bundle bundle = new Bundle();
				bundle.putString("onb_user_name", userName);
				bundle.putString("onb_id_serial",idSerial);
				bundle.putString("onb_id_number",idNumber);
				newFragment.setArguments(bundle);
				setCurrentStep(ActivationStep.VISUAL_CONFIRMATION);
				break;
			case VISUAL_CONFIRMATION:
				newFragment = new ActivationConfirmSMSFragment();
				setCurrentStep(ActivationStep.SMS_CODE);
				break;
			case SMS_CODE:
				Bundle bundlePin = new Bundle();
				// The PIN bounds come from digipassSession, so this branch needs onActivated to
				// have parsed the server data first.
				bundlePin.putInt(PinSetupFragment.MIN_PIN_LENGTH_KEY, digipassSession.getCount());
				bundlePin.putInt(PinSetupFragment.MAX_PIN_LENGTH_KEY, digipassSession.getSize());
				newFragment = new PinSetupFragment();
				newFragment.setArguments(bundlePin);
				setCurrentStep(ActivationStep.PIN_CODE_SETUP);
				break;
			case PIN_CODE_SETUP:
				// The fingerprint fragment gets the PIN entered in onPair, so pinCode must be set
				// before this step.
				if(Build.VERSION.SDK_INT >= 23 && DeviceSecurityChecker.isDeviceSecure(this)){
						newFragment = new FingerprintFragment();
						Bundle fingerBundle = new Bundle();
						fingerBundle.putString("KEY_STATE", String.valueOf(FingerprintFragment.FragmentState.ACTIVATION));
						fingerBundle.putString("KEY_PIN", pinCode);
						newFragment.setArguments(fingerBundle);
						setCurrentStep(ActivationStep.BIOMETRIC_SETUP);
				}else if(!TextUtils.isEmpty(userEmail)){
					newFragment = new EmailVerificationFragment();
					Bundle bundleEmail = new Bundle();
					bundleEmail.putString("onb_user_email", userEmail);
					newFragment.setArguments(bundleEmail);
					setCurrentStep(ActivationStep.EMAIL_VERIFICATION);
				}else {
					newFragment = new ActivationSuccessFragment();
					setCurrentStep(ActivationStep.SUCCESS);
				}
				break;
			case BIOMETRIC_SETUP:
				if(!TextUtils.isEmpty(userEmail)){
					newFragment = new EmailVerificationFragment();
					Bundle bundleEmail = new Bundle();
					bundleEmail.putString("onb_user_email", userEmail);
					newFragment.setArguments(bundleEmail);
					setCurrentStep(ActivationStep.EMAIL_VERIFICATION);
				}else {
					newFragment = new ActivationSuccessFragment();
					setCurrentStep(ActivationStep.SUCCESS);
				}
				break;
			case EMAIL_VERIFICATION:
				newFragment = new ActivationSuccessFragment();
				setCurrentStep(ActivationStep.SUCCESS);
				break;
			default:
				break;
		}
		replaceFragment(newFragment);
	}

	/**
	 * Sends the collected user name, ID serial and number, any stored token serial, the device
	 * identifier and the device name; the reply comes through onActivationResult or onFailureCode.
	 */
	@Override
	public void onDataConfirmed() {
		String cachedToken = null;
		try {
			cachedToken = sessionManager.getSdk().getString(PreferenceKeys.tokenSerialKey);
		} catch (StorageException se) {
			// without a stored serial the request is sent with null
		}
		// A StorageException above leaves cachedToken null, and the request is still sent.
		activationPresenter.requestActivation(
				userName,
				idSerial,
				idNumber,
				cachedToken,
				deviceIdentifier,
				DeviceNameResolver.getDeviceName(getContentResolver()));
	}

	/**
	 * Shows the overlay and starts the rotate animation; hideSpinner clears the animation and
	 * removes the overlay from layout.
	 */
	@Override
	public void showSpinner() {
		this.spinnerContainer.setVisibility(View.VISIBLE);
		Animation rotateAnim = AnimationUtils.loadAnimation(ActivationActivity.this, R.anim.rotate);
		spinnerView.startAnimation(rotateAnim);
	}

	@Override
	public void hideSpinner() {
		spinnerView.clearAnimation();
		spinnerContainer.setVisibility(View.GONE);
	}

	/**
	 * Sends the token serial and the parameter map built by buildSerialParams.
	 */
	public void requestActivationWith(String serial, String ttb) {
		activationPresenter.submitActivation(serial, buildSerialParams(serial, ttb));
	}

	@Override
	public void onBack() {
		    showNextStep();
	}

	/**
	 * Shows a new PIN setup fragment with the same bounds as showNextStep but leaves currentStep
	 * unchanged, so the next advance still starts from PIN_CODE_SETUP.
	 */
	@Override
	public void onRetry(){
		Bundle bundlePin = new Bundle();
		bundlePin.putInt(PinSetupFragment.MIN_PIN_LENGTH_KEY, digipassSession.getCount());
		bundlePin.putInt(PinSetupFragment.MAX_PIN_LENGTH_KEY, digipassSession.getSize());
		PinSetupFragment pinSetupFragment = new PinSetupFragment();
		pinSetupFragment.setArguments(bundlePin);
		replaceFragment(pinSetupFragment);
	}

	public void onRetry2() { /* Intentionally Empty */}

	@Override
	public void onNext() {
		showNextStep();
	}

	/**
	 * Removes the temporary serial, activation code and authorization code when present;
	 * onStatusReceived calls this before save, so the removals are persisted together with the new
	 * token data.
	 */
	private void clearStoredKeys(){
		if (sessionManager.getSdk().contains(PreferenceKeys.tempTokenSerialKey)) {
			sessionManager.getSdk().remove(PreferenceKeys.tempTokenSerialKey);
		}
		if (sessionManager.getSdk().contains(PreferenceKeys.tempActivationCodeKey)) {
			sessionManager.getSdk().remove(PreferenceKeys.tempActivationCodeKey);
		}
		if (sessionManager.getSdk().contains(PreferenceKeys.tempAuthorizationCodeKey)) {
			sessionManager.getSdk().remove(PreferenceKeys.tempAuthorizationCodeKey);
		}
	}

	@OnClick(R.id.activation_back)
	public void activationBackPressed() {goBack();}

	/**
	 * For steps up to PIN_CODE_SETUP, back pops one fragment and steps back one enum value. For
	 * example, SMS_CODE (ordinal 3) becomes VISUAL_CONFIRMATION (ordinal 2). With an empty back
	 * stack the activity finishes. After biometric or email setup the whole task is closed, and
	 * SUCCESS ignores back.
	 */
	public void goBack() {
		switch (currentStep){
			case USERNAME:
			case ID_CARD:
			case VISUAL_CONFIRMATION:
			case SMS_CODE:
			case PIN_CODE_SETUP:
				if(getSupportFragmentManager().getBackStackEntryCount() >= 1){
					getSupportFragmentManager().popBackStack();
					setCurrentStep(ActivationStep.values()[currentStep.ordinal() - 1]);

				}else{
					finish();
				}
				break;
			case BIOMETRIC_SETUP:
			case EMAIL_VERIFICATION:
				finishAndRemoveTask();
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * A touch down outside the focused EditText clears its focus and hides the keyboard; any
	 * exception from the input method manager is ignored, and the event is still dispatched.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v instanceof EditText) {
				Rect outRect = new Rect();
				v.getGlobalVisibleRect(outRect);
				// getGlobalVisibleRect gives screen coordinates, matching the raw event
				// coordinates compared here.
				if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
					v.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					try {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					catch (Exception ignored){
					}
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Finishes this activity and opens home in a new, cleared task.
	 */
	public void goToHome() {
		finish();
		Intent homeIntent = new Intent(this, HomeActivity.class);
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(homeIntent);
	}


	/**
	 * Keeps currentStep, toolbar title, progress bar visibility and progress value in step.
	 * BIOMETRIC_SETUP also hides the up button, and SUCCESS hides the progress bar by setting its
	 * alpha to 0.
	 */
	public  void setCurrentStep(ActivationStep currentStep) {
		this.currentStep = currentStep;
		switch (currentStep){
			case BIOMETRIC_SETUP:
				setToolbarTitle(screenTitleFingerprint);
				if(getSupportActionBar() != null) {
					getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				}
				topProgressBarLayout.setAlpha(1.0f);
				break;
			case USERNAME:
			case ID_CARD:
			case VISUAL_CONFIRMATION:
			case SMS_CODE:
				setToolbarTitle(screenTitleActivation);
				break;
			case PIN_CODE_SETUP:
				setToolbarTitle(screenTitlePin);
				topProgressBarLayout.setAlpha(1.0f);
				break;
			case SUCCESS:
				topProgressBarLayout.setAlpha(0f);
			default:
				break;
		}
		if (progressByStep.containsKey(currentStep.toString())) {
			mActivationProgress.setProgress(progressByStep.get(currentStep.toString()));
		}
	}

	/**
	 * Maps the default locale's language to an ApplicationClass.Language constant; a language with
	 * no matching constant falls back to EN, stored as "en".
	 */
	private String currentLanguageCode() {
		ApplicationClass.Language l;
		try{
			l = ApplicationClass.Language.valueOf(Locale.getDefault().getLanguage().toUpperCase());
		}
		catch(Exception ex){
			l = ApplicationClass.Language.EN;
		}
		return l.toString().toLowerCase();
	}

	/**
	 * Only dialogs assigned to errorDialog are dismissed here; other alerts stay open.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(errorDialog != null) {
			errorDialog.dismiss();
		}
	}

	/**
	 * Writes activated, step, showingBack and email; onCreate reads back activated, step and
	 * email.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean(keyActivated, activated);
		savedInstanceState.putString(keyState, currentStep.toString());
		savedInstanceState.putBoolean(keyShowingBack, showingBack);
		savedInstanceState.putString(keyUserEmail, userEmail);
	}
}
