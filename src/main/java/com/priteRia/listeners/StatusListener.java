package com.priteRia.listeners;

/**
 * Listener for lifecycle status changes: begin, end, error, resume and pause.
 */
public interface StatusListener
{
	void onBegin();
	void onEnd();
	void onError();
	void onResume2();
	void onPause2();
}
