package com.priteRia.listeners;

/**
 * Handler that is told when an action starts and when it stops.
 */
public interface ActionHandler
{
	void onStart();
	void onStop();
}
