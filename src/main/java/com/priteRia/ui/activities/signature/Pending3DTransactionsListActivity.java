/*
 * Requests the pending payments for the stored token serial and shows them through a
 * TransactionAdapter. The empty text shows instead when there are none or the request fails. A tap
 * starts Pending3DTransactionActivity with the tapped payment's message id, and that screen loads
 * the payment from the server again.
 */
package com.priteRia.ui.activities.signature;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priteRia.R;
import com.priteRia.adapter.TransactionAdapter;
import com.priteRia.rest.presenters.George3DSignPresenter;
import com.priteRia.rest.response.PaymentsResponse;
import com.priteRia.security2.PreferenceKeys;
import com.priteRia.ui.base.BaseActivity;
import com.priteRia.utils.DialogFactory;

/**
 * Lists the card payments waiting for the user's confirmation; a tap opens one of them.
 */
public class Pending3DTransactionsListActivity extends BaseActivity implements George3DSignPresenter.SignInfoCallback {

    private ListView list;
    private TextView emptyText;
    private TransactionAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_transactions);
        list = findViewById(R.id.pending_transactions_list);
        emptyText = findViewById(R.id.pending_transactions_empty);
        setToolbarTitle(getString(R.string.pending_transactions_title));

        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, Pending3DTransactionActivity.class);
            // The list gets an adapter only in onInfoReceived, and rows exist only after that, so
            // adapter is set whenever a row is tapped.
            intent.putExtra(Pending3DTransactionActivity.EXTRA_TRANSACTION_ID, adapter.getTransaction(position).getMsgId());
            startActivity(intent);
        });

        if (sessionManager != null) {
            try {
                // Failing to read the serial shows the empty text without an error dialog.
                String tokenSerial = sessionManager.getSdk().getString(PreferenceKeys.tokenSerialKey);
                new George3DSignPresenter(getApplicationContext(), this).fetchSignInfo(tokenSerial);
            } catch (Exception e) {
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onInfoReceived(PaymentsResponse response) {
        // A null response, a null list and an empty list all look the same: only the empty text
        // shows.
        if (response == null || response.getPayments() == null || response.getPayments().isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        // Each answer builds a new adapter, replacing any list shown before.
        adapter = new TransactionAdapter(this, response.getPayments());
        list.setAdapter(adapter);
        emptyText.setVisibility(View.GONE);
    }

    @Override
    public void onInfoFailure(Throwable t) {
        // Unlike an empty answer, a failed request also shows the error dialog.
        emptyText.setVisibility(View.VISIBLE);
        DialogFactory.createAlert(errorTitle, getString(R.string.internet_error_generic), this, errorOkLabel, isFinishing());
    }
}
