/*
 * Inflates a code field and a next button. The click handler trims the input, rejects it with a
 * toast when it is empty, and otherwise passes the code to the host's onCodeReceived. The host is
 * cast to ResultCallback in onAttach, so it must implement that interface.
 */
package com.priteRia.ui.activities.activation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.priteRia.R;
import com.priteRia.listeners.ResultCallback;
import com.priteRia.ui.base.BaseFragment;

/**
 * Takes the activation code received by SMS and hands it to the host (onCodeReceived), which
 * sends it with the activation request.
 */
public class ActivationConfirmSMSFragment extends BaseFragment {

    private ResultCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activation_confirm_sms, container, false);
        final EditText code = view.findViewById(R.id.activation_sms_code_input);
        view.findViewById(R.id.activation_sms_next).setOnClickListener(v -> {
            // trim means that input made only of spaces counts as empty.
            String activationCode = code.getText().toString().trim();
            if (activationCode.isEmpty()) {
                // When the field is empty the host is not called, and the user stays on this step.
                Toast.makeText(getActivity(), R.string.activation_field_required, Toast.LENGTH_LONG).show();
                return;
            }
            callback.onCodeReceived(activationCode);
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before any click can happen, so callback is set before the handler uses
        // it; a host that does not implement ResultCallback fails here with a ClassCastException.
        callback = (ResultCallback) context;
    }
}
