package com.priteRia.listeners;

/**
 * Listener for progress updates and a completion signal, with no payload.
 */
public interface ProgressListener
{
	void onProgress();

	void onDone2();
}
