package com.priteRia.listeners;

/**
 * Listener for the Settings rows whose screens or dialogs the host activity opens.
 */
public interface StatusListener
{
	void onManageFingerprint();
	void onReactivate();
	void onChangeLanguage();
	void onChangePin();
	void onShowTokenDetails();
}
