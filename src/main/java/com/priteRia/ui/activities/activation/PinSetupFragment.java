/*
 * Collects a new PIN, and in PIN_CHANGE mode the current one as well, rates the first new PIN with
 * zxcvbn and passes the pair to the hosting context's PairListener. onCreate reads the length
 * bounds and the mode from the arguments. onCreateView binds the views with ButterKnife, shows the
 * fields the mode needs and builds a 300 ms CountDownTimer. Typing in the first PIN field starts
 * that timer; when it finishes it runs updateStrength, which stores the level that validateNewPin
 * checks later. The send button runs verifyOldPin (change mode only) and then validateNewPin
 * before calling onPair.
 */
package com.priteRia.ui.activities.activation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindInt;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priteRia.R;
import com.priteRia.application.ApplicationClass;
import com.priteRia.listeners.PairListener;
import com.priteRia.listeners.ResultCallback;
import com.priteRia.ui.base.CardBaseFragment;
import com.priteRia.utils.ClientIdentifiers;
import com.priteRia.utils.DialogFactory;
import com.priteRia.security2.PreferenceKeys;
import com.priteRia.storage.TokenDataHolder;
import com.google.android.material.textfield.TextInputLayout;
import com.nulabinc.zxcvbn.Strength;
import com.nulabinc.zxcvbn.Zxcvbn;
import com.cyvevex.digipass.sdk.DigipassFacade;
import com.cyvevex.digipass.sdk.error.KeyError;
import com.cyvevex.digipass.sdk.utils.error.StorageException;

/**
 * Registered as a TextWatcher on pinCode1EditText only, so the strength follows the first new PIN
 * and not the confirmation; only onTextChanged does any work.
 */
public class PinSetupFragment extends CardBaseFragment implements TextWatcher {

	/**
	 * Selected from the "state" argument by exact constant name; PIN_CHANGE adds the old-PIN row
	 * and the old-PIN check before submit.
	 */
	public enum PinMode {
		PIN_SETUP, PIN_CHANGE
	}

	public static String MIN_PIN_LENGTH_KEY = "MIN_PIN_LENGTH";
	public static String MAX_PIN_LENGTH_KEY = "MAX_PIN_LENGTH";
	public static String COLOR_KEY = "color";
	public static String SETTINGS_KEY = "settings";

	@BindView(R.id.sendDataTextView) TextView sendData;
	@BindView(R.id.pinCode1EditText) EditText pinCode1EditText;
	@BindView(R.id.pinCode2EditText) EditText pinCode2EditText;
	@BindView(R.id.oldPinCodeEditText) EditText oldPinEditText;
	@BindView(R.id.password_card_back) AppCompatImageView passWordBack;
	@BindView(R.id.passwordStrengthProgressBar) ProgressBar progressBar;
	@BindView(R.id.card_view) LinearLayout cardView;

	@BindView(R.id.pin1TitleTextView) TextInputLayout pin1TitleTextView;
	@BindView(R.id.pin2TitleTextView) TextInputLayout pin2TitleTextView;
	@BindView(R.id.password_complexity_container) LinearLayout passwordComplexContainer;

	@BindView(R.id.topTitles) LinearLayout topTitlesLL;
	@BindView(R.id.layout_pin_change) LinearLayout pinChangeLL;

	@BindInt(R.integer.min_pin_strength) int minPinStrength;

	@BindString(R.string.pin_confirmation_wrong_pin) String wrongPinText;
	@BindString(R.string.pin_confirmation_locked) String pinLockedText;
	@BindString(R.string.pin_too_short) String pinTooShort;
	@BindString(R.string.pin_too_long) String pinTooLong;
	@BindString(R.string.password_pin1_length) String pin1Length;
	@BindString(R.string.password_pin2_length) String pin2Length;
	@BindString(R.string.password_pin_no_match) String pinNoMatch;
	@BindString(R.string.password_pin_strength) String passwordPinStrenght;
	@BindString(R.string.password_new_pin_code_title) String newPinTitle;

