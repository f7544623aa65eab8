package com.priteRia.ui.activities.signature;

import android.os.Bundle;
import android.widget.TextView;

import com.priteRia.R;
import com.priteRia.rest.presenters.George3DSignPresenter;
import com.priteRia.rest.response.CardPayment;
import com.priteRia.security2.PreferenceKeys;
import com.priteRia.ui.base.BaseActivity;
import com.priteRia.utils.DialogFactory;

/**
 * Shows one card payment waiting for confirmation, the one whose message id comes in the
 * EXTRA_TRANSACTION_ID extra (from the list or from a push message).
 */
public class Pending3DTransactionActivity extends BaseActivity implements George3DSignPresenter.SignStatusListener, George3DSignPresenter.SignFlowMarker {

    public static final String EXTRA_TRANSACTION_ID = "transaction_id";

    private TextView amountText;
    private TextView merchantText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_transaction);
        amountText = findViewById(R.id.pending_transaction_amount);
        merchantText = findViewById(R.id.pending_transaction_merchant);
        setToolbarTitle(getString(R.string.pending_transactions_title));

        String transactionId = getIntent().getStringExtra(EXTRA_TRANSACTION_ID);
        if (sessionManager != null && transactionId != null) {
            try {
                String tokenSerial = sessionManager.getSdk().getString(PreferenceKeys.tokenSerialKey);
                new George3DSignPresenter(getApplicationContext(), this, this).confirmSign(tokenSerial, transactionId);
            } catch (Exception e) {
                onConfirmError(getString(R.string.internet_error_generic));
            }
        }
    }

    @Override
    public void onConfirmSuccess(CardPayment payment) {
        if (payment == null) {
            onConfirmError(getString(R.string.internet_error_generic));
            return;
        }
        amountText.setText(payment.getAmount() + " " + payment.getCurrency());
        merchantText.setText(payment.getMerchant());
    }

    @Override
    public void onConfirmError(String error) {
        DialogFactory.createAlert(errorTitle, error, this, errorOkLabel, isFinishing());
    }
}
