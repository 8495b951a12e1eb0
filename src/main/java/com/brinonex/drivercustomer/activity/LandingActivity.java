/*
 * Runs the startup screen. It shows the app version, sets up the shared SettingManager and
 * PriceManager, and then either goes straight to MainActivity when a phone number is stored or
 * shows the phone-and-code fragment. Its listener callbacks form a chain of requests: drivers,
 * then own records, then prices and coupons, then call-center info, whose success calls goNext.
 * Results of submitting a number are broadcast so the UI switches between number entry and code
 * entry. onStart reopens the terms and tutorial screens until they are done, and startup failures
 * show a toast or close the screen after two seconds.
 */
package com.brinonex.drivercustomer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinonex.drivercustomer.MyApplication;
import com.brinonex.drivercustomer.R;
import com.brinonex.drivercustomer.fragment.NoticeFragment;
import com.brinonex.drivercustomer.fragment.PhoneAndVerifyCodeFragment;
import com.brinonex.listener.DriverListener;
import com.brinonex.listener.LocationManagerListener;
import com.brinonex.listener.PriceListener;
import com.brinonex.listener.RecordListener;
import com.brinonex.listener.SettingListener;
import com.brinonex.manager.PriceManager;
import com.brinonex.manager.RecordManager;
import com.brinonex.manager.SettingManager;
import com.brinonex.tool.LoadingView;

public class LandingActivity extends FragmentActivity implements View.OnClickListener, DriverListener, RecordListener,SettingListener, PriceListener, LocationManagerListener {

