package com.cyvevex.digipass.sdk.utils.fingerprint;

import android.animation.LayoutTransition;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvevex.digipass.sdk.utils.prompt.FingerprintConfig;

public class FingerprintDialog extends DialogFragment {

	private WorkerThread controller;
	private FingerprintConfig options;

	private TextView messageView;

	private long lastMessageTime = 0;

	/**
	 * Needed so the framework can recreate the fragment; with setRetainInstance the fields set by
	 * the other constructor are kept on rotation, but not when the process was ended.
	 */
	public FingerprintDialog() {
	}

	public FingerprintDialog(WorkerThread controller, FingerprintConfig options) {
		this.controller = controller;
		this.options = options;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retain the instance across configuration changes.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Recreated by the framework after the process ended: there is nothing to build, and
		// onResume closes it.
		if (options == null) {
			return null;
		}
		// Remove title
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Touching outside does not close the dialog, so the scan ends only through the buttons or
		// a result.
		getDialog().setCanceledOnTouchOutside(false);

		// Main container
		LinearLayout container1 = new LinearLayout(getActivity());
		container1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container1.setOrientation(LinearLayout.VERTICAL);
		container1.setBackgroundColor(options.getBackgroundColor());

		// Logo and title
		RelativeLayout container2 = new RelativeLayout(getActivity());// No transition needed
		LinearLayout.LayoutParams c2Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int c2Padding = dpToPx(24);
		c2Params.setMargins(c2Padding, dpToPx(12), c2Padding, 0);
		container2.setLayoutParams(c2Params);
		//add logo if requested
		ImageView logo = new ImageView(getActivity());
		logo.setId(View.generateViewId());
		if (options.isShowIcon()) {
			// Looks up a drawable by the custom label's name; an unknown name gives 0, which sets
			// no image.
			int resID = getActivity().getResources().getIdentifier(options.getCustomLabel(), "drawable", getActivity().getPackageName());
			logo.setImageResource(resID);
			int logoDimensions = dpToPx(40);
			logo.setMaxHeight(logoDimensions);
			logo.setMaxWidth(logoDimensions);
			logo.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			int logoPadding = dpToPx(20);
			logoParams.setMargins(0, 0, logoPadding, logoPadding);
			logoParams.addRule(RelativeLayout.ALIGN_PARENT_START);
			logoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			logo.setLayoutParams(logoParams);
			container2.addView(logo);
		} else {
			logo.setVisibility(View.GONE);
		}
		// construct title
		TextView title = new TextView(getActivity());
		title.setTextColor(options.getTextColor());
		title.setText(options.getTitle());
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// With the logo GONE, RelativeLayout ignores the rule and the title starts at the left
		// edge.
		titleParams.addRule(RelativeLayout.END_OF, logo.getId());
		title.setLayoutParams(titleParams);
		container2.addView(title);

		// Buttons
		LinearLayout container3 = new LinearLayout(getActivity()); // No transition needed
		LinearLayout.LayoutParams c3Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int c3Padding = dpToPx(12);
		c3Params.setMargins(c3Padding, 0, c3Padding, c3Padding);
		container3.setLayoutParams(c3Params);
		container3.setGravity(Gravity.END);
		//add fallback button if requested
		if (options.isForceFallback()) {
			Button button;
			if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
				button = new Button(getActivity());
			} else {
				button = new Button(getActivity(), null, android.R.style.Widget_Material_Button_Borderless);
			}
			button.setTextColor(options.getTextColor());
			button.setPadding(c3Padding, 0, c3Padding, 0);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			button.setTypeface(null, Typeface.BOLD);
			button.setText(options.getHelpText());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Success by the fallback button goes through the controller, which reports
					// onSuccess and closes the dialog.
					controller.onExtraClick();
				}
			});
			container3.addView(button);
		}
		// always add cancel button
		Button button;
		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			button = new Button(getActivity());
		} else {
			button = new Button(getActivity(), null, android.R.style.Widget_Material_Button_Borderless);
		}
		button.setTextColor(options.getTextColor());
		button.setText(options.getCancelButtonText());
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		button.setTypeface(null, Typeface.BOLD);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only dismisses here; the scan is cancelled by onDestroyView, which then reports
				// onCancel.
				controller.dismissDialog();
			}
		});
		container3.addView(button);

		// Construct the view that contains instructions (will receive help and error messages)
		LinearLayout container4 = new LinearLayout(getActivity()); // Allow transitions here
		LayoutTransition transition = new LayoutTransition();
		container4.setLayoutTransition(transition);
		container4.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams c4Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		c4Params.setMargins(c2Padding, 0, c2Padding, 0);
		messageView = new TextView(getActivity());
		messageView.setVisibility(View.INVISIBLE);
		messageView.setTextColor(options.getErrorColor());
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		container4.addView(messageView);

		// Add all the container in the main container
		container1.addView(container2);
		// Added between the title and the buttons, so help and error messages show above the
		// buttons.
		container1.addView(container4, c4Params);
		container1.addView(container3);

		return container1;
	}

	/**
	 * Helper method to convert the Density Pixel (dp) units into the corresponding number of pixels.
	 *
	 * @param dimension the Density Pixel (dp) to be converted
	 * @return the corresponding number of pixels
	 */
	private int dpToPx(int dimension) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimension, getResources().getDisplayMetrics());
	}

	public void showMessage(String message) {
		// Stamps each message so the hide task from an earlier message does not hide a newer one.
		lastMessageTime = System.currentTimeMillis();

		//set the message to the text, keep (and set) the same content-description as the message
		messageView.setText(message);
		messageView.setContentDescription(message);
		messageView.setVisibility(View.VISIBLE);

		// Inform accessibility tools and move the focus here
		messageView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
		messageView.setFocusable(true);
		messageView.setFocusableInTouchMode(true);
		// Focus is requested after 100 ms, once the view is visible and laid out, so screen
		// readers move to the message.
		messageView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Request focus after a short delay
				messageView.requestFocus();
			}
		}, 100);

		// Hide after a certain delay (allow long messages to be read)
		messageView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Ensure no other message is showing
				if (System.currentTimeMillis() - lastMessageTime >= 2 * 1000) { // 2 seconds
					messageView.setVisibility(View.INVISIBLE);
				}
			}
		}, 2 * 1000); // 2 seconds
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Every way the dialog closes, including the cancel button, stops the running scan.
		if (controller != null) {
			controller.cancel();// stop the fingerprint scan when the view is destroyed
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A dialog restored after the scan ended, for example on return to the app, is closed
		// instead of being left open. One recreated after the process ended has no scan at all.
		if (controller == null) {
			dismiss();
		} else if (!controller.isListening()) {
			controller.dismissDialog();
		}
	}

}
