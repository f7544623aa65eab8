/*
 * Renders an AuthRequest from the arguments as plain text and routes the two buttons to the host's
 * ActionHandler. describe chooses the text by the request's runtime type. A PaymentRequest gives
 * two fixed lines, and a SignRequest with a REST result gives one line per server item. Anything
 * else, null included, gives empty text. The reject path also decides whether the screen closes
 * itself.
 */
package com.priteRia.ui.activities.signature;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priteRia.R;
import com.priteRia.listeners.ActionHandler;
import com.priteRia.model.AuthRequest;
import com.priteRia.model.DisplayInfo;
import com.priteRia.model.LabelValue;
import com.priteRia.model.PaymentRequest;
import com.priteRia.model.SignRequest;
import com.priteRia.ui.activities.SignatureActivity;
import com.priteRia.ui.base.BaseFragment;

/**
 * Shows the data to sign (argument SignatureActivity.TRANSACTION_DATA_KEY) and hands the user's
 * answer to the host: onConfirm or onReject.
 */
public class DataConfirmationFragment extends BaseFragment {

    private ActionHandler callback;
    /**
     * The payment details type of a George request (null for the other sources).
     */
    private String source;

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_confirmation, container, false);
        // Read once when the view is built; both click lambdas close over this same object.
        final AuthRequest data = getArguments() != null ? getArguments().getParcelable(SignatureActivity.TRANSACTION_DATA_KEY) : null;
        ((TextView) view.findViewById(R.id.data_confirmation_details)).setText(describe(data));
        view.findViewById(R.id.data_confirmation_confirm).setOnClickListener(v -> callback.onConfirm());
        view.findViewById(R.id.data_confirmation_reject).setOnClickListener(v -> {
            callback.onReject();
            // Only a George request reports the rejection and closes on the server's answer.
            if (!(data instanceof SignRequest)) {
                // Runs after onReject, so the host has the rejection before the activity starts
                // finishing.
                getActivity().finish();
            }
        });
        return view;
    }

    /**
     * One line per shown field: the amount and the last digits of a Touch24 or manual transfer,
     * or the label/value items the server sent for a George request.
     */
    private String describe(AuthRequest data) {
        StringBuilder text = new StringBuilder();
        if (data instanceof PaymentRequest) {
            PaymentRequest payment = (PaymentRequest) data;
            // Example: amount 12.50 and digits 4321 give two lines: the amount hint followed by ":
            // 12.50", a newline, then the digits hint followed by ": 4321".
            text.append(getString(R.string.transfer_amount_hint)).append(": ").append(payment.getAmount()).append('\n')
                    .append(getString(R.string.transfer_last_digits_hint)).append(": ").append(payment.getLastDigits());
        } else if (data instanceof SignRequest && ((SignRequest) data).getRestResult() != null) {
            DisplayInfo display = ((SignRequest) data).getRestResult().getPaymentDetails().getDisplay();
            // A missing display block or item list leaves the text empty instead of failing.
            if (display != null && display.getItems() != null) {
                for (LabelValue item : display.getItems()) {
                    text.append(item.getLabel()).append(": ").append(item.getValue()).append('\n');
                }
            }
        }
        // trim drops the newline after the last server item, so "A: 1\nB: 2\n" becomes "A: 1\nB:
        // 2"; no data gives an empty string.
        return text.toString().trim();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ActionHandler.
        callback = (ActionHandler) context;
    }
}
