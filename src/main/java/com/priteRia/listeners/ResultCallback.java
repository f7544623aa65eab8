/*
 * Extends the pair callback with hooks for a code, cancel, confirmation and spinner visibility.
 */
package com.priteRia.listeners;

public interface ResultCallback extends PairListener
{
	void onCodeReceived(String code);

	void onCancel();

	void onDataConfirmed();

	void showSpinner();

	void hideSpinner();
}
