/*
 * Callbacks with no arguments for a network operation succeeding or failing.
 */
package com.brinonex.listener;

public interface NetworkListener {
	public void networkSuccess();
	public void networkFailed();
}
