package com.priteRia.listeners;

/**
 * Single-method listener for a click, with no arguments passed.
 */
public interface ClickListener
{
	void onClick2();
}
