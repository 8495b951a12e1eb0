/*
 * Callbacks for loading local driver companies and for requesting a call to one.
 */
package com.brinonex.listener;

public interface DriverCompanyListener {
	void getDriverCompanySuccess();
	void getDriverCompanyFailed(String err);
	void callToLocalDriverCompanySuccess(String phoneNumber);
	void callToLocalDriverCompanyFailed(String err);
}
