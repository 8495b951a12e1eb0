/*
 * Tracks the device position through the Baidu location client and turns each fix into server
 * lookups of the user's region and city. init must run first, because it stores the Context and
 * builds the client that connect and disconnect start and stop. Each fix from MyLocationListenner
 * writes latitude and longitude, which DriverManager reads, and posts a region request and a city
 * request that carry those coordinates. didCompleteNetworkJob routes the replies by tag. The
 * parsers save IDs and names through SettingManager and report to locationManagerListener; a
 * failed region lookup also empties DriverManager's lists.
 */
package com.brinonex.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.brinonex.drivercustomer.R;
import com.brinonex.listener.LocationManagerListener;
import com.brinonex.network.NetworkAddress;
import com.brinonex.network.NetworkInterface;
import com.brinonex.network.NetworkJob;
import com.brinonex.network.NetworkManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LocationManager implements NetworkInterface{
	
  private final String tag = "LocationManager";
  private static LocationManager instance = null;
  private static final int   MILLISECONDS_PER_SECOND    	= 1000;
  public static final int    UPDATE_INTERVAL_IN_SECONDS 	= 5;
  private static final int    FASTEST_INTERVAL_IN_SECONDS 	= 1;
  /**
   * Seconds converted to milliseconds: 1000 * 5 = 5000 and 1000 * 1 = 1000.
   */
  private static final long   UPDATE_INTERVAL       				= MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
  private static final long   FASTEST_INTERVAL      				= MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
  /**
   * Must be set before replies arrive, since the parsers call it without a null check.
   */
  public LocationManagerListener locationManagerListener;
	
  /**
   * Set by init; isGPSEnable and notifyUserRegionChanged both use it.
   */
  public Context mainContext = null;
  
  MKMapViewListener mMapListener = null;
  
  private static final int refreshRate = 60*1000; // 60 seconds (1 minutes)
  private static long lasttime = 0; // time of the last received location
  
  LocationClient mLocClient;
  LocationData locData = null;

  public MyLocationListenner myListener = new MyLocationListenner();
  
  /**
   * Written by each fix. A value of 0 means no fix yet, which
   * DriverManager.renewAvailableDriverList checks.
   */
  public double latitude = 0;
  public double longitude = 0;
  boolean mUpdatesRequested;
 
  public static LocationManager getInstance() {
	if (instance == null) {
		instance = new LocationManager();
	}
	
	return instance;
 }
  
  /**
   * Returns true when either the GPS or the network provider is enabled, so a device with only
   * network location also passes. init must have run first.
   */
  public boolean isGPSEnable() {
	  	boolean result = false;
	  	android.location.LocationManager systemLoc = (android.location.LocationManager)mainContext.getSystemService(Context.LOCATION_SERVICE);
	  	boolean gps = systemLoc.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
	  	boolean network = systemLoc.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
	  	if (gps || network) {
	  		result = true;
	  	}
	  	
	    return result;
  }
  
  public void init(Context context) {
	  // Stops a client left running by an earlier init before replacing it, so two clients don't
	  // both deliver fixes to myListener.
	  if (mLocClient != null && mLocClient.isStarted()) {
		  mLocClient.stop();
	  }
	  
	  mainContext = context;
	  mLocClient = new LocationClient(context);
	  locData = new LocationData();

	  mLocClient.registerLocationListener(myListener);
	  LocationClientOption option = new LocationClientOption();
	  option.setOpenGps(true);
	  // bd09ll asks for coordinates in Baidu's own latitude/longitude system; these are the values
	  // sent to the server.
	  option.setCoorType("bd09ll");
	  // Asks the client for a fix every 10000 ms once it has started.
	  option.setScanSpan(10000);
	  mLocClient.setLocOption(option);
	  mUpdatesRequested = true;
  }
  
  public void connect() {
	  // Starting is skipped when the client is already running.
	  if (mLocClient.isStarted() != true) {
		  mLocClient.start();
      }
  }
  
  public void disconnect() {
  		if (mLocClient.isStarted())
  		{
  			mLocClient.stop();			
  		}
  }

 
 /**
  * Inner class, so its callbacks write this manager's latitude and longitude directly.
  */
 public class MyLocationListenner implements BDLocationListener 
 {
	@Override
	public void onReceivePoi(BDLocation poiLocation) {
	}
	@Override
	public void onReceiveLocation(BDLocation location) 
	{
	  // A null fix is dropped, and the previous coordinates stay.
	  if (location == null)
	   return ;
	  	
	  locData.latitude = location.getLatitude();
	  locData.longitude = location.getLongitude();
	  locData.accuracy = location.getRadius();
	  locData.direction = location.getDerect();
	  lasttime = System.currentTimeMillis();
	  
	  longitude = locData.longitude;
	  // The coordinates are stored before the two requests, which read these fields when building
	  // their parameters.
	  latitude = locData.latitude;
	  
	  detectRegionRequest();
	  detectCityRequest();
	}
  }
 

	/**
	 * Coordinates are sent as decimal strings built by string concatenation.
	 */
	public void detectCityRequest() {
	  NetworkJob job = new NetworkJob();
	  job.url = NetworkAddress.getAddress(NetworkAddress.detectCity);
	  job.networkInterface = this;
	  job.tag = NetworkAddress.detectCity;
	  
	  ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
	  postParams.add(new BasicNameValuePair("latitude", "" + latitude));
	  postParams.add(new BasicNameValuePair("longitude", "" + longitude));
	  
	  job.requestMethod = NetworkJob.REQUEST_POST;
	  job.postParams = postParams;
	  NetworkManager nm = NetworkManager.getInstance();
	  nm.addJob(job);
	}
  
	private void detectCityResult(NetworkJob networkJob)  {
	  String jsonStr = new String(networkJob.receiveData);
      
      try {
           JSONObject jsonObj = new JSONObject(jsonStr);
          boolean success = jsonObj.getBoolean("success");
          if (success) {
            // Read before saving, so the new ID can be compared with the old one.
            String previousCityID = SettingManager.getInstance().loadCityID();
        	  
            String cityID = jsonObj.getString("cityID");
            String cityName = jsonObj.getString("cityName");
            
           	SettingManager.getInstance().saveCityID(cityID);
           	SettingManager.getInstance().saveCityName(cityName);
           	// Reports a change only when the new ID differs from the previous one, ignoring case,
           	// and the ID SettingManager returns after the save is not "0". For example, old 3 and
           	// new 5 give true, while old 5 and new 5 give false.
           	if (!cityID.equalsIgnoreCase(previousCityID) && !SettingManager.getInstance().loadCityID().equalsIgnoreCase("0")) {
           		locationManagerListener.detectCitySuccess(true);
           	} else {
           		locationManagerListener.detectCitySuccess(false);
           	}
            
          } else {
        	// A server-reported failure stores "-1" and an empty name and notifies no listener.
        	SettingManager.getInstance().saveCityID("-1");
          	SettingManager.getInstance().saveCityName("");
          	
          	// the company list stays null until companies have been loaded
          	if (DriverCompanyManager.getInstance().driverCompanyList != null) {
          		DriverCompanyManager.getInstance().driverCompanyList.clear();
          	}
          }
      } catch (Exception e) {
    	  // Any exception, including a malformed reply or a missing key, is reported with the
    	  // network error string.
    	  locationManagerListener.detectCityFail(SettingManager.getInstance().context.getString(R.string.network_err));
      }
  }
  
  
	public void detectRegionRequest() {
     NetworkJob job = new NetworkJob();
     job.url = NetworkAddress.getAddress(NetworkAddress.detectRegion);
     job.networkInterface = this;
     job.tag = NetworkAddress.detectRegion;
     
     ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
     postParams.add(new BasicNameValuePair("latitude", "" + latitude));
     postParams.add(new BasicNameValuePair("longitude", "" + longitude));
     
     job.requestMethod = NetworkJob.REQUEST_POST;
     job.postParams = postParams;
     NetworkManager nm = NetworkManager.getInstance();
     nm.addJob(job);
	}
    
	private void detectRegionResult(NetworkJob networkJob)  {
       String jsonStr = new String(networkJob.receiveData);
        
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            boolean success = jsonObj.getBoolean("success");
            if (success) {

	            // Read before saving, for the same comparison as with cities.
	            String previousRegionID = SettingManager.getInstance().loadRegionID();
	
	            String regionID = jsonObj.getString("regionID");
	            String regionName = jsonObj.getString("regionName");
	            
	           	SettingManager.getInstance().saveRegionID(regionID);
	           	SettingManager.getInstance().saveRegionName(regionName);
	           	// Same test as for cities; on a change the dialog is shown before the listener
	           	// hears of it.
	           	if (!regionID.equalsIgnoreCase(previousRegionID) && !SettingManager.getInstance().loadRegionID().equalsIgnoreCase("0")) {
	           		notifyUserRegionChanged();	       
	           		locationManagerListener.detectRegionSuccess(true);
	           	} else {
	           		locationManagerListener.detectRegionSuccess(false);
	           	}
	           	
            } else {
            	// Marks the region as "-1" with an empty name, then empties DriverManager's driver
            	// lists.
            	SettingManager.getInstance().saveRegionID("-1");
            	SettingManager.getInstance().saveRegionName("");
            	
            	// the lists stay null until drivers have been loaded
            	if (DriverManager.getInstance().driverList != null) {
            		DriverManager.getInstance().driverList.clear();
            	}
            	if (DriverManager.getInstance().availableDriverList != null) {
            		DriverManager.getInstance().availableDriverList.clear();
            	}
            	
            	if (DriverManager.getInstance().driverList != null) {
            		DriverManager.getInstance().driverList.clear();
            	}
            	
				// Passes a fixed text rather than a localized message, unlike the network failure
				// path.
				locationManagerListener.detectRegionFail("detectRegionFail");
            }
        } catch (Exception e) {
            // Parse errors are only printed and no listener is called, unlike in detectCityResult.
            e.printStackTrace();
        }
    }
	

	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob) {
		// Routes the reply by tag; other tags are ignored.
		if (networkJob.tag.equals(NetworkAddress.detectRegion)) {
			detectRegionResult(networkJob);
		} else if (networkJob.tag.equals(NetworkAddress.detectCity)){
			detectCityResult(networkJob);
		}
	}
	
	@Override
	public void didFailNetworkJob(NetworkJob networkJob) {
		Context context = SettingManager.getInstance().context;
		if (networkJob.tag.equals(NetworkAddress.detectRegion)) {
			locationManagerListener.detectRegionFail(context.getString(R.string.network_err));
		}
	}

  /**
   * Builds the message from two string resources placed around the saved region name. mainContext
   * must be able to show a dialog, such as an Activity context.
   */
  public void notifyUserRegionChanged() {
	  Context context = mainContext;
	  String message = mainContext.getResources().getString(R.string.regionChangedTo1) 
				+ SettingManager.getInstance().loadRegionName() + mainContext.getResources().getString(R.string.regionChangedTo2);
	  		
	  AlertDialog alertDialog;       
	  alertDialog = new AlertDialog.Builder(context)
				.create();
	  alertDialog.setMessage(message);
	  
	  alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, mainContext.getResources().getString(R.string.ok),
			 	new DialogInterface.OnClickListener(){
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				 // The button only closes the dialog.
				 return;
			 }});
	  alertDialog.show();
  }
}
