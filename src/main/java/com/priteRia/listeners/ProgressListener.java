package com.priteRia.listeners;

/**
 * Listener for the two answers of a dialog: its accepting button and its declining one.
 */
public interface ProgressListener
{
	void onAccept();

	void onDecline();
}
