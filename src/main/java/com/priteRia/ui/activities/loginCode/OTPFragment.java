/*
 * Shows a one-time code, passed in the arguments as otp_state and otp_code, with a 60-second
 * countdown bar. For LOGIN it also offers a row that hands the code to another app through a link
 * built from touch24Scheme. onCreate reads the arguments and derives the tick and progress
 * constants. onCreateView then either fills the screen and starts a Handler loop that runs every
 * 100 ms, or, when the state or code is missing, shows an error dialog with this fragment as its
 * listener. The loop finishes the activity when the time runs out, and onDestroyView removes any
 * pending run.
 */
package com.priteRia.ui.activities.loginCode;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priteRia.R;
import com.priteRia.listeners.ProgressListener;
import com.priteRia.ui.base.BaseFragment;
import com.priteRia.utils.ClientIdentifiers;
import com.priteRia.utils.DialogFactory;

import java.util.List;

public class OTPFragment extends BaseFragment implements ProgressListener {
    /**
     * 60 seconds at 10 ticks per second gives 600 ticks, posted 1000 / 10 = 100 ms apart.
     */
    private final int timeoutSeconds = 60;
    private final int ticksPerSecond = 10;
    private final int percentMax = 100;

    @BindView(R.id.loadProgress)
    ProgressBar progressBar;
    @BindView(R.id.secondsRemainingTextView)
    TextView secondsRemaining;
    @BindView(R.id.codeTextView)
    TextView codeTextView;
    @BindView(R.id.titleTextView)
    TextView titleTextView;
    @BindView(R.id.sendOTPButton)
    TextView sendOTPButton;
    @BindView(R.id.touch24RL)
    RelativeLayout touch24RL;
    @BindView(R.id.otp_code_hint)
    TextView otpCodeHint;

    @BindString(R.string.auth_code_hint)
    String otpAuthHint;
    @BindString(R.string.signature_otp_hint)
    String otpSignatureHint;
    @BindString(R.string.otp_login_code_title)
    String loginCodeTitle;
    @BindString(R.string.signature_screen_title)
    String signatureTitle;
    @BindString(R.string.touch24_scheme)
    String touch24Scheme;

    /**
     * Counts runs of the tick loop and is not reset in onCreateView, so a recreated view resumes
     * from the count already reached.
     */
    private int elapsedTicks = 0;
    private int maxTicks;
    private int maxProgress;
    private float progressScale;
    /**
     * Both stay null unless the arguments carry both keys, which sends onCreateView to the error
     * branch.
     */
    private String otpCode = null;
    private OtpState otpState;

    private Handler handler;
    private Runnable tickRunnable;

    private AlertDialog errorDialog;

    /**
     * Paired with 9008 to build the client id shown in the error dialog.
     */
    private final int errorCode = 5;

