/*
 * Reads the series and number fields and refuses an empty one with a toast. On success it writes
 * both values into the host ActivationActivity and then calls the StepListener's onNext. The
 * fragment relies on one host being both: it is cast to StepListener in onAttach and to
 * ActivationActivity in the click handler.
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
import com.priteRia.listeners.StepListener;
import com.priteRia.ui.activities.ActivationActivity;
import com.priteRia.ui.base.BaseFragment;

/**
 * Second activation step: the identity card's series and number, handed to the host before it
 * moves on.
 */
public class ActivationIDCardSerialFragment extends BaseFragment {

    private StepListener callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activation_id_card_serial, container, false);
        final EditText idSerial = view.findViewById(R.id.activation_id_serial_input);
        final EditText idNumber = view.findViewById(R.id.activation_id_number_input);
        view.findViewById(R.id.activation_id_card_next).setOnClickListener(v -> {
            String serial = idSerial.getText().toString().trim();
            String number = idNumber.getText().toString().trim();
            // Both values must be non-empty after trimming; if either is empty, nothing is stored
            // and the step does not advance.
            if (serial.isEmpty() || number.isEmpty()) {
                Toast.makeText(getActivity(), R.string.activation_field_required, Toast.LENGTH_LONG).show();
                return;
            }
            // This second cast ties the fragment to ActivationActivity, even though its callback
            // only needs a StepListener.
            ActivationActivity host = (ActivationActivity) getActivity();
            // The values are stored before onNext, so the step that follows already sees them.
            host.setIdSerial(serial);
            host.setIdNumber(number);
            callback.onNext();
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // callback is set here, so the click handler depends on onAttach having run first.
        callback = (StepListener) context;
    }
}
