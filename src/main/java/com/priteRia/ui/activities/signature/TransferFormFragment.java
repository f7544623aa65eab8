/*
 * Checks the manual transfer form and hands both values to the host in a single onValue call. The
 * listener is the host activity, captured in onAttach.
 */
package com.priteRia.ui.activities.signature;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.priteRia.R;
import com.priteRia.listeners.ValueListener;
import com.priteRia.ui.base.BaseFragment;

/**
 * Manual signature entry: the two data fields of the transfer (amount and the last digits of the
 * account) go to the host through ValueListener.onValue.
 */
public class TransferFormFragment extends BaseFragment {

    private ValueListener callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer_form, container, false);
        final EditText amount = view.findViewById(R.id.transfer_amount_input);
        final EditText lastDigits = view.findViewById(R.id.transfer_last_digits_input);
        view.findViewById(R.id.transfer_form_next).setOnClickListener(v -> {
            // Both inputs are trimmed, so entries made only of spaces count as empty and
            // surrounding spaces never reach the host.
            String first = amount.getText().toString().trim();
            String second = lastDigits.getText().toString().trim();
            // One missing field blocks both: the host receives nothing until the amount and the
            // digits are both filled.
            if (first.isEmpty() || second.isEmpty()) {
                Toast.makeText(getActivity(), R.string.activation_field_required, Toast.LENGTH_LONG).show();
                return;
            }
            // The argument order is fixed: the amount first, then the last digits.
            callback.onValue(first, second);
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ValueListener.
        callback = (ValueListener) context;
    }
}
