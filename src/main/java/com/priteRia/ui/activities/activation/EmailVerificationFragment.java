/*
 * Shows the verification prompt with the address from the fragment arguments filled into the
 * string resource. The continue tap goes to the host through the StepListener captured in
 * onAttach.
 */
package com.priteRia.ui.activities.activation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priteRia.R;
import com.priteRia.listeners.StepListener;
import com.priteRia.ui.base.BaseFragment;

/**
 * Tells the user to confirm the e-mail address known for the activation (argument
 * onb_user_email); continuing moves the host on.
 */
public class EmailVerificationFragment extends BaseFragment {

    private StepListener callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_email_verification, container, false);
        // The address is null when the fragment was created without arguments or without the
        // onb_user_email key, and it is passed to the format as it is.
        String email = getArguments() != null ? getArguments().getString("onb_user_email") : null;
        ((TextView) view.findViewById(R.id.email_verification_text))
                .setText(getString(R.string.activation_email_verification_text, email));
        view.findViewById(R.id.email_verification_next).setOnClickListener(v -> callback.onNext());
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting here makes a host without StepListener fail as soon as the fragment attaches.
        callback = (StepListener) context;
    }
}
