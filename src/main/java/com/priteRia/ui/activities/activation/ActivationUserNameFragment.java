/*
 * Collects the user name for the first activation step. onAttach captures the host as a
 * StepListener. The button handler checks the field, stores the name on ActivationActivity and
 * only then asks the host for the next step.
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
 * First activation step: the user name, handed to the host before it moves on.
 */
public class ActivationUserNameFragment extends BaseFragment {

    private StepListener callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activation_user_name, container, false);
        final EditText userName = view.findViewById(R.id.activation_user_name_input);
        view.findViewById(R.id.activation_user_name_next).setOnClickListener(v -> {
            // The text is trimmed first, so a name made only of spaces counts as empty and leading
            // or trailing spaces never reach the host.
            String name = userName.getText().toString().trim();
            if (name.isEmpty()) {
                Toast.makeText(getActivity(), R.string.activation_field_required, Toast.LENGTH_LONG).show();
                return;
            }
            ((ActivationActivity) getActivity()).setUserName(name);
            // Runs only after setUserName, so the host already holds the name when it advances.
            callback.onNext();
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement StepListener.
        callback = (StepListener) context;
    }
}
