/*
 * Callback that receives a name and a value, the same shape as PairListener.
 */
package com.priteRia.listeners;

public interface ValueListener
{
	void onValue(String name, String value);
}
