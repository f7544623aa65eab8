/*
 * Callback with one no-argument method, called when its source fires.
 */
package com.priteRia.listeners;

public interface ReadyListener
{
	void onReady();
}
