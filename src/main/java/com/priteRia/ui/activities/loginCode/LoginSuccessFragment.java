/*
 * Shows the login-success layout and closes the hosting activity after a fixed delay. onCreateView
 * starts a single-run countdown, and onDestroyView cancels it so the finish call cannot fire once
 * the view is gone.
 */
package com.priteRia.ui.activities.loginCode;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.priteRia.R;
import com.priteRia.ui.base.BaseFragment;

public class LoginSuccessFragment extends BaseFragment {
    /**
     * Delay in seconds before the screen closes: 5 gives a 5000 ms timer whose tick interval is
     * also 5000 ms.
     */
    private int countdownSeconds = 5;
    private CountDownTimer countDownTimer;

    public LoginSuccessFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_succes, container, false);
        ButterKnife.bind(this, view);

        // Closes the screen once the countdown has run out
        countDownTimer = new CountDownTimer(countdownSeconds * 1000, countdownSeconds * 1000) {
            // Left empty, so only onFinish has any effect.
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                getActivity().finish();
            }
        };
        countDownTimer.start();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null) {
            // Cancelling stops onFinish from finishing the activity after the view is destroyed,
            // and nulling makes a second call skip this block.
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
