/*
 * Callback that receives a name and a value together as one pair.
 */
package com.priteRia.listeners;

public interface PairListener
{
	void onPair(String name, String value);
}
