/*
 * Wires PinSetupFragment's annotated fields and click handlers to the inflated card view;
 * ButterKnife.bind in onCreateView creates it. The constructor looks up each required view and
 * fails if one is missing or of the wrong type. It also puts click listeners on the send and back
 * views that call sendClicked and backClicked, and copies the integer and string resources into
 * the fragment. unbind reverses the view bindings and then defers to BaseFragment_ViewBinding.
 */
package com.priteRia.ui.activities.activation;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priteRia.R;
import com.priteRia.ui.base.BaseFragment_ViewBinding;
import com.google.android.material.textfield.TextInputLayout;

/**
 * oldPinTitleTextView is not bound here; onCreateView looks it up itself with findViewById.
 */
public class PinSetupFragment_ViewBinding extends BaseFragment_ViewBinding {
	private PinSetupFragment target;

	/**
	 * Kept only so that unbind can remove the click listeners it set.
	 */
	private View sendDataView;
	private View backView;

	public PinSetupFragment_ViewBinding(final PinSetupFragment finalTarget, View source) {
		// The base binding receives the target and the view's context before this class binds its
		// own members.
		super(finalTarget, source.getContext());
		target = finalTarget;

		View view;
		view = Utils.findRequiredView(source, R.id.sendDataTextView, "field 'sendData' and method 'sendClicked'");
		finalTarget.sendData = Utils.castView(view, R.id.sendDataTextView, "field 'sendData'", TextView.class);
		sendDataView = view;
		// DebouncingOnClickListener ignores a click that comes right after an earlier one, so a
		// quick double tap calls sendClicked only once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				finalTarget.sendClicked();
			}
		});
		finalTarget.pinCode1EditText = Utils.findRequiredViewAsType(source, R.id.pinCode1EditText, "field 'pinCode1EditText'", EditText.class);
		finalTarget.pinCode2EditText = Utils.findRequiredViewAsType(source, R.id.pinCode2EditText, "field 'pinCode2EditText'", EditText.class);
		finalTarget.oldPinEditText = Utils.findRequiredViewAsType(source, R.id.oldPinCodeEditText, "field 'oldPinEditText'", EditText.class);
		view = Utils.findRequiredView(source, R.id.password_card_back, "field 'passWordBack' and method 'backClicked'");
		finalTarget.passWordBack = Utils.castView(view, R.id.password_card_back, "field 'passWordBack'", AppCompatImageView.class);
		backView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				finalTarget.backClicked();
			}
		});
		finalTarget.progressBar = Utils.findRequiredViewAsType(source, R.id.passwordStrengthProgressBar, "field 'progressBar'", ProgressBar.class);
		finalTarget.cardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", LinearLayout.class);
		finalTarget.pin1TitleTextView = Utils.findRequiredViewAsType(source, R.id.pin1TitleTextView, "field 'pin1TitleTextView'", TextInputLayout.class);
		finalTarget.pin2TitleTextView = Utils.findRequiredViewAsType(source, R.id.pin2TitleTextView, "field 'pin2TitleTextView'", TextInputLayout.class);
		finalTarget.passwordComplexContainer = Utils.findRequiredViewAsType(source, R.id.password_complexity_container, "field 'passwordComplexContainer'", LinearLayout.class);
		finalTarget.topTitlesLL = Utils.findRequiredViewAsType(source, R.id.topTitles, "field 'topTitlesLL'", LinearLayout.class);
		finalTarget.pinChangeLL = Utils.findRequiredViewAsType(source, R.id.layout_pin_change, "field 'pinChangeLL'", LinearLayout.class);
		// Resources are read once here, so the strings and the integer reflect the configuration
		// at bind time.
		Context context = source.getContext();
		Resources res = context.getResources();

		finalTarget.minPinStrength = res.getInteger(R.integer.min_pin_strength);
		finalTarget.wrongPinText = res.getString(R.string.pin_confirmation_wrong_pin);
		finalTarget.pinLockedText = res.getString(R.string.pin_confirmation_locked);
		finalTarget.pinTooShort = res.getString(R.string.pin_too_short);
		finalTarget.pinTooLong = res.getString(R.string.pin_too_long);
		finalTarget.pin1Length = res.getString(R.string.password_pin1_length);
		finalTarget.pin2Length = res.getString(R.string.password_pin2_length);
		finalTarget.pinNoMatch = res.getString(R.string.password_pin_no_match);
		finalTarget.passwordPinStrenght = res.getString(R.string.password_pin_strength);
		finalTarget.newPinTitle = res.getString(R.string.password_new_pin_code_title);
	}

	@Override
	public void unbind() {
		PinSetupFragment finalTarget = target;
		// A second call throws, because the first call has already cleared target.
		if (finalTarget == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		target = null;

		// Only the view fields are nulled; the resource strings and minPinStrength stay on the
		// fragment.
		finalTarget.sendData = null;
		finalTarget.pinCode1EditText = null;
		finalTarget.pinCode2EditText = null;
		finalTarget.oldPinEditText = null;
		finalTarget.passWordBack = null;
		finalTarget.progressBar = null;
		finalTarget.cardView = null;
		finalTarget.pin1TitleTextView = null;
		finalTarget.pin2TitleTextView = null;
		finalTarget.passwordComplexContainer = null;
		finalTarget.topTitlesLL = null;
		finalTarget.pinChangeLL = null;

		// Clearing the listeners stops the views from keeping the fragment reachable through the
		// anonymous listener classes.
		sendDataView.setOnClickListener(null);
		sendDataView = null;
		backView.setOnClickListener(null);
		backView = null;

		super.unbind();
	}
}
