/*
 * Callbacks for loading all drivers and for updating a driver.
 */
package com.brinonex.listener;

public interface DriverListener {
	void getAllDriverSuccess();
	void getAllDriverFail(String err);
	void updateDriverSuccess();
	void updateDriverFail(String err);
}
