/*
 * Supplies a list of PaymentRecord items to an Android list view. The count and each row come
 * straight from the list given to the constructor, which is kept by reference rather than copied.
 * getView fills a pending_transaction_item row with the amount followed by the currency, and with
 * the merchant name.
 */
package com.priteRia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priteRia.R;
import com.priteRia.rest.response.PaymentRecord;

import java.util.List;

public class TransactionAdapter extends BaseAdapter {

  Context context;
  List<PaymentRecord> items;

  @Override
  public Object getItem(int position) {
    return getTransaction(position);
  }

  public TransactionAdapter(Context context, List<PaymentRecord> items) {
    this.items = items;
    this.context = context;
  }

  @Override
  public int getCount() {
    // The constructor's list must be non-null, because its size is read here without a check.
    return items.size();
  }

  public PaymentRecord getTransaction(int position) {
    // Positions outside 0 to size minus 1 throw IndexOutOfBoundsException from List.get.
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Every row reports the same id, 0.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Inflate the layout if it's null
    LayoutInflater inflater = (LayoutInflater)
      context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // A recycled row is reused and only its two text views are rewritten; a new row is inflated
    // without a parent, so its root layout params are not taken from the list.
    if (convertView == null)
      convertView = inflater.inflate(R.layout.pending_transaction_item, null);


    TextView transactionAmount;
    TextView transactionName;

    transactionAmount = (TextView) convertView.findViewById(R.id.transaction_amount_tv);
    // The amount, a space and the currency are joined, so an amount of 12.5 in EUR shows as "12.5
    // EUR".
    transactionAmount.setText(getTransaction(position).getAmount() + " " + getTransaction(position).getCurrency());

    transactionName = (TextView) convertView.findViewById(R.id.merchant_name_tv);
    transactionName.setText(getTransaction(position).getMerchant());


    return convertView;
  }

}
