package com.priteRia.listeners;

/**
 * Handler that is told when the user confirms or rejects the shown data.
 */
public interface ActionHandler
{
	void onConfirm();
	void onReject();
}
