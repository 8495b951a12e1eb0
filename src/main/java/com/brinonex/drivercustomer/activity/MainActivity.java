/*
 * Runs the app's one screen: five bottom buttons swap pages into a main container, and a notice
 * container shows a no-network or no-location page in its place. onCreate forces a Chinese locale,
 * registers this activity as listener on the manager singletons and starts a check every 5 seconds
 * that either refreshes data or switches to the notice page. onResume restarts manager timers and
 * requests; onStop and onDestroy stop them. Manager callbacks mostly become broadcasts with fixed
 * action names, toasts or dialogs. Starting a share on any platform saves a shared status, which
 * unlocks the coupon list. driverMapfragment is the only page reference kept, and resetFragment
 * clears it before most navigation.
 */
package com.brinonex.drivercustomer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.mobstat.StatService;
import com.brinonex.drivercustomer.MyApplication;
import com.brinonex.drivercustomer.R;
import com.brinonex.drivercustomer.fragment.AboutUsFragment;
import com.brinonex.drivercustomer.fragment.AdvertisementDetailFragment;
import com.brinonex.drivercustomer.fragment.AdvertisementFragment;
import com.brinonex.drivercustomer.fragment.CouponFragment;
import com.brinonex.drivercustomer.fragment.CouponListFragment;
import com.brinonex.drivercustomer.fragment.DriverInfoFragment;
import com.brinonex.drivercustomer.fragment.DriverListFragment;
import com.brinonex.drivercustomer.fragment.DriverLocFragment;
import com.brinonex.drivercustomer.fragment.DriverMapFragment;
import com.brinonex.drivercustomer.fragment.FAQFragment;
import com.brinonex.drivercustomer.fragment.HotlineFragment;
import com.brinonex.drivercustomer.fragment.MoreFragment;
import com.brinonex.drivercustomer.fragment.NoNetLocFragment;
import com.brinonex.drivercustomer.fragment.PriceFragment;
import com.brinonex.drivercustomer.fragment.RecordFragment;
import com.brinonex.drivercustomer.fragment.SharingSelectionListFragment;
import com.brinonex.drivercustomer.fragment.TermsFragment;
import com.brinonex.drivercustomer.fragment.VersionCheckingFragment;
import com.brinonex.listener.AdvertisementListener;
import com.brinonex.listener.DriverCompanyListener;
import com.brinonex.listener.DriverListener;
import com.brinonex.listener.LocationManagerListener;
import com.brinonex.listener.NetworkListener;
import com.brinonex.listener.PriceListener;
import com.brinonex.listener.RecordListener;
import com.brinonex.listener.SettingListener;
import com.brinonex.manager.AdvertisementManager;
import com.brinonex.manager.DriverCompanyManager;
import com.brinonex.manager.DriverManager;
import com.brinonex.manager.LocationManager;
import com.brinonex.manager.NetworkManager;
import com.brinonex.manager.PriceManager;
import com.brinonex.manager.RecordManager;
import com.brinonex.manager.SettingManager;
import com.brinonex.model.Advertisement;
import com.brinonex.model.Coupon;
import com.brinonex.model.Driver;
import com.brinonex.tool.LoadingView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements the listener interfaces of the managers it registers with, so their results and the
 * share platform's results arrive as calls on this instance.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, RecordListener, DriverListener,
