/*
 * Fills three text views from the arguments "onb_user_name", "onb_id_serial" and "onb_id_number".
 * The confirm button shows the host's spinner and then calls onDataConfirmed. The host is taken as
 * ResultCallback in onAttach, and it owns both the request and hiding the spinner.
 */
package com.priteRia.ui.activities.activation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priteRia.R;
import com.priteRia.listeners.ResultCallback;
import com.priteRia.ui.base.BaseFragment;

/**
 * Shows the entered user name and identity card data; confirming asks the host to request the
 * activation (onDataConfirmed), which moves on when the server answers.
 */
public class ActivationDataValidationFragment extends BaseFragment {

    private ResultCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activation_data_validation, container, false);
        Bundle args = getArguments();
        // Without arguments the three fields keep their layout text, and confirming still works.
        if (args != null) {
            ((TextView) view.findViewById(R.id.activation_validation_user_name)).setText(args.getString("onb_user_name"));
            ((TextView) view.findViewById(R.id.activation_validation_id_serial)).setText(args.getString("onb_id_serial"));
            ((TextView) view.findViewById(R.id.activation_validation_id_number)).setText(args.getString("onb_id_number"));
        }
        // The spinner is shown before the request starts, so it is visible while onDataConfirmed
        // runs.
        view.findViewById(R.id.activation_validation_confirm).setOnClickListener(v -> {
            // The spinner runs until the activation result hides it.
            callback.showSpinner();
            callback.onDataConfirmed();
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment can only be attached to a host that implements ResultCallback, or the cast
        // throws.
        callback = (ResultCallback) context;
    }
}
