/*
 * Success and failure callbacks for settings requests: call center info, service area, app version
 * with a download URL, phone number submission and verification code submission.
 */
package com.brinonex.listener;

public interface SettingListener {
	public void getCallCenterInfoSuccess();
	public void getServiceAreaSuccess();
	public void getAppVersionSuccess(String downloadUrl);
	public void submitPhoneNumberSuccess();
	public void submitVerifyCodeSuccess();
	
	public void getCallCenterInfoFail(String err);
	public void getServiceAreaFailed(String err);
	public void getAppVersionFail(String err);
	public void submitPhoneNumberFail(String err);
	public void submitVerifyCodeFail(String err);
}
