/*
 * Inflates the final activation screen and wires its one button to the host activity's goToHome.
 * The fragment keeps no state, so what "home" means is up to the host.
 */
package com.priteRia.ui.activities.activation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priteRia.R;
import com.priteRia.ui.activities.ActivationActivity;
import com.priteRia.ui.base.BaseFragment;

/**
 * Last activation step: the token is active; the button opens the home screen.
 */
public class ActivationSuccessFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activation_success, container, false);
        // The cast assumes the host is ActivationActivity. Any other host throws
        // ClassCastException when the button is tapped, not when the fragment attaches.
        view.findViewById(R.id.activation_success_home).setOnClickListener(v ->
                ((ActivationActivity) getActivity()).goToHome());
        return view;
    }
}