	PairListener submitListener;
	private ResultCallback flowListener;

	private Zxcvbn zxcvbn;
	private Integer minPinLength;
	private Integer maxPinLength;

	/**
	 * True from the timer's start until its onFinish. While it is true, further keystrokes do not
	 * restart the timer, so the strength is recomputed 300 ms after the first change of a burst,
	 * not after the last.
	 */
	private boolean timerRunning = false;
	private CountDownTimer timer;

	/**
	 * Last level passed to updateStrengthBar, and 0 until the timer first fires; validateNewPin
	 * refuses any value at or below 0.
	 */
	private int strengthLevel = 0;

	private PinMode mode = PinMode.PIN_SETUP;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get the arguments
		Bundle args = getArguments();
		if (args != null) {
			// The bounds are read only when both keys are present; otherwise both stay null.
			// validateNewPin and the bundle write in onSaveInstanceState unbox them, so both must be set before
			// either runs.
			if (
				args.containsKey(PinSetupFragment.MIN_PIN_LENGTH_KEY)
				&& args.containsKey(PinSetupFragment.MAX_PIN_LENGTH_KEY)
			) {
				try {
					minPinLength = args.getInt(PinSetupFragment.MIN_PIN_LENGTH_KEY);
					maxPinLength = args.getInt(PinSetupFragment.MAX_PIN_LENGTH_KEY);
				} catch (Exception e) {
				}
			}

			if (
				args.containsKey("state")
			) {
				try {
					// A string that names no constant makes valueOf throw, which the empty catch
					// swallows, so the mode stays PIN_SETUP.
					mode = PinMode.valueOf(args.getString("state"));
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View frontView = inflater.inflate(com.priteRia.R.layout.password_card_front, container, false);
		ButterKnife.bind(this, frontView);

		// Change mode shows the old-PIN row and gives all three fields watchers that switch their
		// visibility toggle; INVISIBLE keeps the space of the hidden layout, unlike GONE.
		if (this.mode == PinMode.PIN_CHANGE) {
			pinChangeLL.setVisibility(View.VISIBLE);
			topTitlesLL.setVisibility(View.INVISIBLE);

			TextInputLayout oldPinTitle = (TextInputLayout) frontView.findViewById(R.id.oldPinTitleTextView);
			oldPinTitle.setVisibility(View.VISIBLE);
			pin1TitleTextView.setHint(this.newPinTitle);

			PasswordToggleWatcher oldPinToggleWatcher = new PasswordToggleWatcher();
			oldPinToggleWatcher.layout = oldPinTitle;
			oldPinEditText.addTextChangedListener(oldPinToggleWatcher);
			oldPinEditText.setHint(getString(R.string.password_change_old));

			PasswordToggleWatcher newPin1ToggleWatcher = new PasswordToggleWatcher();
			newPin1ToggleWatcher.layout = pin1TitleTextView;
			pinCode1EditText.addTextChangedListener(newPin1ToggleWatcher);
			pinCode1EditText.setHint(getString(R.string.password_change_new));

			PasswordToggleWatcher newPin2ToggleWatcher = new PasswordToggleWatcher();
			newPin2ToggleWatcher.layout = pin2TitleTextView;
			pinCode2EditText.addTextChangedListener(newPin2ToggleWatcher);
			pinCode2EditText.setHint(getString(R.string.password_change_new_confirm));

		} else {
			pinChangeLL.setVisibility(View.INVISIBLE);
			topTitlesLL.setVisibility(View.VISIBLE);
		}

		final LinearLayout card = (LinearLayout) frontView.findViewById(R.id.card_view);
		zxcvbn = new Zxcvbn();

		pinCode1EditText.addTextChangedListener(this);
		// On each layout pass the card's current height is recorded in a posted runnable, so it is
		// read after the pass has finished.
		card.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override public void onGlobalLayout() {
				card.post(new Runnable() {

					@Override public void run() {
						h = card.getHeight();

					}
				});
			}
		});

		Drawable progressDrawable = getResources().
			getDrawable(R.drawable.password_strength_progressbar);
		progressBar.setProgressDrawable(progressDrawable);
		// A maximum of 100 matches the percentages that updateStrengthBar sets.
		progressBar.setMax(100);
		progressBar.setProgress(0);

		// A single 300 ms interval: onTick does nothing, and onFinish recomputes the strength and
		// clears timerRunning so the next keystroke can start the timer again.
		timer = new CountDownTimer(300, 300) {
			@Override public void onTick(final long millisUntilFinished) {
			}
			@Override public void onFinish() {
				updateStrength();
				timerRunning = false;
			}
		}
		;
		return frontView;
	}