	PhoneAndVerifyCodeFragment phoneAndVerifyCodeFragment;
	private NoticeFragment noticeFragment;
	Button btnSearch, btnRecord, pressed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.landing_activity);
	
    	TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);		
    	telephonyManager.getSimSerialNumber();
		
		// Update version to UI
		try {
			// The version label shows versionName with a leading v, so 1.4 becomes v1.4; if the
			// package lookup fails, the label keeps its layout text.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
			txtVersion.setText("v"+version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
		
		// The notice panel is a fragment declared in the layout. It is hidden at start and shown
		// again only by noNetworkQuit.
		noticeFragment = (NoticeFragment)getSupportFragmentManager().findFragmentById(R.id.noticeFragment);
		noticeFragment.getView().setVisibility(View.INVISIBLE);
		
		// The shared SettingManager receives this activity as its context and its settingListener,
		// and PriceManager receives it as its priceListener, so their replies reach the callbacks
		// below. customerID is android@ followed by the ID from getCustomerID, for example
		// android@abc.
		SettingManager.getInstance().context = this;
		String apid = SettingManager.getInstance().getCustomerID();
		SettingManager.getInstance().customerID = "android@"+apid;
		SettingManager.getInstance().loadSetting();
		SettingManager.getInstance().settingListener = this;
		PriceManager.getInstance().priceListener = this;
		
		// A stored phone number skips the phone-entry fragment and goes straight to MainActivity.
		// Because goNext calls finish inside onCreate, Android moves directly to onDestroy, so
		// onStart's terms and tutorial checks do not run on this path.
		if(SettingManager.getInstance().phoneNumber != null){
			LoadingView.showLoading(this);
			goNext();
		}else{
			// Without a stored number, the fragment replaces whatever fills fragment_overlay; the
			// submitPhoneNumber and submitVerifyCode callbacks below then hide the loading view
			// and move the flow on.
			Fragment fragment = new PhoneAndVerifyCodeFragment();	
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
 		    transaction.replace(R.id.fragment_overlay, fragment);
 		    transaction.commit();	
		}
		
		// Get the newest version 
		SettingManager.getInstance().getAppVersion();
	}
	
	/**
	 * onStart runs on every return to this screen, so Terms, then Tutorial, reopen until they are
	 * agreed and read. The tutorial is checked only once the terms are agreed.
	 */
	public void onStart() {
		super.onStart();
		
		// show the terms until agreed, then the tutorial until viewed
		int termsStatus = SettingManager.getInstance().loadTermsAgreementStatus();
		if (termsStatus == SettingManager.TERMS_AGREEMENT_STATUS_NOT_AGREED) {
			Intent intent = new Intent(this, TermsActivity.class);
			startActivity(intent);
		} else {
			int status = SettingManager.getInstance().loadTutorialStatus();
			if (status == SettingManager.TUTORIAL_STATUS_NOT_YET_READED) {
				Intent intent = new Intent(this, TutorialActivity.class);
				startActivity(intent);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();		
	}
	
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy(){
		// Also hides the loading view here, so it does not stay on screen whichever path closes
		// this activity.
		super.onDestroy();
		LoadingView.hideLoading();
	}	
	
	@Override
	public void onClick(View arg0) {

	}
	
	/**
	 * Shows msg in the notice panel and closes the activity 2000 ms later, giving the user two
	 * seconds to read it; the Handler posts to the thread that created it.
	 */
	public void noNetworkQuit(String msg){		
		noticeFragment.show(msg);
		Handler handler = new Handler();		
		handler.postDelayed(new Runnable(){
			  public void run() {
				  LandingActivity.this.finish();
			  }
		}, 2000);
		return;
	}
	
	/**
	 * Hides the loading view, opens MainActivity on page index 0, saves the settings and then
	 * finishes, so Back does not return here. Both the stored-number path in onCreate and the
	 * success callbacks end here.
	 */
	public void goNext(){	
		LoadingView.hideLoading();
		Intent intent = new Intent();
		intent.setClass(LandingActivity.this, MainActivity.class);
		intent.putExtra("PageIndex", 0);
		startActivity(intent);
		SettingManager.getInstance().saveSetting();
		finish();
	}

	@Override
	public void getPriceListSuccess() {
		// Prices have loaded, so the chain requests call-center info next; its success callback
		// calls goNext.
		SettingManager.getInstance().getCallCenterInfo();
	}

	@Override
	public void getPriceListFail(String err) {
	}

	@Override
	public void getRecordSuccess() {
		// Once the user's own records arrive, both the price list and the enabled coupons are
		// requested, but only the price-list reply continues the chain toward goNext.
		PriceManager.getInstance().getPriceListRequest();
		
		//get coupon
		PriceManager.getInstance().getEnabledCouponListRequest();
	}

	@Override
	public void getRecordFail(String err) {
		Toast toast = Toast.makeText(MyApplication.getInstance().getApplicationContext(), err, Toast.LENGTH_LONG);
		toast.show();	
	}

	@Override
	public void getAllDriverSuccess() {	
		// After all drivers load, this activity registers as RecordManager's listener before
		// requesting its own records, so getRecordSuccess or getRecordFail here receives the
		// reply.
		RecordManager.getInstance().recordListener = this;
		RecordManager.getInstance().getOwnRecordRequest();
	}

	@Override
	public void getAllDriverFail(String err) {	
		// A failed driver load stops startup: the loading view is hidden, a centered no-network
		// toast with the app icon inserted ahead of its text is shown, and the activity finishes
		// after 2000 ms.
		LoadingView.hideLoading();
		Toast toast = Toast.makeText(MyApplication.getInstance().getApplicationContext(), getString(R.string.no_network_quit), Toast.LENGTH_LONG);	
		toast.setGravity(Gravity.CENTER, 0, 0);
	    LinearLayout toastView = (LinearLayout) toast.getView();
	    ImageView imgAppIcon = new ImageView(getApplicationContext());
	    imgAppIcon.setImageResource(R.drawable.user_appicon);
	    toastView.addView(imgAppIcon, 0);
		toast.show();
		Handler handler = new Handler();		
		handler.postDelayed(new Runnable(){
			  public void run() {		
				  LandingActivity.this.finish();
			  }
		}, 2000);
	}

	@Override
	public void getCallCenterInfoSuccess() {
		// TO NEXT
		goNext();
	}

	@Override
	public void getCallCenterInfoFail(String err) {
	}

	@Override
	public void submitPhoneNumberSuccess() {
		// A submitted number switches the UI to code entry through the WaitingForVerifyCode
		// broadcast; a failure sends EnteringPhoneNumber instead and shows the error text.
		waitingForVerifyCode();
		LoadingView.hideLoading();
	}

	@Override
	public void submitPhoneNumberFail(String err) {
		enteringPhoneNumber();
		LoadingView.hideLoading();
		Toast toast = Toast.makeText(MyApplication.getInstance().getApplicationContext(), err, Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public void submitVerifyCodeSuccess() {
		LoadingView.hideLoading();
		goNext();
	}

	@Override
	public void submitVerifyCodeFail(String err) {
		// A rejected code keeps the user on this screen with the fixed verify_err message; the err
		// text passed in is not shown.
		LoadingView.hideLoading();
		Toast toast = Toast.makeText(this, R.string.verify_err, Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public void updateDriverSuccess() {
	}

	
	@Override public void updateDriverFail(String err) {
	}		
	
	@Override
	public void getCouponListSuccess() {
	}

	@Override
	public void getCouponListFail(String err) {
		Toast.makeText(this, err, Toast.LENGTH_LONG).show();
	}
	
	public void applyCouponSuccess(String couponID)
	{
		// The coupon is recorded both as used and as the one currently in use.
		Toast.makeText(this, getResources().getString(R.string.couponUsed), Toast.LENGTH_LONG).show();
		SettingManager.getInstance().addUsedCouponId(couponID);
		SettingManager.getInstance().saveUsingCouponId(couponID);
	}
	
	public void applyCouponFail(String err)
	{
		Toast.makeText(this, err, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void getAppVersionSuccess(String latestVersion)
	{
		// The latest version is saved before the comparison. The check is exact string equality
		// with versionName, so 1.2 and 1.2.0 count as different and show the update notice with
		// the latest version appended.
		SettingManager.getInstance().saveLatestVersion(latestVersion);
		
		PackageInfo pInfo;
		String currentVersion = "";
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			currentVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
		
		if (!(latestVersion.equals(currentVersion))) {
			Toast.makeText(this, getResources().getString(R.string.versionUpdateNeeded)+latestVersion, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void getAppVersionFail(String err)
	{
		Toast.makeText(this, err, Toast.LENGTH_LONG).show();
	}
	
	public void waitingForVerifyCode()
	{
		// Sent with sendBroadcast, so any receiver registered for this action string reacts; no
		// single component is targeted.
		Intent intent = new Intent("WaitingForVerifyCode");
        //发送广播
        sendBroadcast(intent);
        
	}
	
	public void enteringPhoneNumber()
	{
		Intent intent = new Intent("EnteringPhoneNumber");
        //发送广播
        sendBroadcast(intent);
	}

	/**
	 * The region, city, service-area and order callbacks take no action here, except for a toast
	 * when region detection fails.
	 */
	@Override
	public void detectRegionSuccess(Boolean isChanged) {}

	@Override
	public void detectRegionFail(String err) {
		Toast.makeText(this, R.string.locateCityFailed, Toast.LENGTH_LONG).show();
	}

	@Override
	public void getServiceAreaSuccess() {
	}

	@Override
	public void getServiceAreaFailed(String err) {
	}

	@Override
	public void sentOrderSuccess(String driverPhoneNumber) {}

	@Override
	public void sentOrderFailed(String err) {}

	@Override
	public void detectCitySuccess(Boolean isChanged) {}

	@Override
	public void detectCityFail(String err) {}
}
