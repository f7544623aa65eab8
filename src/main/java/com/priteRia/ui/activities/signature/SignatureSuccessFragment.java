/*
 * Shows the outcome of a signature step and finishes the hosting activity after a fixed countdown.
 * The host passes mode, status and message through the setters before the view is built, because
 * onCreateView reads them once to choose the title, text and image. The same method starts a
 * one-shot CountDownTimer whose onFinish closes the activity. onDestroyView cancels that timer.
 */
package com.priteRia.ui.activities.signature;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.ButterKnife;

import com.priteRia.R;
import com.priteRia.ui.base.BaseFragment;

/**
 * Shows the result of a signature and closes the activity after a short countdown.
 */
public class SignatureSuccessFragment extends BaseFragment {


    private String mode;
    private String status;
    private String message;
    /**
     * With the default of 5 the timer gets 5 * 1000 = 5000 ms for both its total length and its
     * tick interval.
     */
    private int countdownSeconds = 5;
    private CountDownTimer countDownTimer;


    public SignatureSuccessFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_signature_succes, container, false);
        ButterKnife.bind(this, view);
        TextView description = (TextView) view.findViewById(R.id.descriptionTextView);
        TextView title = (TextView) view.findViewById(R.id.titleTextView);
        AppCompatImageView successImg = (AppCompatImageView) view.findViewById(R.id.success_fragment_img);

        // Tick interval equals total length, so the timer in effect only fires onFinish after 5000
        // ms.
        countDownTimer = new CountDownTimer(countdownSeconds * 1000, countdownSeconds * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // not used
            }

            @Override
            public void onFinish() {
                // The timer keeps running after the view is gone, so it is cancelled in onDestroyView() to
                // avoid finishing an activity the fragment no longer belongs to.
                SignatureSuccessFragment.this.getActivity().finish();
            }

        }.start();


        // "Settings" shows a fixed resource text. "pending" defers to status. Any other mode, null
        // included, keeps the texts and image exactly as inflated.
        if (mode != null && mode.equals("Settings")) {

            description.setText(R.string.george_signature_succes_mesage);
        } else if ("pending".equals(mode)) {

            // In pending mode status must already be set. compareTo returning 0 means it equals
            // "received", which keeps the success title and image and shows only the message.
            if (this.status.compareTo("received") == 0) {

                description.setText(message);
            } else {

                // Any status other than "received" gets an error title. The image becomes
                // INVISIBLE rather than GONE, so the layout keeps its space.
                title.setText(getString(R.string.pending_authorize_error_message));
                successImg.setVisibility(View.INVISIBLE);
                description.setText(message);
            }
        }


        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check plus the reset let onDestroyView run again without cancelling twice. A
        // rebuilt view creates a fresh timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
