package com.priteRia.listeners;

/**
 * Callback for a result flow that also receives name/value pairs through PairListener.
 */
public interface ResultCallback extends PairListener
{
	void onCodeReceived(String code);

	void onCancel();

	void onSuccess();

	void onFailure2();

	void onTimeout();
}