PlatformActionListener, LocationManagerListener, AdvertisementListener, PriceListener, SettingListener, NetworkListener, DriverCompanyListener {
	
	/**
	 * Bottom-bar buttons. The selected one gets black text and a "_selected" icon; resetButton
	 * restores the normal look for every button except btnAppointment.
	 */
	private Button btnSearch, btnRecord, btnMore, btnAppointment, btnPrice;
	/**
	 * Holds "btnMore" while the More page is shown and "" otherwise. While it is "btnMore", the
	 * periodic check does not switch to the no-network page, so More stays usable offline.
	 */
	private String buttonTag = "";
	/**
	 * Non-null only after changeToDriverMap has created a map. changeToDriverMap builds a new map
	 * only when this is null. Every resetFragment call sets it back to null.
	 */
	public DriverMapFragment driverMapfragment = null;//地图
	/**
	 * Pages go into fragment_container and the NoNetLocFragment goes into
	 * fragment_container_notice. The code below keeps one of the two visible and the other GONE.
	 */
	private FrameLayout fragment_container, fragment_container_notice;
	/**
	 * Created while the activity is constructed on the main thread, so the posted runnable runs on
	 * the main thread and may touch views.
	 */
	private Handler chkNetLocHandler = new Handler();//每隔5秒自動更新
	/**
	 * versionName from the package manager, or null if the lookup failed. When it is null,
	 * getAppVersionSuccess shows no update prompt.
	 */
	private String version;
	
	//定时5秒执行
	private Runnable chkNetLocRunnable = new Runnable() {
		@Override
		public void run() {
			// Written-out copy of detectAvailable. The network must be connected and GPS enabled,
			// and there must also be either a saved region ID other than "-1" or a non-empty
			// driver company list.
			if (NetworkManager.getInstance().isNetworkConnected() && LocationManager.getInstance().isGPSEnable() && (!SettingManager.getInstance().loadRegionID().equals("-1")|| 
					(DriverCompanyManager.getInstance().driverCompanyList!=null && DriverCompanyManager.getInstance().driverCompanyList.size() != 0))) {
				// While conditions hold, this re-sends the driver, price, record, ad and
				// service-area requests on every 5-second pass.
				refreshData();
				fragment_container.setVisibility(View.VISIBLE);
				fragment_container_notice.setVisibility(View.GONE);
			} else {
				if (!buttonTag.equals("btnMore")) {//调出"无网络..."页面
					changeToNoNetLoc();
				}
			}
			// Reschedules on every pass, available or not. Only stopchkNetLocHandler's
			// removeCallbacks ends the loop.
			chkNetLocHandler.postDelayed(chkNetLocRunnable, 5000);
		}
	};
	
	//語系改為中文
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The locale is applied to the base context's resources before setContentView, so the
		// layout inflated below already resolves zh-CN strings. Moving setContentView above this
		// would inflate with the device language.
		String selectLanguage="zh";
		String country="CN";
		Locale locale = new Locale(selectLanguage,country);
		Locale.setDefault(locale);
		Configuration config = this.getBaseContext().getResources().getConfiguration();
		config.locale = locale;
		this.getBaseContext().getResources().updateConfiguration(config,
		this.getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.main_activity);
		

		//MANAGER
		RecordManager.getInstance().activity=this;
		// The managers hold these references and call back into this instance, so each field must
		// be set before the requests in onResume are sent.
		RecordManager.getInstance().recordListener = this;
		DriverCompanyManager.getInstance().activity=this;
		DriverCompanyManager.getInstance().context=this;
		DriverCompanyManager.getInstance().driverCompanyListener=this;
		DriverManager.getInstance().driverListener = this;//司機
		LocationManager.getInstance().locationManagerListener = this;//位置
		LocationManager.getInstance().mainContext = this;
		AdvertisementManager.getInstance().adListener = this;//廣告
		PriceManager.getInstance().priceListener =this;//計費
		SettingManager.getInstance().settingListener = this;//設置
		
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnRecord = (Button) findViewById(R.id.btnRecord);
		btnMore = (Button) findViewById(R.id.btnMore);
		btnAppointment = (Button) findViewById(R.id.btnAppointment);
		btnPrice = (Button) findViewById(R.id.btnPrice);
		btnSearch.setOnClickListener(this);
		btnRecord.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnAppointment.setOnClickListener(this);
		btnPrice.setOnClickListener(this);
		
		// Clears any map reference before the first page is chosen.
		resetFragment();
		
		  // 透过Bundle Extra取出之前送过来的资料。
		  Bundle extras = getIntent().getExtras();
		  // PageIndex 0 opens the driver list and 1 opens the record page. getInt returns 0 when
		  // the key is missing, so extras without PageIndex also open the driver list. Any other
		  // value, such as 2, commits no page and highlights no button.
		  if (extras != null) { //判断Bundle是否有资料
			  int value = extras.getInt("PageIndex");
			  
			  if (value == 0) {
				  btnSearch.setTextColor(Color.parseColor("#000000"));
				  Drawable icon = getResources().getDrawable(R.drawable.search_selected);
				  btnSearch.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
				  Fragment fragment = new DriverListFragment();
				  FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				  transaction.replace(R.id.fragment_container, fragment);
				  transaction.commit();
			  } else if (value == 1) {
				  btnRecord.setTextColor(Color.parseColor("#000000"));
				  Drawable icon = getResources().getDrawable(R.drawable.record_selected);
				  btnRecord.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
				  Fragment fragment = new RecordFragment();
				  FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				  transaction.replace(R.id.fragment_container, fragment);
				  transaction.commit();
			  }
		  } else {//預設找司機
			  btnSearch.setTextColor(Color.parseColor("#000000"));
			  Drawable icon = getResources().getDrawable(R.drawable.search_selected);
			  btnSearch.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			  Fragment fragment = new DriverListFragment();
			  FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			  transaction.replace(R.id.fragment_container, fragment);
			  transaction.commit();
		  }
		  
		// Location setup runs after the first page transaction is queued. onResume later calls
		// connect.
		LocationManager.getInstance().init(this);
		
		// ShareSDK is initialized here, before any share method can run, and stopped in onDestroy.
		startShareSDK();
		NetworkManager.getInstance().mainContext = this;
		NetworkManager.getInstance().networkListener = this;
		// The periodic check changes both containers' visibility, so both are looked up before the
		// check is first posted.
		fragment_container = (FrameLayout) findViewById(R.id.fragment_container);
		fragment_container_notice = (FrameLayout) findViewById(R.id.fragment_container_notice);
		fragment_container_notice.setVisibility(View.GONE);
		// post queues the first check for the next main-loop pass, not after 5 seconds.
		startchkNetLocHandler();
		
		//取得版本名稱
		try {
			// Flag 0 asks only for basic package info, which is enough for versionName.
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void onStart() {
	    super.onStart();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Paired with StatService.onPause in onPause for page statistics.
	    StatService.onResume(this);
		String apid = SettingManager.getInstance().getCustomerID();
		// customerID is set to getCustomerID() with an "android@" prefix. refreshData sets it the
		// same way.
		SettingManager.getInstance().customerID = "android@" + apid;
		DriverManager.getInstance().getAllDriverRequest();//司機
		LocationManager.getInstance().connect();//定位
		// The location, driver and order-check timers stopped in onStop start again here. The
		// waiting-check timer is stopped only in onDestroy.
		DriverManager.getInstance().startLocationTimer();//重新啟動定時
		DriverManager.getInstance().startDriverTimer();
		PriceManager.getInstance().getPriceListRequest();
		RecordManager.getInstance().startCheckOrderTimer();//重新啟動定時
		RecordManager.getInstance().startCheckWaitingTimer();//重新啟動定時
		RecordManager.getInstance().getOwnRecordRequest();
		SettingManager.getInstance().getServiceAreaRequest();
		// The ad and company listeners are set again right before their requests, so those results
		// come back to this instance.
		AdvertisementManager.getInstance().adListener = this;
		AdvertisementManager.getInstance().getAllADRequest();
		DriverCompanyManager.getInstance().driverCompanyListener = this;
		DriverCompanyManager.getInstance().startGetCompanyHandler();
		// The availability check stopped in onStop runs again; the post from onCreate is replaced,
		// not doubled.
		stopchkNetLocHandler();
		startchkNetLocHandler();
	}
	
	@Override
    public void onPause() {
       super.onPause();
       StatService.onPause(this);
    }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Stops everything the activity started, including the waiting-check timer that onStop
		// leaves running, and shuts down ShareSDK.
		LocationManager.getInstance().disconnect();
		DriverManager.getInstance().stopLocationTimer();
		DriverManager.getInstance().stopDriverTimer();
		RecordManager.getInstance().stopCheckOrderTimer();
		RecordManager.getInstance().stopCheckWaitingTimer();
		stopchkNetLocHandler();
		stopShareSDK();
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    // Going to the background stops the location, driver and order timers and the availability
	    // check, and it saves settings. onResume starts the timers and the check again.
	    DriverManager.getInstance().stopLocationTimer();
	    DriverManager.getInstance().stopDriverTimer();
		RecordManager.getInstance().stopCheckOrderTimer();
		// Settings are saved each time the activity leaves the foreground.
		SettingManager.getInstance().saveSetting();
		stopchkNetLocHandler();
	}

	public void onClick(View view) {
		// Passing a null name with POP_BACK_STACK_INCLUSIVE pops the whole back stack, so each tab
		// starts from its root page. Detail pages pushed earlier are discarded.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// Clears every highlight first; the branch below highlights only the chosen button.
		resetButton();
		if (view == btnSearch) {
			// Search, Record, Appointment and Price open only when detectAvailable is true.
			// Otherwise they open the notice page.
			if (detectAvailable()) {
				buttonTag = "";
				resetFragment();
				btnSearch.setTextColor(Color.parseColor("#000000"));
				Drawable icon = getResources().getDrawable(R.drawable.search_selected);
				btnSearch.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
				Fragment fragment = new DriverListFragment();
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment_container, fragment);
				transaction.commit();
			} else {
				changeToNoNetLoc();
			}
		} else if (view == btnRecord) {
			if (detectAvailable()) {
				buttonTag = "";
				resetFragment();
					btnRecord.setTextColor(Color.parseColor("#000000"));
					Drawable icon = getResources().getDrawable(R.drawable.record_selected);
					btnRecord.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
					Fragment recordfragment = new RecordFragment();
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.fragment_container, recordfragment);
					transaction.commit();
				
			} else {
				changeToNoNetLoc();
			}
		} else if (view == btnMore) {
			// More is allowed offline. It makes the main container visible itself because the
			// notice page may be covering it.
			fragment_container.setVisibility(View.VISIBLE);
			fragment_container_notice.setVisibility(View.GONE);
			buttonTag = "btnMore";
			btnMore.setTextColor(Color.parseColor("#000000"));
			Drawable icon = getResources().getDrawable(R.drawable.more_selected);
			btnMore.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			Fragment fragment = new MoreFragment();
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.fragment_container, fragment);
			transaction.commit();
		} else if (view == btnAppointment) {
			if (detectAvailable()) {
				buttonTag = "";
					// Appointment highlights no button, because resetButton above has already
					// cleared them all and none is set here.
					Fragment fragment = new HotlineFragment();
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.fragment_container, fragment);
					transaction.commit();
			} else {
				changeToNoNetLoc();
			}
		} else if (view == btnPrice) {
			if (detectAvailable()) {
				buttonTag = "";
				resetFragment();
				btnPrice.setTextColor(Color.parseColor("#000000"));
				Drawable icon = getResources().getDrawable(R.drawable.price_selected);
				btnPrice.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
				Fragment fragment = new PriceFragment();
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment_container, fragment);
				transaction.commit();
			} else {
				changeToNoNetLoc();
			}
		}
	}

	public void resetButton() {
		try {
			// Reads the button text colour selector from an XML resource and applies it to four
			// buttons together with their unselected icons. An exception is swallowed, which can
			// leave buttons partly reset.
			XmlResourceParser parser = getResources().getXml(R.drawable.button_text_color);
			ColorStateList colors = ColorStateList.createFromXml(getResources(), parser);
			btnSearch.setTextColor(colors);
			Drawable icon = getResources().getDrawable(R.drawable.search);
			btnSearch.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			btnRecord.setTextColor(colors);
			icon = getResources().getDrawable(R.drawable.record);
			btnRecord.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			btnMore.setTextColor(colors);
			icon = getResources().getDrawable(R.drawable.more);
			btnMore.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			btnPrice.setTextColor(colors);
			icon = getResources().getDrawable(R.drawable.price);
			btnPrice.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		} catch (Exception e) {

		}
	}

	public void changeToDriverMap() {
		// A second call while a map is current does nothing, so repeated calls do not stack new
		// map fragments. The map is not put on the back stack.
		if (driverMapfragment == null) {
			resetFragment();
			resetButton();
			btnSearch.setTextColor(Color.parseColor("#000000"));
			Drawable icon = getResources().getDrawable(R.drawable.search_selected);
			btnSearch.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			driverMapfragment = new DriverMapFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_container, driverMapfragment);
			transaction.commit();
		}
	}

	public void changeToDriverList() {
		// Replaces the page without a back stack entry and without changing the button highlight.
		resetFragment();
		Fragment fragment = new DriverListFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, fragment);
		transaction.commit();
	}

	public void changeToDriverInfo(Driver driver) {
		resetFragment();
		// The driver is handed over through a public field set before commit. addToBackStack lets
		// back return to the previous page.
		DriverInfoFragment driverInfofragment = new DriverInfoFragment();
		driverInfofragment.driver = driver;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, driverInfofragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	public void changeToFAQ() {
		// FAQ, Terms, About Us and Version Checking are each pushed on the back stack the same
		// way, so back returns to the page that opened them.
		resetFragment();
		FAQFragment fragment = new FAQFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	public void changeToTerms() {
		resetFragment();
		TermsFragment fragment = new TermsFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	public void changeToAboutUs() {
		resetFragment();
		AboutUsFragment fragment = new AboutUsFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	public void changeToVersionChecking() {
		resetFragment();
		VersionCheckingFragment fragment = new VersionCheckingFragment();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fragment_container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	public void changeToADList() {
		// The ad list replaces the page without a back stack entry, while changeToADInfo below
		// pushes one.
		resetFragment();
		Fragment fragment = new AdvertisementFragment();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fragment_container, fragment);
		transaction.commit();
	}

	public void changeToADInfo(Advertisement advertisement) {
		resetFragment();
		AdvertisementDetailFragment adInfofragment = new AdvertisementDetailFragment();
		adInfofragment.advertisement = advertisement;
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fragment_container, adInfofragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	public boolean detectAvailable() {
		// Example: network and GPS on, region "-1" and a company list of 3 entries gives true. The
		// same state with a null or empty list gives false. With GPS off the result is false
		// whatever the region is.
		return NetworkManager.getInstance().isNetworkConnected() && LocationManager.getInstance().isGPSEnable() && (!SettingManager.getInstance().loadRegionID().equals("-1")
				|| (DriverCompanyManager.getInstance().driverCompanyList!=null && DriverCompanyManager.getInstance().driverCompanyList.size() != 0));
	}
	
	//調出"无网络..."页面
	public void changeToNoNetLoc() {
		// The periodic check calls this on each unavailable pass unless More is shown, and each
		// call replaces the notice fragment with a new one.
		resetFragment();
		fragment_container.setVisibility(View.GONE);
		fragment_container_notice.setVisibility(View.VISIBLE);
		NoNetLocFragment fragment = new NoNetLocFragment();
		// The notice fragment receives this activity both as its activity and as its
		// NetworkListener.
		fragment.activity = this;
		fragment.networkListener = this;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container_notice, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	public void showDriverLoc() {
		// Goes into fragment_overlay, a container that none of the navigation methods here
		// replace, and is not added to the back stack.
		Fragment fragment = new DriverLocFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_overlay, fragment);
		transaction.commit();
	}
	
	public void changeToCouponList() {
		// NOT_YET_SHARED means no share has been started yet. Coupons stay locked and the
		// sharing popup opens with its message layout shown.
		if (SettingManager.getInstance().loadSharingStatus() == SettingManager.SHARING_STATUS_NOT_YET_SHARED) {
			Toast.makeText(this, getResources().getString(R.string.sharing_before_using_coupon), Toast.LENGTH_LONG).show();
			showSharingPopup(true);
		} else {
			// After any share has been started, the coupon list opens as a back-stack page.
			resetFragment();
			CouponListFragment fragment = new CouponListFragment();
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.fragment_container, fragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}
	
	public void changeToCouponInfo(Coupon coupon) {
		resetFragment();
		CouponFragment couponFragment = new CouponFragment();
		couponFragment.coupon = coupon;
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fragment_container, couponFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	public void shareToSinaWeibo(String content) {
		// Shares text only; the image path is null.
		shareToSinaWeibo(content, null);
	}
	
	public void shareToSinaWeibo(String content, String imagePath) {
		// SHARED is saved before the platform reports back. Starting a share unlocks coupons
		// even if it is later canceled or fails.
		SettingManager.getInstance().saveSharingStatus(SettingManager.SHARING_STATUS_SHARED);
		// Only hides the popup's view. The fragment stays attached under the "sharingFragment" tag
		// until showSharingPopup replaces it.
		hideSharingPopup();
		Platform plat = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		// Results come back to onComplete, onError and onCancel below.
		plat.setPlatformActionListener(this);
		// Weibo receives the text and an optional image path, with no title or share type.
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.text = content;
		if (imagePath != null) {
			sp.imagePath = imagePath;
		}
		plat.share(sp);
	}
	
	public void shareToWechat(String content) {
		shareToWechat(content, null);
	}

	public void shareToWechat(String content, String imagePath) {
		SettingManager.getInstance().saveSharingStatus(SettingManager.SHARING_STATUS_SHARED);
		hideSharingPopup();
		Platform plat = ShareSDK.getPlatform(this, Wechat.NAME);
		plat.setPlatformActionListener(this);
		cn.sharesdk.wechat.friends.Wechat.ShareParams sp = new cn.sharesdk.wechat.friends.Wechat.ShareParams();

		sp.title = getResources().getString(R.string.share);
		sp.text = content;
		// Text sharing is the default. A non-null imagePath switches shareType to SHARE_IMAGE. For
		// example, a path returned by copyCouponImageToDevice sends an image share.
		sp.shareType = Platform.SHARE_TEXT;
		if (imagePath != null) {
			sp.shareType = Platform.SHARE_IMAGE;
			sp.imagePath = imagePath;
		}

		plat.share(sp);
	}
	
	public void shareToWechatMoments(String content) {
		shareToWechatMoments(content, null);
	}

	public void shareToWechatMoments(String content, String imagePath) {
		SettingManager.getInstance().saveSharingStatus(SettingManager.SHARING_STATUS_SHARED);
		hideSharingPopup();
		// Same parameters as shareToWechat, but sent to the Moments platform.
		Platform plat = ShareSDK.getPlatform(this, WechatMoments.NAME);
		plat.setPlatformActionListener(this);
		cn.sharesdk.wechat.moments.WechatMoments.ShareParams sp = new cn.sharesdk.wechat.moments.WechatMoments.ShareParams();

		sp.title = getResources().getString(R.string.share);
		sp.text = content;
		sp.shareType = Platform.SHARE_TEXT;
		if (imagePath != null) {
			sp.shareType = Platform.SHARE_IMAGE;
			sp.imagePath = imagePath;
		}

		plat.share(sp);
	}
	
	public void showDialog(String content) {
		AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
				.create();
		alertDialog.setMessage(content);
		// The listener is empty; an AlertDialog button dismisses the dialog by itself.
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources()
				.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	public void showToast(String content) {
		
	}

	public void afterCompleteSharing() {
		// Each of the three share-result toasts is wrapped in runOnUiThread, so it works whatever
		// thread the platform callback arrives on.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(MainActivity.this, getResources().getString(R.string.my_share_completed), Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void afterFailSharing() {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(MainActivity.this, getResources().getString(R.string.my_share_failed), Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void afterCanceledSharing() {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(MainActivity.this, getResources().getString(R.string.my_share_canceled), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void startShareSDK() {
		// Called once from onCreate and matched by stopShareSDK in onDestroy.
		ShareSDK.initSDK(this);
	}

	public void stopShareSDK() {
		ShareSDK.stopSDK(this);
	}

	public void shareTo() {
		// Opens the one-key share GUI with the app icon and name for its notification and the
		// "share" string as title and text.
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, this.getString(R.string.app_name));
		oks.setTitle(getResources().getString(R.string.share));
		oks.setText(getResources().getString(R.string.share));
		oks.setUrl("http://sharesdk.cn");
		oks.setSilent(false);

		// 启动分享GUI
		oks.show(this);
	}
	
	public void showSharingPopup (boolean willShowMsgLayout) {
		// willShowMsgLayout is true when the popup is opened because coupons are still locked.
		SharingSelectionListFragment fragment = new SharingSelectionListFragment();
		fragment.willShowMsgLayout = willShowMsgLayout;
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// The tag "sharingFragment" must match the lookup in hideSharingPopup, which finds the
		// popup only by this tag.
		transaction.replace(R.id.fragment_overlay2, fragment, "sharingFragment");
		transaction.commit();
	}
	
	public void hideSharingPopup() {
		SharingSelectionListFragment fragment = (SharingSelectionListFragment) getSupportFragmentManager().findFragmentByTag("sharingFragment");
		if (fragment != null) {
			fragment.getView().setVisibility(View.GONE);
		}
	}

	public void resetFragment() {
		// Only clears the map reference, so the next changeToDriverMap builds a fresh map instead
		// of treating the old one as current.
		driverMapfragment = null;
	}

	public void back() {
		resetFragment();
		// Pops one back stack entry; popBackStack runs asynchronously.
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onBackPressed() {
		// The system handles back first, then the map reference is cleared.
		super.onBackPressed();
		resetFragment();
	}

	public void getRecordSuccess() {
		// An empty current record list clears the saved in-use coupon ID. A coupon applied earlier
		// stops counting as in use once no record is current.
		if (RecordManager.getInstance().currentRecordList.size() == 0)
			SettingManager.getInstance().cleanUsingCouponId();
		refreshRecordFragment();
	}

	public void getRecordFail(String err) {
		refreshRecordFragment();
		// Uses the application context for the toast, not this activity.
		Toast.makeText(MyApplication.getInstance().getApplicationContext(), err, Toast.LENGTH_SHORT).show();
	}

	public void getAllDriverSuccess() {
		refreshDriverListFrgament();
	}

	public void getAllDriverFail(String err) {
		LoadingView.hideLoading();
		refreshDriverListFrgament();
		// The toast appears only for a message that is neither null nor "". The loading view is
		// hidden and the list refreshed either way.
		if (!(err == null || err.equals("")))
			Toast.makeText(MyApplication.getInstance().getApplicationContext(), err, Toast.LENGTH_SHORT).show();
	}

	public void updateDriverSuccess() {
		refreshInfoFragment();
	}

	public void updateDriverFail(String err) {

	}

	public void refreshDriverListFrgament() {
		// These refresh methods send broadcasts whose action strings must match the filters of the
		// fragments that receive them; renaming one side breaks the refresh.
		Intent intent = new Intent("RefreshDriverList");
		sendBroadcast(intent);
	}

	public void refreshInfoFragment() {
		Intent intent = new Intent("RefreshDriverInfo");
		sendBroadcast(intent);
	}
	
	public void refreshDriverComments() {
		Intent intent = new Intent("RefreshDriverComments");
		sendBroadcast(intent);
	}

	public void refreshMapFragment() {
		Intent intent = new Intent("RefreshOnDriver");
		sendBroadcast(intent);
	}

	public void refreshRecordFragment() {
		Intent intent = new Intent("RefreshRecordInfo");
		sendBroadcast(intent);
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		// The shared status was saved when the share started, so cancel or failure only changes
		// which toast appears.
		afterCanceledSharing();
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> data) {
		afterCompleteSharing();
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		afterFailSharing();
	}
	
	//複製分享用圖檔至手機中
	public String copyCouponImageToDevice(int couponImageRes, String toFolder, String fileName) {
		// Decodes the drawable and writes it as PNG into a folder under external storage, then
		// returns the full file path. Example: toFolder "x" and fileName "c.png" give "<external
		// storage>/x/c.png". PNG is lossless, so the quality value 100 has no effect.
		String extStorageDirectory = null;
		if (isSdPresent()) {
			Bitmap couponBitmap = BitmapFactory.decodeResource(getResources(),
					couponImageRes);
			extStorageDirectory = Environment.getExternalStorageDirectory()
					+ File.separator + toFolder;
			File directory = new File(extStorageDirectory);
			// The result of mkdirs is not checked. If the folder cannot be made, FileOutputStream
			// throws FileNotFoundException and the method returns null.
			directory.mkdirs();
			File file = new File(directory, fileName);
			OutputStream outStream = null;
			try {
				outStream = new FileOutputStream(file);
				couponBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.flush();
				outStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				extStorageDirectory = null;
			} catch (IOException e) {
				e.printStackTrace();
				extStorageDirectory = null;
			}
		}
		
		// null when storage is not mounted or the file was not written, so the share carries no image
		return extStorageDirectory == null ? null : extStorageDirectory + File.separator + fileName;
	}
	
	public boolean isSdPresent() {

		  // Only MEDIA_MOUNTED counts. A read-only mount reports a different state, so it is
		  // treated as absent.
		  return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		}

	@Override
	public void getAllADSuccess() {
		refreshADListFrgament();
	}
	
	public void refreshADListFrgament() {
		Intent intent = new Intent("RefreshADListMsg");
		sendBroadcast(intent);
	}

	@Override
	public void getAllADFail(String err) {
		// Only the loading view is hidden; the ad list gets no refresh broadcast on failure.
		LoadingView.hideLoading();
	}

	@Override
	public void detectRegionSuccess(Boolean isChanged) {
		// Only a changed region triggers work. The broadcast goes out first, then prices, call
		// center info, drivers and ads are requested again.
		if (isChanged) {
			Intent intent = new Intent("UserRegionChanged");
			sendBroadcast(intent);
			PriceManager.getInstance().getPriceListRequest();
			SettingManager.getInstance().getCallCenterInfo();
			DriverManager.getInstance().getAllDriverRequest();//司機
			AdvertisementManager.getInstance().getAllADRequest();//廣告
		}
	}

	@Override
	public void detectRegionFail(String err) {
		
	}
	
	@Override
	public void getPriceListSuccess() {
		// Call center info is requested after each successful price list, so both stay in step.
		SettingManager.getInstance().getCallCenterInfo();
	}

	@Override
	public void getPriceListFail(String err) {
		
	}

	@Override
	public void getCouponListSuccess() {
		
	}

	@Override
	public void getCouponListFail(String err) {
		
	}

	@Override
	public void applyCouponSuccess(String couponID) {
		Toast.makeText(this, getResources().getString(R.string.couponUsed), Toast.LENGTH_LONG).show();
		// The coupon is stored both as used and as the one in use. getRecordSuccess clears the
		// in-use ID once no record is current.
		SettingManager.getInstance().addUsedCouponId(couponID);
		SettingManager.getInstance().saveUsingCouponId(couponID);
	}

	@Override
	public void applyCouponFail(String err) {
		Toast.makeText(this, err, Toast.LENGTH_LONG).show();
	}

	@Override
	public void getCallCenterInfoSuccess() {
		
	}

	@Override
	public void getCallCenterInfoFail(String err) {
		
	}

	@Override
	public void submitPhoneNumberSuccess() {
		
	}

	@Override
	public void submitPhoneNumberFail(String err) {
		
	}

	@Override
	public void submitVerifyCodeSuccess() {
		
	}

	@Override
	public void submitVerifyCodeFail(String err) {
		
	}

	@Override
	public void getAppVersionSuccess(String latestVersion) {
		SettingManager.getInstance().saveLatestVersion(latestVersion);
		// Plain string inequality: any difference prompts, including a server version older than
		// the installed one. For example, installed "1.2" against latest "1.10" prompts.
		if (version != null && !version.equals(latestVersion)) {
			AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
					.create();
			alertDialog.setMessage(getString(R.string.new_version_msg));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.download_now), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The download address comes from a string resource and opens with ACTION_VIEW
					// in whatever app handles it.
					Uri uri = Uri.parse(MainActivity.this.getString(R.string.download_url));
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);
				}
			});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.download_later), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			alertDialog.show();
		}
	}

	@Override
	public void getAppVersionFail(String err) {
		
	}

	@Override
	public void networkSuccess() {
		// The same availability rule as the periodic check: a non-empty driver company list
		// counts as well as a region ID other than "-1".
		if (detectAvailable()) {
			refreshData();
			fragment_container.setVisibility(View.VISIBLE);
			fragment_container_notice.setVisibility(View.GONE);
		} else {
			changeToNoNetLoc();
		}
	}

	@Override
	public void networkFailed() {
		// Any network failure switches straight to the notice page, even while More is shown.
		changeToNoNetLoc();
	}
	
	public void refreshData() {
		// Runs the data requests from onResume without restarting timers or location. Because the
		// periodic check calls this every 5 seconds while available, the requests repeat on that
		// interval.
		String apid = SettingManager.getInstance().getCustomerID();
		SettingManager.getInstance().customerID = "android@" + apid;
		DriverManager.getInstance().getAllDriverRequest();//司機
		PriceManager.getInstance().getPriceListRequest();
		RecordManager.getInstance().recordListener = this;
		RecordManager.getInstance().getOwnRecordRequest();
		AdvertisementManager.getInstance().adListener = this;
		AdvertisementManager.getInstance().getAllADRequest();//廣告
		SettingManager.getInstance().getServiceAreaRequest();
	}
	
	//每隔5秒自動更新
	public void startchkNetLocHandler() {
		// Each call starts another self-rescheduling chain, so stopchkNetLocHandler must run first
		// whenever a chain may already be pending.
		chkNetLocHandler.post(chkNetLocRunnable);
	}

	public void stopchkNetLocHandler() {
		// Removes only the pending post; a run already executing will post again, so call this
		// from the main thread between runs.
		chkNetLocHandler.removeCallbacks(chkNetLocRunnable);
	}

	@Override
	public void getServiceAreaSuccess() {
		
		
	}

	@Override
	public void getServiceAreaFailed(String err) {
		


	}

	@Override
	public void sentOrderSuccess(String driverPhoneNumber) {
		// The loading view is hidden and receivers are told the order succeeded before the call
		// starts.
		LoadingView.hideLoading();
		
		Intent intent = new Intent("SendOrderSuccess");
		sendBroadcast(intent);
		
		
		String url = "tel:" + driverPhoneNumber;
		// ACTION_CALL dials without the dialer's confirmation and needs the CALL_PHONE permission.
		Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse(url));
		startActivity(intentCall);
	}
	
	@Override
	public void sentOrderFailed(String err) {
		LoadingView.hideLoading();
		
		// Receivers learn of the failure before the error dialog appears.
		Intent intent = new Intent("SendOrderFailed");
		sendBroadcast(intent);
		
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(err);
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}
	@Override
	public void detectCitySuccess(Boolean isChanged) {
		// Only a changed city reloads the local driver companies, with the listener set again
		// first.
		if (isChanged) {
			DriverCompanyManager.getInstance().driverCompanyListener = this;
			DriverCompanyManager.getInstance().getLocalDriverCompanyRequest();
		}
	}

	@Override
	public void detectCityFail(String err) {
		
	}

	@Override
	public void getDriverCompanySuccess() {
		Intent intent = new Intent("RefreshCompanyListMsg");
		sendBroadcast(intent);
	}

	@Override
	public void getDriverCompanyFailed(String err) {
		// Failure sends the same broadcast as success, after hiding the loading view, so receivers
		// refresh either way.
		LoadingView.hideLoading();
		Intent intent = new Intent("RefreshCompanyListMsg");
		sendBroadcast(intent);
	}

	@Override
	public void callToLocalDriverCompanySuccess(String phoneNumber) {
		LoadingView.hideLoading();
		// Dials the returned number directly, like sentOrderSuccess.
		String url = "tel:" + phoneNumber;
		Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse(url));
		startActivity(intentCall);
	}

	@Override
	public void callToLocalDriverCompanyFailed(String err) {
		// Shows the error in a dialog with a neutral OK button; the loading view is not hidden
		// here.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(err);
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}
	
}
