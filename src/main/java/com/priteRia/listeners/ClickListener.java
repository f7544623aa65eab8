package com.priteRia.listeners;

/**
 * Listener told when the button of an alert closes it.
 */
public interface ClickListener
{
	void onAlertClosed();
}