    public enum OtpState {
        LOGIN, SIGNATURE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("otp_state") && arguments.containsKey("otp_code")) {
            try {
                // valueOf throws for a null or unknown name; the exception is swallowed, so
                // otpState stays null and onCreateView takes the error branch even though otpCode
                // is set.
                this.otpState = OtpState.valueOf(arguments.getString("otp_state"));
            } catch (Exception ignored) {
            }
            this.otpCode = arguments.getString("otp_code");
        }
        // maxTicks = 60 * 10 = 600; maxProgress = 60 * 10 * 100 / 60 = 1000; progressScale = 1000
        // / 600, about 1.667, so each tick drains about 1.67 units and tick 600 reaches 0.
        this.maxTicks = timeoutSeconds * ticksPerSecond;
        this.maxProgress = timeoutSeconds * ticksPerSecond * 100 / timeoutSeconds;
        this.progressScale = (float) maxProgress / (float) maxTicks;
    }

    @OnClick(R.id.otp_screen_back)
    public void backPressed() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.touch24RL)
    public void sendClicked(@NonNull View v) {

        String otpData = null;
        // The action word is "login" or "sign". With no state, otpData stays null and the click
        // does nothing. In SIGNATURE state the row is hidden by onCreateView.
        if (otpState == OtpState.LOGIN) {
            otpData = String.format(touch24Scheme, "login", otpCode);
        } else if (otpState == OtpState.SIGNATURE) {
            otpData = String.format(touch24Scheme, "sign", otpCode);
        }
        if (otpData != null) {
            Uri uri = Uri.parse(otpData);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Hand the code over only if some app can handle the Touch24 link
            List<ResolveInfo> services =
                    getActivity().getPackageManager().queryIntentActivities(intent, 0);
            // An empty match list means no installed app handles the link, so the click is ignored
            // and the screen stays open.
            boolean isIntentSafe = services.size() > 0;
            if (isIntentSafe) {
                startActivity(intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_code_otp, container, false);
        ButterKnife.bind(this, view);
        // Both values are required; otherwise no code is shown and the error dialog replaces the
        // screen.
        if (otpState != null && otpCode != null) {
            if (otpState.equals(OtpState.LOGIN)) {
                titleTextView.setText(loginCodeTitle);
                otpCodeHint.setText(otpAuthHint);
            } else if (otpState.equals(OtpState.SIGNATURE)) {
                // The signature flow hides the row that opens the external link.
                touch24RL.setVisibility(View.GONE);
                titleTextView.setText(signatureTitle);
                otpCodeHint.setText(otpSignatureHint);
            }
            codeTextView.setText(otpCode);
            Drawable otpProgressBarDrawable = getResources().getDrawable(R.drawable.otp_progressbar);
            progressBar.setProgressDrawable(otpProgressBarDrawable);
            progressBar.setMax(maxProgress);

            handler = new Handler();
            // Counts down the code's validity and closes the screen when it expires
            tickRunnable = new Runnable() {
                @Override
                public void run() {
                    elapsedTicks++;
                    // Whole seconds come from integer division. After 15 ticks the text reads
                    // "00:" + (60 - 1) = "00:59". Ticks 1 to 9 still show "00:60", and the seconds
                    // are not zero-padded, so tick 595 shows "00:1".
                    String secondsRemainingText = "00:" + (timeoutSeconds - elapsedTicks / ticksPerSecond) + " " + getString(R.string.login_code_seconds);
                    secondsRemaining.setText(secondsRemainingText);
                    // The bar counts down from 1000: at tick 300 it is 1000 - (int) (300 * 1.667)
                    // = 500.
                    progressBar.setProgress(maxProgress - (int) (elapsedTicks * progressScale));
                    // Reposts itself every 100 ms until tick 600. The last run finishes the
                    // activity, if the fragment still has one.
                    if (elapsedTicks < maxTicks) {
                        handler.postDelayed(this, 1000 / ticksPerSecond);
                    } else {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }
            };
            // The first run is posted without delay, so the first tick shows as soon as the view
            // is ready.
            handler.post(tickRunnable);
        } else {
            // This fragment is passed as the dialog's listener, so confirming the dialog ends in
            // onAccept. The error code pairs 5 with 9008.
            errorDialog = DialogFactory.createAlertWithCallback(
                    "",
                    ClientIdentifiers.buildClientIdWithPrefix(errorCode, 9008, errorPrefixMessage),
                    getActivity(),
                    errorOkLabel,
                    getActivity().isFinishing(),
                    this
            );
            // No view is returned; the dialog's onAccept then leaves the screen.
            return null;
        }

        return view;
    }

    @Override
    public void onAccept() {
        // errorDialog is set only in the error branch of onCreateView, which is the only place
        // this fragment is handed to the dialog as its listener.
        errorDialog.dismiss();
        errorDialog = null;
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onDecline() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Removing the pending tick stops the loop from updating views that are no longer
            // displayed.
            handler.removeCallbacks(tickRunnable);
            handler = null;
            tickRunnable = null;
        }
    }
}
