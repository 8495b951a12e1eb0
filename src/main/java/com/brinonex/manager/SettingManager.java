/*
 * Holds app-wide settings for the customer app in one shared instance and persists them in a
 * private SharedPreferences file. Callers set context, and settingListener before any request, and
 * then read or write values through the load and save pairs, which each open the same preferences
 * file by PREFS_NAME. The request methods queue NetworkJob objects tagged with a NetworkAddress
 * constant, and NetworkManager reports back through didCompleteNetworkJob or didFailNetworkJob.
 * Those callbacks route by tag to a parser that fills the public fields and notifies
 * settingListener. submitPhoneNumber must run before submitVerifyCode, because the phone number it
 * stores in tmpPhoneNumber is what verification sends.
 */
package com.brinonex.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.baidu.mobstat.StatService;
import com.brinonex.drivercustomer.R;
import com.brinonex.listener.SettingListener;
import com.brinonex.network.NetworkAddress;
import com.brinonex.network.NetworkInterface;
import com.brinonex.network.NetworkJob;
import com.brinonex.network.NetworkManager;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SettingManager implements NetworkInterface {

	/**
	 * Values stored under the "sharingStatus" key; saveSharingStatus watches for the change from 0
	 * to 1.
	 */
	public final static int SHARING_STATUS_NOT_YET_SHARED = 0;

	public final static int SHARING_STATUS_SHARED = 1;

	/**
	 * Values stored under "TermsAgreementStatus"; a missing key reads as not agreed.
	 */
	public final static int TERMS_AGREEMENT_STATUS_NOT_AGREED = 0;

	public final static int TERMS_AGREEMENT_STATUS_AGREED = 1;

	/**
	 * Values stored under "TutorialStatus"; a missing key reads as not yet read.
	 */
	public final static int TUTORIAL_STATUS_NOT_YET_READED = 0;

	public final static int TUTORIAL_STATUS_READED = 1;

	/**
	 * Created on first use by getInstance, with no locking, so the first call should happen on one
	 * thread.
	 */
	private static SettingManager instance = null;

	/**
	 * Must be assigned before any preferences method, getCustomerID or a failure callback runs;
	 * all of them dereference it.
	 */
	public Context context;

	/**
	 * Receives every success and failure callback from the response handlers; it must be set
	 * before a response arrives.
	 */
	public SettingListener settingListener;

	/**
	 * The current order and waiting fields are persisted together by saveSetting and restored by
	 * loadSetting.
	 */
	public String currentOrderID = "";

	public int currentOrderState = 0;

	public String currentDriverID = "";

	public String currentWaitingID = "";

	public int currentWaitingState = 0;

	/**
	 * Holds the number sent by submitPhoneNumber until verification succeeds; only then is it
	 * copied into phoneNumber.
	 */
	public String tmpPhoneNumber = null;

	public String phoneNumber = null;

	/**
	 * Filled from the call center response, along with paymentAgreement and firstDistance.
	 */
	public String callCenterNumber = null;

	public String customerID;

	public String paymentAgreement = null;

	public String firstDistance = null;

	public static String submitPhoneNumber = "ApiSendSms.php";

	public static String submitVerifyCode = "ApiVerify.php";

	public static String getCallCenterInfo = "ApiGetCallCenterInfo.php";

	public static final String PREFS_NAME = "DriverCustomerPREFS";

	public static final String refreshADListMsg = "RefreshADListMsg";
	public static final String refreshRecordMsg = "RefreshRecordInfo";
	public static final String refreshInfoMsg = "RefreshDriverInfo";
	public static final String refreshListMsg = "RefreshDriverList";
	public static final String sendOrderSuccessMsg = "SendOrderSuccess";
	public static final String sendOrderFailedMsg = "SendOrderFailed";
	public static final String enteringPhoneNumber = "EnteringPhoneNumber";
	public static final String waitingForVerifyCode = "WaitingForVerifyCode";
	public static final String refreshDriverComments = "RefreshDriverComments";
	public static final String refreshCompanyListMsg = "RefreshCompanyListMsg";
	public static final String refreshOnDriver = "RefreshOnDriver";
	public static final String userRegionChanged = "UserRegionChanged";
	
	/**
	 * Stays null until the first successful service area response, then is reused and refilled on
	 * later ones.
	 */
	public ArrayList<String> areaList = null;

	/**
	 * Lazily creates the single instance, so every caller shares the same fields and listener.
	 */
	public static SettingManager getInstance() {

		if (instance == null) {
			instance = new SettingManager();
		}
		return instance;
	}

	/**
	 * Reads back the keys saveSetting writes; defaults give a null phone number, empty ids and
	 * zero states on first launch.
	 */
	public void loadSetting() {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		phoneNumber = settings.getString("phoneNumber", null);
		currentOrderID = settings.getString("currentOrderID", "");
		currentOrderState = settings.getInt("currentOrderState", 0);
		currentDriverID = settings.getString("currentDriverID", "");
		currentWaitingID = settings.getString("currentWaitingID", "");
		currentWaitingState = settings.getInt("currentWaitingState", 0);
	}

	/**
	 * commit writes synchronously, so the values are on disk when this returns; the phone number
	 * set by verification is only kept across restarts once this runs.
	 */
	public void saveSetting() {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("phoneNumber", phoneNumber);
		editor.putString("currentOrderID", currentOrderID);
		editor.putInt("currentOrderState", currentOrderState);
		editor.putString("currentDriverID", currentDriverID);
		editor.putString("currentWaitingID", currentWaitingID);
		editor.putInt("currentWaitingState", currentWaitingState);
		editor.commit();
	}
	
	/**
	 * A single coupon id at a time; "0" is the sentinel for no coupon in use.
	 */
	public void saveUsingCouponId(String couponId) {
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("usingCouponId", couponId);
		editor.commit();		
		return;
	}

	/**
	 * Returns "0" when nothing has been saved, which isUsingCoupon treats as no coupon.
	 */
	public String loadUsingCouponId() {
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);		
		return settings.getString("usingCouponId", "0");
	}
	
	public void cleanUsingCouponId() {
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("usingCouponId", "0");
		editor.commit();
	}
	
	/**
	 * Any stored id other than exactly "0" counts as in use, including an empty string.
	 */
	public boolean isUsingCoupon() {
		
		boolean result = false;
		
		String usingCouponId = loadUsingCouponId();
		
		if (usingCouponId.compareTo("0") != 0) result = true;
		
		return result;
	}
	
	/**
	 * Joins the ids with a trailing comma after each, so ["12","7"] is stored as "12,7,". An empty
	 * list stores "".
	 */
	public void saveUsedCouponIdList(ArrayList<String> couponIdList) {
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		StringBuilder str = new StringBuilder();
		for (int i=0;i<couponIdList.size(); i++) {
			
			str.append(couponIdList.get(i)).append(",");
		}
		editor.putString("usedCouponIdList", str.toString());
		editor.commit();
	}
	
	/**
	 * StringTokenizer skips empty tokens, so "12,7," reads back as ["12","7"] and "" gives an
	 * empty list. An id that itself contains a comma would split into two entries.
	 */
	public ArrayList<String> loadUsedCouponIdList() {
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);		
		
		String savedString = settings.getString("usedCouponIdList", "");
	    StringTokenizer st = new StringTokenizer(savedString, ",");
	    
	    ArrayList<String> usedCouponIdList = new ArrayList<String>();
	    
	    while (st.hasMoreElements()) {
	    	
	    	usedCouponIdList.add(st.nextElement().toString());
	    }
		
		return usedCouponIdList;
	}
	
	/**
	 * Appends without checking for an existing entry, so adding the same id twice stores it twice;
	 * isCouponIdUsed still answers correctly.
	 */
	public void addUsedCouponId(String couponId) {
										
		ArrayList<String> couponIdList = loadUsedCouponIdList();
		couponIdList.add(couponId);
		saveUsedCouponIdList(couponIdList);
	}
	
	/**
	 * Linear scan with exact string comparison; stops at the first match.
	 */
	public boolean isCouponIdUsed(String couponId) {
		
		boolean isUsed = false;
		
		ArrayList<String> couponIdList = loadUsedCouponIdList();
		
		for (int i=0;i<couponIdList.size();i++) {
			
			if (couponId.compareTo(couponIdList.get(i)) == 0) {
				isUsed = true;
				break;
			}
		}
		
		return isUsed;
	}
	
	public void saveLatestVersion(String latestVersion) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("latestVersion", latestVersion);
		editor.commit();
	}

	public String loadLatestVersion() {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Defaults to "0" when no version has been saved.
		return settings.getString("latestVersion", "0");
	}

	/**
	 * The current status is read before the new one is written, so the event fires only on the
	 * transition from not shared to shared and not on repeated saves of 1.
	 */
	public void saveSharingStatus(int sharingStatus) {
		
		// Statistics event when sharing unlocks the coupon for the first time
		if (loadSharingStatus() == SHARING_STATUS_NOT_YET_SHARED && sharingStatus == SHARING_STATUS_SHARED) {
			
			StatService.onEvent(context, "unlockCoupon", "");
		}

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("sharingStatus", sharingStatus);
		editor.commit();
	}

	public int loadSharingStatus() {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt("sharingStatus", SHARING_STATUS_NOT_YET_SHARED);
	}

	public void saveTermsAgreementStatus(int TermsAgreementStatus) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("TermsAgreementStatus", TermsAgreementStatus);
		editor.commit();
	}

	public int loadTermsAgreementStatus() {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt("TermsAgreementStatus", TERMS_AGREEMENT_STATUS_NOT_AGREED);
	}

	public void saveTutorialStatus(int tutorialStatus) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("TutorialStatus", tutorialStatus);
		editor.commit();
	}

	public int loadTutorialStatus() {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt("TutorialStatus", TUTORIAL_STATUS_NOT_YET_READED);
	}

	/**
	 * Region and city id and name are stored under separate keys; nothing here keeps a saved id
	 * and name in step.
	 */
	public void saveRegionID(String regionID) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("regionID", regionID);
		editor.commit();
	}

	/**
	 * Defaults to "0" when no region was chosen; getCallCenterInfo sends this value as is.
	 */
	public String loadRegionID() {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		String regionID = settings.getString("regionID", "0");

		return regionID;
	}
	
	public void saveRegionName(String regionName) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("regionName", regionName);
		editor.commit();
	}
	
	/**
	 * Defaults to "0", while loadCityName defaults to "".
	 */
	public String loadCityID() {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		String cityID = settings.getString("cityID", "0");

		return cityID;
	}
	
	public void saveCityID(String cityID) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("cityID", cityID);
		editor.commit();
	}
	
	public void saveCityName(String cityName) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("cityName", cityName);
		editor.commit();
	}
	
	public String loadCityName() {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		String cityName = settings.getString("cityName", "");

		return cityName;
	}
	
	public String loadRegionName() {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		String regionName = settings.getString("regionName", "");

		return regionName;
	}

	/**
	 * Parses the response bytes with the platform default charset. On success it sets the three
	 * call center fields before notifying the listener, so the listener can read them. A false
	 * success flag sends no callback, and a missing key throws. The exception is only printed,
	 * which leaves earlier fields already assigned and the listener unnotified.
	 */
	public void getCallCenterInfoResult(NetworkJob networkJob) {

		String jsonStr = new String(networkJob.receiveData);

		try {

			JSONObject jsonObj = new JSONObject(jsonStr);

			boolean success = jsonObj.getBoolean("success");

			if (success) {

				JSONObject infoObj = jsonObj.getJSONObject("callCenter");

				callCenterNumber = infoObj.getString("phoneNumber");

				paymentAgreement = infoObj.getString("paymentAgreement");
				
				firstDistance = infoObj.getString("firstDistance");

				settingListener.getCallCenterInfoSuccess();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * On failure the listener gets the server's "error_message"; if that key is absent the
	 * exception is printed and no callback runs.
	 */
	public void submitPhoneNumberResult(NetworkJob networkJob) {

		String jsonStr = new String(networkJob.receiveData);

		try {

			JSONObject jsonObj = new JSONObject(jsonStr);

			boolean success = jsonObj.getBoolean("success");

			if (success) {

				settingListener.submitPhoneNumberSuccess();
			} else {
				String errMsg = jsonObj.getString("error_message");
				settingListener.submitPhoneNumberFail(errMsg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the server's "android_app_version" to the listener without storing it;
	 * saveLatestVersion is left to the caller.
	 */
	public void getAppVersionResult(NetworkJob networkJob) {

		String jsonStr = new String(networkJob.receiveData);

		try {

			JSONObject jsonObj = new JSONObject(jsonStr);

			boolean success = jsonObj.getBoolean("success");

			if (success) {

				String latestVersion = jsonObj.getString("android_app_version");

				settingListener.getAppVersionSuccess(latestVersion);

			} else {

				settingListener.getAppVersionFail(jsonObj.getString("error_message"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets phoneNumber to a fixed value and reports verification success without any network
	 * request; nothing is persisted until saveSetting.
	 */
	public void skipVerify() {

		phoneNumber = "15555555555";
		settingListener.submitVerifyCodeSuccess();
	}

	/**
	 * On success it promotes the number sent by submitPhoneNumber into phoneNumber; a rejected
	 * code reports the fixed text "err" rather than a server message.
	 */
	public void submitVerifyCodeResult(NetworkJob networkJob) {

		String jsonStr = new String(networkJob.receiveData);

		try {

			JSONObject jsonObj = new JSONObject(jsonStr);

			boolean success = jsonObj.getBoolean("success");

			if (success) {

				phoneNumber = tmpPhoneNumber;
				settingListener.submitVerifyCodeSuccess();

			} else {

				settingListener.submitVerifyCodeFail("err");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the number first so that submitVerifyCode and a successful verification can use it
	 * later.
	 */
	public void submitPhoneNumber(String phonerNumber) {

		tmpPhoneNumber = phonerNumber;

		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.getAddress(NetworkAddress.submitPhoneNumber);
		job.networkInterface = this;
		// The tag is what didCompleteNetworkJob and didFailNetworkJob match on to pick the
		// handler.
		job.tag = NetworkAddress.submitPhoneNumber;
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("phoneNumber", phonerNumber));

		job.requestMethod = NetworkJob.REQUEST_POST;
		job.postParams = postParams;
		NetworkManager nm = NetworkManager.getInstance();
		nm.addJob(job);
	}

	/**
	 * Sends tmpPhoneNumber, so it posts a null phone number if submitPhoneNumber has not run in
	 * this process.
	 */
	public void submitVerifyCode(String verifyCode) {

		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.getAddress(NetworkAddress.submitVerifyCode);
		job.networkInterface = this;
		job.tag = NetworkAddress.submitVerifyCode;
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("phoneNumber", tmpPhoneNumber));
		postParams.add(new BasicNameValuePair("verifyCode", verifyCode));
		job.requestMethod = NetworkJob.REQUEST_POST;
		job.postParams = postParams;
		NetworkManager nm = NetworkManager.getInstance();
		nm.addJob(job);
	}

	public void getCallCenterInfo() {

		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.getAddress(NetworkAddress.getCallCenterInfo);
		job.networkInterface = this;
		job.tag = NetworkAddress.getCallCenterInfo;
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		// Uses the stored region, or "0" when none is saved.
		postParams.add(new BasicNameValuePair("regionID", getInstance().loadRegionID()));
		
		job.requestMethod = NetworkJob.REQUEST_POST;
		job.postParams = postParams;
		NetworkManager nm = NetworkManager.getInstance();
		nm.addJob(job);
	}

	public void getAppVersion() {

		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.getAddress(NetworkAddress.getAppVersion);
		job.networkInterface = this;
		job.tag = NetworkAddress.getAppVersion;
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("os", "android"));

		job.requestMethod = NetworkJob.REQUEST_POST;
		job.postParams = postParams;
		NetworkManager nm = NetworkManager.getInstance();
		nm.addJob(job);
	}

	/**
	 * Posts with no parameters; the result is routed to getServiceAreaResult by tag.
	 */
	public void getServiceAreaRequest() {

		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.getAddress(NetworkAddress.getServiceArea);
		job.networkInterface = this;
		job.tag = NetworkAddress.getServiceArea;
		job.requestMethod = NetworkJob.REQUEST_POST;
		NetworkManager nm = NetworkManager.getInstance();
		nm.addJob(job);
	}

	public void getServiceAreaResult(NetworkJob networkJob) {

		String jsonStr = new String(networkJob.receiveData);

		try {

			JSONObject jsonObj = new JSONObject(jsonStr);

			boolean success = jsonObj.getBoolean("success");

			if (success) {

				// getJSONArray throws when "areaList" is missing, so that case ends in the catch
				// block with areaList unchanged.
				JSONArray array = jsonObj.getJSONArray("areaList");

				if (array != null) {

					if (areaList == null) {

						areaList = new ArrayList<String>();
					}
					
					// Clearing before refilling replaces the previous list, so repeated responses
					// do not accumulate entries.
					areaList.clear();

					for (int i = 0; i < array.length(); i++) {

						areaList.add(array.getString(i));
					}
				}

				settingListener.getServiceAreaSuccess();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes a finished job by its tag to the matching parser; a tag that matches none of the five
	 * is ignored.
	 */
	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob) {

		if (networkJob.tag.equals(NetworkAddress.getCallCenterInfo)) {

			getCallCenterInfoResult(networkJob);

		} else if (networkJob.tag.equals(NetworkAddress.submitPhoneNumber)) {

			submitPhoneNumberResult(networkJob);

		} else if (networkJob.tag.equals(NetworkAddress.submitVerifyCode)) {

			submitVerifyCodeResult(networkJob);

		} else if (networkJob.tag.equals(NetworkAddress.getAppVersion)) {

			getAppVersionResult(networkJob);

		} else if (networkJob.tag.equals(NetworkAddress.getServiceArea)) {

			getServiceAreaResult(networkJob);
		}
	}

	/**
	 * Maps each tagged request to its listener failure method with the localized network error
	 * text. The context used is the shared instance's, which is this one when the singleton is
	 * used.
	 */
	@Override
	public void didFailNetworkJob(NetworkJob networkJob) {

		Context context = getInstance().context;

		if (networkJob.tag.equals(NetworkAddress.getCallCenterInfo)) {

			settingListener.getCallCenterInfoFail(context.getString(R.string.network_err));

		} else if (networkJob.tag.equals(NetworkAddress.submitPhoneNumber)) {

			settingListener.submitPhoneNumberFail(context.getString(R.string.network_err));

		} else if (networkJob.tag.equals(NetworkAddress.submitVerifyCode)) {

			settingListener.submitVerifyCodeFail(context.getString(R.string.network_err));

		} else if (networkJob.tag.equals(NetworkAddress.getServiceArea)) {

			settingListener.getServiceAreaFailed(context.getString(R.string.network_err));

		} else if (networkJob.tag.equals(NetworkAddress.getAppVersion)) {

			settingListener.getAppVersionFail(context.getString(R.string.network_err));
		}
	}

	/**
	 * getDeviceId may return null, for example on devices without telephony. The result then falls
	 * back to phoneNumber, which is itself null before verification or loadSetting.
	 */
	public String getCustomerID() {

		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String apid = tManager.getDeviceId();

		// Fall back to the verified phone number when no device id is available
		if (apid == null) {

			apid = phoneNumber;
		}
		 
		return apid;
	}
}