	/**
	 * Maps a 0–4 score to a percentage: 0→0, 1→30, 2→60, and both 3 and 4→100. Any other level is
	 * still stored in strengthLevel but leaves the bar unchanged.
	 */
	private void updateStrengthBar(int level) {
		strengthLevel = level;
		switch (level) {
			case 4:
				progressBar.setProgress(100);
			break;
			case 3:
				progressBar.setProgress(100);
			break;
			case 2:
				progressBar.setProgress(60);
			break;
			case 1:
				progressBar.setProgress(30);
			break;
			case 0:
				progressBar.setProgress(0);
			break;
		}
	}

	@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (timerRunning == false) {
			// Cancelling before start resets a timer that may still be counting. Changes that
			// arrive while the timer runs are not lost, because updateStrength reads the field's
			// current text when it fires.
			timer.cancel();
			timer.start();
			timerRunning = true;
		}
	}

	private void updateStrength() {
		String password = pinCode1EditText.getText().toString();
		Strength strength = zxcvbn.measure(pinCode1EditText.getText().toString());

		// When DigipassFacade.isValidInput returns false, the zxcvbn score is used with 0 raised
		// to 1, so a score of 0 shows 30% and passes the strength check. When it returns true, the
		// bar and strengthLevel are set to 0.
		if (!DigipassFacade.isValidInput(password)) {
			if (strength.getScore() == 0){
				strength.setScore(1);
			}
			updateStrengthBar(strength.getScore());
		} else {
			updateStrengthBar(0);
		}

		// The complexity container is shown only while the first field has text.
		if (password.length() > 0) {
			passwordComplexContainer.setVisibility(View.VISIBLE);
		} else {
			passwordComplexContainer.setVisibility(View.GONE);
		}
	}

	private boolean verifyOldPin(String oldPin) {
		try {
			// Builds an activation from the two stored SDK keys and the typed PIN; the method
			// returns true only when the code is 0.
			final KeyError keyError = DigipassFacade.createActivationFromString(
				TokenDataHolder.getInstance().getSdk().getBytes(PreferenceKeys.svKey),
				TokenDataHolder.getInstance().getSdk().getBytes(PreferenceKeys.dvKey),
				oldPin,
				ApplicationClass.extraConfig
			);

			// The returned data is stored before the code is examined, so this runs whatever the
			// code is.
			TokenDataHolder.getInstance().storeSeed(keyError.getData(), true);

			if (keyError.getCode() == 0) {
				return true;
			} else if (
				keyError.getCode() == -4029
			) {
				DialogFactory.createAlert("", String.format(wrongPinText, keyError.getOffset()), getActivity(), errorOkLabel, getActivity().isFinishing());
			} else if (
				keyError.getCode() == -4027
			) {
				DialogFactory.createAlert("", pinTooLong, getActivity(), errorOkLabel, getActivity().isFinishing());
			} else if (
				keyError.getCode() == -4026
			) {
				DialogFactory.createAlert("", pinTooShort, getActivity(), errorOkLabel, getActivity().isFinishing());
			} else if (
				keyError.getCode() == -4031
				|| keyError.getCode() == -4030
			) {
				DialogFactory.createAlert("", pinLockedText, getActivity(), errorOkLabel, getActivity().isFinishing());
			}

			return false;
		} catch (StorageException e) {

			// A storage failure shows an identifier built from 3, the exception's code and
			// errorPrefixMessage, then falls through to return false.
			DialogFactory.createAlert("", ClientIdentifiers.buildClientIdWithPrefix(3, e.getCode(), errorPrefixMessage), getActivity(), errorOkLabel, getActivity().isFinishing());
		}

		return false;

	}

	@OnClick(R.id.password_card_back) public void backClicked() {
		getFragmentManager().popBackStack();
	}

	@OnClick(R.id.sendDataTextView) public void sendClicked() {
		// Read in both modes; in PIN_SETUP it is passed to onPair as whatever the hidden field
		// holds.
		String oldPin = oldPinEditText.getText().toString();

		if (this.mode == PinMode.PIN_CHANGE && !verifyOldPin(oldPin)) {
			return;
		}

		if (validateNewPin()) {
			submitListener.onPair(oldPin, pinCode1EditText.getText().toString());
		}
	}

	private boolean validateNewPin() {
		String pin1 = pinCode1EditText.getText().toString();
		String pin2 = pinCode2EditText.getText().toString();

		// The checks run in order and only the first failure is shown. With bounds 4 and 8, "123"
		// gets the length message even if the two fields differ. "12345" with strengthLevel 0 gets
		// the strength message. Only then are the two fields compared.
		if (
			pin1.isEmpty()
			|| pin1.length() < minPinLength
			|| pin1.length() > maxPinLength
		) {
			Toast.makeText(getActivity(), String.format(pin1Length, minPinLength, maxPinLength), Toast.LENGTH_LONG).show();
		} else if (strengthLevel <= 0) {
			Toast.makeText(getActivity(), passwordPinStrenght, Toast.LENGTH_LONG).show();
		} else if (!pin1.equals(pin2)) {
			Toast.makeText(getActivity(), pinNoMatch, Toast.LENGTH_LONG).show();
		} else {
			return true;
		}

		return false;
	}

	@Override public void afterTextChanged(Editable s) {
	}

	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same keys as the argument bundle, so onActivityCreated reads the values back under those
		// names.
		outState.putInt(MIN_PIN_LENGTH_KEY, minPinLength);
		outState.putInt(MAX_PIN_LENGTH_KEY, maxPinLength);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			// The saved values replace whatever onCreate read from the arguments.
			minPinLength = savedInstanceState.getInt(MIN_PIN_LENGTH_KEY);
			maxPinLength = savedInstanceState.getInt(MAX_PIN_LENGTH_KEY);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// This cast is not caught, so a host that is not a PairListener makes onAttach throw
		// ClassCastException.
		submitListener = (PairListener) context;

		try {
			// flowListener stays null for a host that is not a ResultCallback.
			flowListener = (ResultCallback) context;
		} catch (ClassCastException e) { }
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling prevents a pending onFinish from reaching views after they are released;
		// onCreateView builds a new timer each time.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Its layout field must be set before the watcher is added to a field, because onTextChanged
	 * posts to it.
	 */
	private class PasswordToggleWatcher implements TextWatcher {
		public TextInputLayout layout;

		@Override
		public void onTextChanged(final CharSequence s, int start, int before, int count) {
			// Turning the toggle off removes the end icon's watcher from the field, so it is done
			// after the field has called its watchers.
			layout.post(new Runnable() {
				@Override public void run() {
					// Checking the current state first means the toggle changes only when the text
					// goes from empty to non-empty or back.
					if (s.length() >= 1 && !layout.isPasswordVisibilityToggleEnabled()) {
						layout.setPasswordVisibilityToggleEnabled(true);
					} else if (s.length() == 0 && layout.isPasswordVisibilityToggleEnabled()) {
						layout.setPasswordVisibilityToggleEnabled(false);
					}
				}
			});
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(final Editable s) {

		}
	}
}
