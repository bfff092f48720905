package com.norvatra.spike.app.utils;

/**
 * Provides hooks to report exceptions so they can be tracked.
 */
public interface ErrorTracker
{
	/**
	 * Implementations decide whether later track() calls are reported.
	 */
	public void setEnabled(boolean onOff);
	public void track(final Throwable throwable);
}
