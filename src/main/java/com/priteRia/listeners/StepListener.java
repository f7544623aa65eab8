/*
 * Three no-argument callbacks for going forward, going back or retrying a step.
 */
package com.priteRia.listeners;

public interface StepListener
{
	void onNext();
	void onBack();
	void onRetry();
}
