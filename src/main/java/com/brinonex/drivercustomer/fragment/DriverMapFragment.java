/*
 * Shows a map of the user's own position from the Baidu location client and one marker per driver,
 * each marker drawn from the driver's name and star count. Both onStart and onResume rebuild the
 * map listener, location client, location layer and driver layer, fill in the markers, then start
 * a Handler loop that refreshes them every UPDATEMARKERLOCATIONPERIOD ms; onPause stops the
 * client, the loop and the broadcast receiver. Markers come from DriverManager's available drivers
 * when RecordManager has no current records, otherwise from the records' drivers. driversList is
 * appended and cleared together with the overlay items, so a tapped item index finds its driver.
 * Each location fix updates the location layer and LocationManager's shared coordinates.
 */
package com.brinonex.drivercustomer.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.brinonex.drivercustomer.MyApplication;
import com.brinonex.drivercustomer.R;
import com.brinonex.drivercustomer.activity.MainActivity;
import com.brinonex.manager.DriverManager;
import com.brinonex.manager.LocationManager;
import com.brinonex.manager.RecordManager;
import com.brinonex.model.Driver;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.ArrayList;

public class DriverMapFragment extends BaseFragment implements
		OnClickListener{
	/**
	 * Delay in milliseconds before the first refresh and between later ones; 10000 means a marker
	 * refresh every 10 seconds.
	 */
	public static int UPDATEMARKERLOCATIONPERIOD = 10000;
	public static double MINDISTANCE = 100000;
	// Xiamen location
	public static double amoyLatitude = 24.497648239135742;
	public static double amoyLongitude = 118.13866424560547;
	// unit: degree
	public static double amoyRadius = 0.5570520162582397;
	
	private TextView txtTitle;

	private Button btnList;
	private Button btnCoupon;
	/**
	 * Set to FOLLOW each time a location fix makes the map animate to the user.
	 */
	private E_BUTTON_TYPE mCurBtnType;
	
	private boolean focusMyLocation = true;
	public boolean focusOnDriver = false;

	private RelativeLayout mapLayout;
	private RelativeLayout mapDisabledMessageLayout;
	
	private enum E_BUTTON_TYPE {
		LOC, COMPASS, FOLLOW
	}
	private MapView mMapView = null; // 地图View
	private MapController mMapController = null;
	// MKMapViewListener 用于处理地图事件回调
	MKMapViewListener mMapListener = null;
	
	  // 定位相关
	LocationClient mLocClient;
	/**
	 * Recreated on every setupMyLocationMarker pass; the listener writes each fix into it and
	 * hands it back to the overlay, and moveMapToCenter reads it.
	 */
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	//定位图层
	locationOverlay myLocationOverlay = null;
	
	/**
	 * Set by requestLoc and cleared once the next fix has recentred the map.
	 */
	boolean isRequest = false;//是否手动触发请求定位
	/**
	 * Reset on every start and resume and cleared after the first fix, so automatic centring on
	 * the user happens at most once per pass.
	 */
	boolean isFirstLoc = true;//是否首次定位
	
	private ItemsOverlay itemsOverlay = null;
	/**
	 * Holds drivers in the same order as the overlay items, so item index i maps to
	 * driversList.get(i).
	 */
	private ArrayList<Driver> driversList = new ArrayList<Driver>();

	/**
	 * Created during field initialisation, so posted runnables run on the thread that constructed
	 * the fragment.
	 */
	private Handler handler = new Handler();
	/**
	 * Re-posts itself after each update, which makes the refresh repeat every period until
	 * stopLocationTimer removes it.
	 */
	private Runnable runnable = new Runnable() {	
		@Override
		public void run() {
			updateMarkerLocation();
			handler.postDelayed(runnable, UPDATEMARKERLOCATIONPERIOD); 
		}
	};
	
	/**
	 * The first run comes one full period later; onStart and onResume call updateMarkerLocation
	 * themselves just before this.
	 */
	public void startLocationTimer(){
		handler.postDelayed(runnable, UPDATEMARKERLOCATIONPERIOD);
	}
	
	/**
	 * removeCallbacks drops every pending post of this runnable, and because only run() re-posts
	 * it, the loop ends here.
	 */
	public void stopLocationTimer(){
		handler.removeCallbacks(runnable);
	}
	
	/**
	 * Registered in onResume for the "RefreshOnDriver" action and unregistered in onPause; each
	 * broadcast rebuilds the driver layer and refills it.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshFocusToDriver();
		}
	};
	
	/**
	 * Shared by every GetCustomBitmap call; text size and colour are set again on each call, and
	 * getTextBounds overwrites bounds.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect bounds = new Rect();
	
	public DriverMapFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication app = (MyApplication) getActivity().getApplication();
        if (app.mBMapManager == null) {
        	app.mBMapManager = new BMapManager(getActivity());
        	/**
     		 * 如果BMapManager没有初始化则初始化BMapManager
     		 */
        	app.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new MyApplication.MyGeneralListener());
        }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		// The map set-up is done here rather than in onCreate because setupBaiduMap looks up views
		// through getView(), which is only available after onCreateView has returned.
		super.onStart();			
		isRequest = false;
        isFirstLoc = true;
		setupBaiduMap();
		setupBaiduMarker();
		
		updateMarkerLocation();
		startLocationTimer();
	}

	/**
	 * Only wires buttons and the title; the map view itself is looked up later in setupBaiduMap.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		DriverManager.getInstance().renewAvailableDriverList();
		View view = inflater.inflate(R.layout.driver_map_fragment,
				container, false);
		fragmentTitle = getResources().getString(R.string.searchDriver);
		
		// An empty click listener makes the root view clickable, so taps are consumed here instead
		// of reaching views beneath the fragment.
		view.setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
		mapLayout = (RelativeLayout) view.findViewById(R.id.mapLayout);
		mapDisabledMessageLayout = (RelativeLayout) view.findViewById(R.id.mapDisabledMessageLayout);
		// The disabled-map message stays visible until updateMarkerLocation finds the map view and
		// swaps the two layouts.
		mapDisabledMessageLayout.setVisibility(View.VISIBLE);
		
		btnList = (Button) view.findViewById(R.id.btnList);
	    btnList.setOnClickListener(this);
	    
	    btnCoupon = (Button) view.findViewById(R.id.btnCoupon);
	    btnCoupon.setText(getResources().getString(R.string.cooperatorsAD));
	    btnCoupon.setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						((MainActivity) getActivity()).changeToADList();
					}
				});
	    
	    Button hotLineCallBtn = (Button) view.findViewById(R.id.hotLineCallBtn);
	    hotLineCallBtn.setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_CALL places the call directly without showing the dialler, which
						// needs the CALL_PHONE permission.
						final String callTo = "tel:" + getResources().getString(R.string.hotLinePhoneNo); 
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(callTo));
					    startActivity(intent); 
					}
				});
	    
	    Button requestLocationButton = (Button) view.findViewById(R.id.requestLocationButton);
	    requestLocationButton.setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						requestLoc();
					}
				});

	    txtTitle = (TextView) view.findViewById(R.id.txtTitle);
	    // Any current record means a driver is being allocated, so the title changes and
	    // focusMyLocation is cleared.
	    if (RecordManager.getInstance().currentRecordList.size() > 0){
	    	txtTitle.setText(getResources().getString(R.string.allocatingDriver));
	    }
	    else{
	    	txtTitle.setText(getResources().getString(R.string.searchDriver));
	    }
	    if(RecordManager.getInstance().currentRecordList.size() > 0)
			focusMyLocation = false;
	    
		return view;
	}
	
	public void setupBaiduMap(){	    	
		mMapView = (MapView)getView().findViewById(R.id.bmapView);
		mMapController = mMapView.getController();	
		mMapController.enableClick(true);
		mMapController.setZoom(17);
		mMapView.setBuiltInZoomControls(true);
		
		mMapListener = new MKMapViewListener() {
			@Override
			public void onMapMoveFinish() {
				/**
				 * 在此处理地图移动完成回调
				 * 缩放，平移等操作完成后，此回调被触发
				 */
			}
			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
				 String title = "";
		        // A null POI is ignored; otherwise the map animates to the tapped POI's point.
		        if (mapPoiInfo != null){
		        	title = mapPoiInfo.strText;
		        	System.out.println("mapPoiInfo.strText = " + title);
		        	mMapController.animateTo(mapPoiInfo.geoPt);
		        }
			}
			
			@Override
			public void onMapLoadFinish() {
				System.out.println("onMapLoadFinish");
			}
			@Override
			public void onGetCurrentMap(Bitmap b) {
				
			}
			@Override
			public void onMapAnimationFinish() {
			}
		};
		// Map events reach mMapListener only after it is registered with the application's
		// BMapManager.
		mMapView.regMapViewListener(MyApplication.getInstance().mBMapManager, mMapListener);	
	}
	
	public void setupBaiduMarker(){	    
		setupMyLocationMarker();
		setupDriversMarkers();
	}
		
	public void setupMyLocationMarker(){
		// onStart and onResume both get here: the client and layer of the earlier pass go first
		if (mLocClient != null)
			mLocClient.stop();
		mMapView.getOverlays().remove(myLocationOverlay);
		 mLocClient = new LocationClient( getActivity() );	
		//定位数据
		locData = new LocationData();
		// The listener is registered before start() so that the first fix reaches it.
		mLocClient.registerLocationListener( myListener );		
		
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开gps
		option.setCoorType("bd09ll");     //设置坐标类型
		// With a 10000 ms scan span, the listener receives a fix about every 10 seconds after
		// start().
		option.setScanSpan(10000); //定位请求间隔(毫秒)
		mLocClient.setLocOption(option);		
		mLocClient.start();	//start完成后会调用listener
		
		//定位图层初始化
		myLocationOverlay = new locationOverlay(mMapView);
		//设置定位数据
	    myLocationOverlay.setData(locData);
	    //添加定位图层
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass(); // 显示指南针
	    //修改定位数据后刷新图层生效
	    mMapView.refresh();
	}
	
	public void setupDriversMarkers(){
		setupItemsOverlay();
	}
	
	/**
	 * GeoPoint takes integer microdegrees: 24.497648239 * 1e6 = 24497648.239 becomes 24497648
	 * after the cast, which truncates toward zero.
	 */
	public void moveMapToCenter(){		
		 mMapController.setZoom(17);
		 GeoPoint p = new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6));
		 mMapController.setCenter(p);		 
	}
	
	public void moveMapTo(GeoPoint p){
		mMapController.setZoom(17);
		mMapController.setCenter(p);
	}
	
	/**
	 * The previous overlay is emptied before a new one is created and added. Each item later sets
	 * its own marker, so the default drawable only serves items without one.
	 */
	public void setupItemsOverlay(){
		if (itemsOverlay != null)
			itemsOverlay.removeAll();
		itemsOverlay = new ItemsOverlay(getResources().getDrawable(R.drawable.driver_location), mMapView);
		mMapView.getOverlays().add(itemsOverlay);
		mMapView.refresh();
	}
	
	/**
	 * The item and the driver are appended in the same call, which keeps overlay indices and
	 * driversList indices equal for onTap.
	 */
	public void addDriverToItemsOverlay(Driver driver) {	
		System.out.println("Driver " + driver.name + ": (" + driver.latitude + ", " + driver.longitude + ")");
		GeoPoint p = new GeoPoint((int) (driver.latitude * 1e6), (int) (driver.longitude * 1e6));		
		OverlayItem item = new OverlayItem(p, "", "");

		Bitmap markerBitmap = GetCustomBitmap(driver.name, driver.numberOfStars);

		BitmapDrawable markerBitmapDrawable = new BitmapDrawable(getResources(), markerBitmap);
		item.setMarker(markerBitmapDrawable);
		item.setTitle(driver.name);
		itemsOverlay.addItem(item);
		driversList.add(driver);
	}
	
	/**
	 * Both lists are cleared together so the index match holds again from zero.
	 */
	public void removeAllDriversInItemsOverlay() {
		itemsOverlay.removeAll();			
		driversList.clear();
	}

	/**
	 * ArrayList.get throws IndexOutOfBoundsException when index is outside 0 to size - 1.
	 */
	public Driver getDriverFromDriverList(int index) {
		return driversList.get(index);
	}
	
	public class ItemsOverlay extends ItemizedOverlay {

		public ItemsOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		/**
		 * index is the tapped item's position in the overlay. Entries whose driverID equals
		 * "owner", ignoring case, open nothing; any other ID is looked up again in DriverManager
		 * before showing the driver's details.
		 */
		@Override
		public boolean onTap(int index) {
			getItem(index);
			Driver driver = getDriverFromDriverList(index);
			String driverID = driver.driverID;
			if(!driverID.equalsIgnoreCase("owner")) {
				((MainActivity) getActivity()).changeToDriverInfo(DriverManager.getInstance().getDriverbyDriverID(driverID));				
			}
			
			return true;
		}

		/**
		 * Returning false leaves taps that miss every item to the map.
		 */
		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			return false;
		}		
	}
	
	@Override
	public void onPause() {
		// Stopping the client, the timer and the refresh receiver here keeps fixes and marker
		// refreshes from arriving while the map is paused; onResume starts them again.
		mMapView.onPause();
		mLocClient.stop();
		stopLocationTimer();
		getActivity().unregisterReceiver(mMessageReceiver);
		super.onPause();
	}
	
	/**
	 * Repeats the full rebuild done in onStart; setupMyLocationMarker stops the previous client
	 * first, so the restarted one replaces it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		 //接收Focus到指定Driver的Broadcast
		IntentFilter mFilter01 = new IntentFilter("RefreshOnDriver");
		getActivity().registerReceiver(mMessageReceiver, mFilter01);
		
		if(mMapView != null) {
			mMapView.onResume();
		}
				
        isRequest = false;
        isFirstLoc = true;
        setupBaiduMap();
        setupBaiduMarker();	
		updateMarkerLocation();
		startLocationTimer();
    }
	
	@Override
	public void onDestroy() {		
		mMapView.destroy();
		super.onDestroy();
	}

	/**
	 * Only btnList uses the fragment as its listener; the other buttons have their own listeners.
	 */
	@Override
	public void onClick(View view) {
		if (btnList == view) {
			((MainActivity) getActivity()).changeToDriverList();
		}		
	}
	
	/**
	 * The loop is stopped here because updateMarkerLocation changes views from the layout this
	 * view holds.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		stopLocationTimer();
	}
	
	/**
	 * 定位图层
	 */
	public class locationOverlay extends MyLocationOverlay{
		
		public locationOverlay(MapView mapView) {
			super(mapView);			
		}
		 
	    /**
	     * Returning true consumes taps on the location marker without further action.
	     */
	    @Override  
	    protected boolean dispatchTap() {  
	        //处理点击事件  
	        return true;  
	    }  
	}
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Null fixes are dropped, and so are fixes arriving while the fragment has no activity.
		 * Each accepted fix moves the location layer and LocationManager's shared coordinates.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {	
			System.out.println("onReceiveLocation");		
			if (location == null)
	            return; 
			if(getActivity() != null) {
				locData.latitude = location.getLatitude();
	            locData.longitude = location.getLongitude();
	            //如果不显示定位精度圈，将accuracy赋值为0即可
	            locData.accuracy = location.getRadius();
	            locData.direction = location.getDerect();
	            //更新定位数据
	            myLocationOverlay.setData(locData);
	            
	            LocationManager.getInstance().latitude = location.getLatitude();
	            LocationManager.getInstance().longitude = location.getLongitude();
	            
	            //更新图层数据执行刷新后生效
	            mMapView.refresh();
	            // The map recentres only on a requested fix, or on the first fix when there are no
	            // records. For example, after onStart with no records the first fix animates to
	            // the user, while the fixes every 10 seconds after it leave the map where it is.
	            if (isRequest || (isFirstLoc && RecordManager.getInstance().currentRecordList.size() == 0)){
	                mMapController.setZoom(17);
	                GeoPoint p = new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6));
	                mMapController.animateTo(p);
	                isRequest = false;
	                mCurBtnType = E_BUTTON_TYPE.FOLLOW;
	            }
	            isFirstLoc = false;
			}
			
		}

		public void onReceivePoi(BDLocation poiLocation) {
			
		}
	}	
	
     /**
      * Centres the map on an Android Location without changing the zoom; a null location is
      * ignored.
      */
     public void onMyLocationChange(Location location) {
         if (location != null) {
             GeoPoint pt = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
             mMapController.setCenter(pt);
         }
     }
	
	/**
	 * With zero stars only the name is drawn.
	 */
	private Bitmap GetCustomBitmap(String text){	
		return GetCustomBitmap(text, 0);
	}
	/**
	 * The marker image is copied to a mutable ARGB_8888 bitmap because a Canvas can only draw on a
	 * mutable bitmap. Text is 35 px and centred with integer division: a 101 px wide bitmap with
	 * 60 px wide text gives x = 41 / 2 = 20. The baseline starts at twice the text height.
	 */
	private Bitmap GetCustomBitmap(String text, int numberOfStars){	
		Bitmap baseBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.driver_location);
		Bitmap bitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);		
		Bitmap ratingStarBg = BitmapFactory.decodeResource(getResources(), R.drawable.rating_star_bg);

		paint.setTextSize(35);
		paint.getTextBounds(text, 0, text.length(), bounds);

		float x= (bitmap.getWidth() - bounds.width()) / 2;
		float y= bounds.height() + bounds.height();

		Canvas canvas = new Canvas(bitmap);
		
		if (numberOfStars > 0){
			float starsListX;
			float starsListY;		
			Bitmap starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star_selected);
			// Each star advances by four fifths of its width, so the stars overlap slightly: a 30
			// px star steps 30 - 6 = 24 px.
			int starWidth = starBitmap.getWidth() - starBitmap.getWidth() / 5;
			int starHeight = starBitmap.getHeight();
			
			// When stars are shown, the name moves up by one star height to make room for them
			// below it.
			y -= (1.0f * starHeight);
			
			int starListWidth = starWidth * numberOfStars;			
			starsListX = (bitmap.getWidth() - starListWidth) / 2;
			starsListY = y + bounds.height() / 2;
			
			// The background is drawn before the stars so the stars sit on top; it starts a sixth
			// of a star height lower than the star row.
			canvas.drawBitmap(ratingStarBg, (bitmap.getWidth() - ratingStarBg.getWidth()) / 2, starsListY + starHeight / 6, paint);
		    for (int counter = 0; counter < numberOfStars; counter++){
		    	canvas.drawBitmap(starBitmap, starsListX + counter * starWidth, starsListY, paint);
			}
		}
		
		// The four dark green copies offset around the white text form an outline: they are drawn
		// at x±2 on y+9, and at x on y+6 and y+10, while the white text lands on y+8.
		paint.setColor(Color.rgb(0, 102, 50));
		int adjustY = 5;
		canvas.drawText(text, x - 2, y + adjustY + 4, paint);
		canvas.drawText(text, x + 2, y + adjustY + 4, paint);
		canvas.drawText(text, x, y + adjustY + 1, paint);
		canvas.drawText(text, x, y + adjustY + 5, paint);

		paint.setColor(Color.WHITE);
		canvas.drawText(text, x, y + 4 + 4, paint);

		return bitmap;
	}
	
	private BitmapDescriptor GetCustomBitmapDescriptor(String text){	
		return GetCustomBitmapDescriptor(text, 0);
	}
	/**
	 * Wraps the same bitmap as a Google Maps BitmapDescriptor.
	 */
	private BitmapDescriptor GetCustomBitmapDescriptor(String text, int numberOfStars){	
		Bitmap bitmap = GetCustomBitmap(text, numberOfStars);
		
		BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
		return icon;
	}
	
	/**
	 * Map控制
	 */
	 public void updateMarkerLocation(){
	    	// Clears all markers, then refills them. With records, each record's driver is added,
	    	// and the map is centred on the first one at zoom 17, so every tick recentres it
	    	// there. Without a map view, an alert is shown instead.
	    	Log.i("DriverMap", "updateMarkerLocation");
	    	if(mMapView != null) {	    		
	    		removeAllDriversInItemsOverlay();
	    		if(RecordManager.getInstance().currentRecordList.size() == 0){
	    			// The available list is renewed before it is read, so each tick shows the
	    			// latest drivers.
	    			DriverManager.getInstance().renewAvailableDriverList();
	    			int length = DriverManager.getInstance().availableDriverList.size();
	    			for (int i = 0; i < length; i++){
	    				Driver driver = DriverManager.getInstance().availableDriverList.get(i);
	    				addDriverToItemsOverlay(driver);
	    			}    			
	    		}
	    		else{
	    			int length = RecordManager.getInstance().currentRecordList.size();
	    			for (int i = 0; i < length; i++){
	    				Driver driver = RecordManager.getInstance().currentRecordList.get(i).driver;
	    				addDriverToItemsOverlay(driver);
	    				if (i == 0){
	    					GeoPoint p = new GeoPoint((int) (driver.latitude * 1e6), (int) (driver.longitude * 1e6));
	    					moveMapTo(p);
	    				}
	    			}    	
	    		}
	    		mapLayout.setVisibility(View.VISIBLE);
				mapDisabledMessageLayout.setVisibility(View.INVISIBLE);
	    	 }
	    	 else{
					AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
					dlgAlert.setMessage(getResources().getString(R.string.googlemap_error));
					dlgAlert.setCancelable(true);
					dlgAlert.setPositiveButton(getResources().getString(R.string.ok),  null);
					dlgAlert.create().show();
	    	 }
	    }
		
		/**
		 * Builds a fresh driver layer, then repopulates it, so old overlay items are dropped
		 * first.
		 */
		public void refreshFocusToDriver() {
			setupDriversMarkers();
			updateMarkerLocation();
		}
		
		//手动request 定位
		public void requestLoc(){
	        // The flag is set before the request, so the fix that answers it recentres the map.
	        isRequest = true;
	        mLocClient.requestLocation();
	        Toast.makeText(getActivity(), getResources().getString(R.string.allocatingMessage), Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * Distance is measured in degrees on a flat plane and the boundary counts as inside. For
		 * (25.0, 118.5): dx = 0.502352 and dy = 0.361336, so sqrt(0.252358 + 0.130564) ≈ 0.6188,
		 * which is larger than 0.557052, giving false.
		 */
		public boolean checkIsInsideAmoy(double latitude, double longitude){
			double xLength = latitude - amoyLatitude;
			double yLength = longitude - amoyLongitude;
			
			double distance = Math.sqrt(xLength * xLength + yLength * yLength);
			if(distance <= amoyRadius){
				return true;
			}
			
			return false;
		}
}
