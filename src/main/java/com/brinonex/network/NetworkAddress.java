/*
 * Builds service URLs by joining one base address with an endpoint script name, so callers pass
 * one of the name fields below to getAddress. All fields are public, static and not final, so any
 * code can repoint the base address or an endpoint at run time, and every URL built afterward
 * follows that change.
 */
package com.brinonex.network;

public class NetworkAddress {
	
	public static String domain = "http://service.example/";
	
	
	/**
	 * Plain concatenation with no slash added, so domain must end with "/" and api must not start
	 * with one; for example, getAddress(getAllAD) yields the base followed by
	 * ApiGetAdvertisementList.php.
	 */
	public static String getAddress(String api) {
		return domain + api;
	}
	
	public static String getAllDriver = "ApiGetAllDriverList.php";
	
	public static String getOwnDriverRecord = "ApiGetOwnDriverRecord.php";
	public static String getDriverLocation = "ApiRequestDriverLocationList.php";
	
	public static String sendOrderToDriver = "ApiSendOrderToDriver.php";
	public static String checkOrderState = "ApiCheckOrderState.php";
	public static String sendOrderToCallCenter = "ApiSendOrderToCallCenter.php";
	public static String checkOrderStateByWaitingID = "ApiCheckOrderStateByWaitingId.php";
	public static String getCustomerPriceList = "ApiGetCustomerPriceList.php";
	
	public static String checkWaitingState = "ApiGetWaitingListById.php";
	public static String submitPhoneNumber = "ApiSendSms.php";
	public static String submitVerifyCode = "ApiVerify.php";
	public static String getCallCenterInfo = "ApiGetCallCenterInfo.php";
	public static String getDriverInfo = "ApiGetDriverId.php";
	public static String getEnabledCouponList = "ApiGetEnabledCouponList.php";
	public static String applyCoupon = "ApiApplyCoupon.php";
	public static String getComments = "ApiGetComments.php";
	public static String getAppVersion = "ApiGetAppVersion.php";
	public static String detectRegion = "ApiDetectRegion.php";
	public static String getAllAD = "ApiGetAdvertisementList.php";
	public static String getServiceArea= "ApiGetServiceArea.php";
	public static String getLocalDriverCompany= "ApiGetDriverCompanyByCityID.php";
	
	public static String detectCity= "ApiDetectCity.php";
	
	public static String callToDriverCompany ="ApiCallToLocalDriverCompany.php";
}
