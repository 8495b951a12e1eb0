/*
 * Keeps the app's shared list of drivers in step with the server and derives from it the short
 * list of nearby drivers to show. Two Handler timers each fire at once and then every 30 seconds:
 * one asks for every driver in the saved region, the other asks for fresh coordinates of the
 * drivers already in driverList. Each request is a NetworkJob whose tag names its endpoint.
 * NetworkManager later calls didCompleteNetworkJob, which routes the reply by tag to a parser that
 * updates the shared Driver objects and tells driverListener. renewAvailableDriverList then
 * filters, measures, sorts and trims those same Driver objects against LocationManager's position.
 */
package com.brinonex.manager;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.brinonex.drivercustomer.R;
import com.brinonex.listener.DriverListener;
import com.brinonex.model.Driver;
import com.brinonex.model.DriverComment;
import com.brinonex.network.NetworkAddress;
import com.brinonex.network.NetworkInterface;
import com.brinonex.network.NetworkJob;
import com.brinonex.network.NetworkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance; LocationManager also reads and clears its two public
 * lists.
 */
public class DriverManager implements NetworkInterface {
	/**
	 * Longest length availableDriverList may have after renewAvailableDriverList trims it.
	 */
	private static int sizeLimit = 5;
	/**
	 * Compared with Driver.distance in kilometres; a driver exactly 15 km away is kept, since only
	 * a larger distance is removed.
	 */
	private static int limitDistance = 15; //在15公里以内
	
	private static DriverManager instance = null;
	/**
	 * Every driver of the current region, filled by getAllDriverResult. It stays null until the
	 * first reply, and getDriverbyDriverID locks on it, so it must be non-null before any lookup
	 * runs.
	 */
	public ArrayList<Driver> driverList = null;
	
	/**
	 * Filtered, nearest-first view of driverList built by renewAvailableDriverList; it holds the
	 * same Driver objects, not copies.
	 */
	public ArrayList<Driver> availableDriverList = null;
	/**
	 * Receives results of the all-driver, driver-info and comment requests. It must be set before
	 * those replies arrive, since it is called without a null check.
	 */
	public DriverListener driverListener;
	/**
	 * Set by getDriverInfo and getGetComments; driver info responses are matched against it, so only
	 * the most recently requested driver receives its info.
	 */
	public String updatingDriverID;
	
	/**
	 * Built with the no-argument constructor, so its posts run on the looper of the thread that
	 * first creates the singleton.
	 */
	private Handler getAllDriverHandler = new Handler();
	/**
	 * Each run sends one request and schedules itself 30000 ms later, so the chain goes on until
	 * stopDriverTimer removes it.
	 */
	private Runnable getAllDriverRunnable = new Runnable(){
	      @Override
	      public void run() {
	          getAllDriverRequest();
	          getAllDriverHandler.postDelayed(this, 30000);
	      }
	  };
	  
	/**
	 * Creates the single instance on the first call; both Handlers and their runnables are built
	 * at that moment.
	 */
	public static DriverManager getInstance() {
		if (instance == null) {
			instance = new DriverManager();
		}
		return instance;
	}
	
	/**
	 * Posts the runnable to run at once. A second call while it is running starts a second chain;
	 * stopDriverTimer removes every pending post of this runnable, which ends both.
	 */
	public void startDriverTimer() {
		getAllDriverHandler.post(getAllDriverRunnable);
	}
	
	public void stopDriverTimer() {
		getAllDriverHandler.removeCallbacks(getAllDriverRunnable);
	}
	
	private Handler handler = new Handler();
	/**
	 * Same 30000 ms self-rescheduling pattern as the driver timer, but it refreshes only
	 * positions.
	 */
	private Runnable runnable = new Runnable(){
	      @Override
	      public void run() {
	          getAllDriverLocation();
	          handler.postDelayed(this, 30000);
	      }
	  };
	  
  public void startLocationTimer() {
	  handler.post(runnable);
  }
	
	public void stopLocationTimer() {
		handler.removeCallbacks(runnable);
	}
	
	/**
	 * Sends the IDs of the drivers already in driverList so the server returns their positions; an
	 * empty or null list still sends a valid, empty array.
	 */
	public void getAllDriverLocation() {
		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.getAddress(NetworkAddress.getDriverLocation);
		job.networkInterface = this;
		job.tag = NetworkAddress.getDriverLocation;
		
		// Builds the JSON by hand. With drivers A and B this yields
		// {"driverList":[{"driverID":"A"},{"driverID":"B"}]}, with a comma added only between
		// entries.
		String jsonStr = "{\"driverList\":[";
		if (driverList != null) {
			for (int i = 0; i < driverList.size(); i++) {
				jsonStr += "{\"driverID\":\"" + driverList.get(i).driverID + "\"}";
				if (i != driverList.size() - 1) {
					jsonStr += ",";
				}
			}
		}
		jsonStr += "]}";
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		// The whole JSON text goes as the single form field drivers.
		postParams.add(new BasicNameValuePair("drivers", jsonStr));
		
		job.requestMethod = NetworkJob.REQUEST_POST;
		job.postParams = postParams;
		NetworkManager nm = NetworkManager.getInstance();
		nm.addJob(job);
	}
	
	/**
	 * Asks for every driver of the region saved in SettingManager; the reply replaces the contents
	 * of driverList.
	 */
	public void getAllDriverRequest() {
		 NetworkJob job = new NetworkJob();
		  job.url = NetworkAddress.getAddress(NetworkAddress.getAllDriver);
		  job.networkInterface = this;
		  job.tag = NetworkAddress.getAllDriver;
		  
		  ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		  postParams.add(new BasicNameValuePair("regionID", SettingManager.getInstance().loadRegionID()));
		  
		  job.requestMethod = NetworkJob.REQUEST_POST;
		  job.postParams = postParams;
		  NetworkManager nm = NetworkManager.getInstance();
		  nm.addJob(job);
	}
	
	public void getDriverInfo(String driverID) {
		// Remembered so that getDriverInfoResult can ignore a reply for a driver asked about
		// earlier.
		updatingDriverID = driverID;
		  
		  NetworkJob job = new NetworkJob();
		  job.url = NetworkAddress.getAddress(NetworkAddress.getDriverInfo);
		  job.networkInterface = this;
		  job.tag = NetworkAddress.getDriverInfo;
		  
		  ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		  postParams.add(new BasicNameValuePair("driverID", driverID));
		  
		  job.requestMethod = NetworkJob.REQUEST_POST;
		  job.postParams = postParams;
		  NetworkManager nm = NetworkManager.getInstance();
		  nm.addJob(job);
	}

	/**
	 * The driver ID must stay the first post parameter, because getCommentsResult reads it back
	 * from postParams index 0 to find the driver.
	 */
	public void getGetComments(String driverID, int limit) {
		  updatingDriverID = driverID;
		  
		  NetworkJob job = new NetworkJob();
		  job.url = NetworkAddress.getAddress(NetworkAddress.getComments);
		  job.networkInterface = this;
		  job.tag = NetworkAddress.getComments;
		  
		  ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		  postParams.add(new BasicNameValuePair("driverID", driverID));
		  // limit is sent as its decimal string.
		  postParams.add(new BasicNameValuePair("limit", "" + limit));
		  
		  job.requestMethod = NetworkJob.REQUEST_POST;
		  job.postParams = postParams;
		  NetworkManager nm = NetworkManager.getInstance();
		  nm.addJob(job);
	}
	
	
 /**
  * Updates only the coordinates of drivers already in driverList. IDs in the reply that are not
  * there are skipped, a reply with success false changes nothing, and no listener is called.
  */
 private void getAllDriverLocationResult(NetworkJob networkJob)  {
  String jsonStr = new String(networkJob.receiveData);
    try {
     JSONObject jsonObj = new JSONObject(jsonStr);
     boolean success = jsonObj.getBoolean("success");
        if (success) {
         JSONArray array = jsonObj.getJSONArray("driverList");
         for (int i = 0; i < array.length(); i++) {
          JSONObject driverObj = array.getJSONObject(i);
          String driverID = driverObj.getString("driverID");
          // getInstance returns this same object, so this is the ordinary lookup; it throws if
          // driverList is still null, and the catch below prints that.
          Driver driver = DriverManager.getInstance().getDriverbyDriverID(driverID);
          if (driver == null) continue;
          driver.longitude = driverObj.getDouble("longitude");
          driver.latitude = driverObj.getDouble("latitude");
         }
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
 }
	
	private void getAllDriverResult(NetworkJob networkJob)  {
		  String jsonStr = new String(networkJob.receiveData);
		  // The drivers known before this reply, put back when the reply breaks off partway
		  ArrayList<Driver> knownDrivers = driverList == null ? null : new ArrayList<Driver>(driverList);
	      try {
	          JSONObject jsonObj = new JSONObject(jsonStr);
	          boolean success = jsonObj.getBoolean("success");
	          // A first reply creates the list before the success test, so even a failed reply
	          // leaves driverList non-null.
	          if (driverList == null) {
	              driverList = new ArrayList<Driver>();
	          }
	          // The list is cleared only for a successful reply; a failed one keeps the known drivers.
	          if (success) {
	        	  driverList.clear();
	        	  // Same monitor as getDriverbyDriverID. Java monitors are reentrant, so the
	        	  // lookup inside this block does not block on itself.
	        	  synchronized(driverList) {
		        	  JSONArray array = jsonObj.getJSONArray("driverList");
			          for (int i = 0; i < array.length(); i++) {
			        	  boolean isNewDriver = false; 
			        	  JSONObject driverObj = array.getJSONObject(i);
			        	  String driverID = driverObj.getString("driverID");
			        	  // The list was cleared just above, so this only finds an entry added
			        	  // earlier in this same reply: a repeated driverID updates that entry
			        	  // instead of adding a second one.
			        	  Driver driver = getDriverbyDriverID(driverID);
			        	  if (driver == null) {
			        		  isNewDriver = true;
			        		  driver = new Driver();
			        	  }
			     
			        	  driver.driverID = driverObj.getString("driverID");
			        	  driver.name = driverObj.getString("name");
			        	  driver.photo = driverObj.getString("photo");
			        	  driver.licenseNumber = driverObj.getString("licenseNumber");
			        	  driver.experienceYear = driverObj.getString("experienceYear");
			        	  driver.completedOrder = driverObj.getString("completedOrder");
			        	  driver.homeTown = driverObj.getString("homeTown");
			        	  driver.phoneNumber = driverObj.getString("phoneNumber");
			        	  // A missing key or a non-numeric value throws, and the whole reply goes
			        	  // to the catch.
			        	  driver.creditBalance = driverObj.getInt("creditBalance");
			        	  driver.numberOfStars = driverObj.getInt("numberOfStars");
			        	  String isOnlineString = driverObj.getString("isOnline");
			        	  // isOnline, suspended and state hold enum ordinals, which
			        	  // renewAvailableDriverList compares against Driver's enums.
			        	  driver.isOnline = driverObj.getInt("isOnline");
			        	  driver.suspended = driverObj.getInt("suspended");
			        	  driver.state = driverObj.getInt("state");
			        	  driver.longitude = driverObj.getDouble("longitude");
			        	  driver.latitude = driverObj.getDouble("latitude");
			        	  driver.companyName = driverObj.getString("companyName");
			        	  // Only new objects are appended, so each ID appears once in the list.
			        	  if (isNewDriver) {
				        	  driverList.add(driver);
			        	  }
			          }
	        	  }
	        	  
	        	  // Fired after the lock on driverList is released.
	        	  driverListener.getAllDriverSuccess();
	          } else {
	              String errorMessage = jsonObj.getString("err");
	              // A server-reported failure gives the listener an empty message, while the catch
	              // below passes the network error string.
	              driverListener.getAllDriverFail("");
	          }
	      } catch (Exception e) {
	          e.printStackTrace();
	          // A parse failure midway leaves a partial list, so the snapshot is put back; when
	          // there was no earlier list, the partial list stays.
	          if (knownDrivers != null) {
	        	  driverList.clear();
	        	  driverList.addAll(knownDrivers);
	          }
	          driverListener.getAllDriverFail(SettingManager.getInstance().context.getString(R.string.network_err));
	      }
	  }
	
	/**
	 * Attaches the comments to the driver the request named, replacing its whole comment list.
	 */
	private void getCommentsResult(NetworkJob networkJob)  {
		  String jsonStr = new String(networkJob.receiveData);
	      
	      try {
	          JSONObject jsonObj = new JSONObject(jsonStr);
	          boolean success = jsonObj.getBoolean("success");
	          if (success) {
	        	  // The first post parameter is the driver the comments were asked for
	        	  Driver driver = getDriverbyDriverID(networkJob.postParams.get(0).getValue());
	        	  ArrayList<DriverComment> commentList = new ArrayList<DriverComment>();
	        	  DriverComment comment;
	        	  JSONArray dataArray = jsonObj.getJSONArray("data");
			          for (int i = 0; i < dataArray.length(); i++) {		        	
			        	  JSONObject dataObj = dataArray.getJSONObject(i);
			        	  comment = new DriverComment();
			        	  comment.orderID = dataObj.getString("orderID");
			        	  comment.phoneNumber = dataObj.getString("phoneNumber");
			        	  comment.comment = dataObj.getString("comment");
			        	  comment.commentTimestamp = dataObj.getString("commentTimestamp");
			        	  commentList.add(comment);
			          }
			         // Replaces the list rather than appending to it. If the driver is no longer
			         // in driverList this line throws, the catch only prints, and no listener is
			         // called.
			         driver.commentList = commentList;
			         driverListener.updateDriverSuccess();
	          }
	      } catch (Exception e) {
	          e.printStackTrace();
	      }
	  }
	
	/**
	 * Applies one driver's details only when the reply's ID matches updatingDriverID; companyName
	 * is not updated here, unlike in getAllDriverResult.
	 */
	private void getDriverInfoResult(NetworkJob networkJob)  {
		  String jsonStr = new String(networkJob.receiveData);
	      
	      try {
	          JSONObject jsonObj = new JSONObject(jsonStr);
	          boolean success = jsonObj.getBoolean("success");
	          if (success) {
	        	  JSONObject driverObj= jsonObj.getJSONObject("driver");
		        	  String driverID = driverObj.getString("driverID");
		        	  if(driverID.equals(updatingDriverID)) {
			        	  // Expects the driver to still be in driverList; a null result throws
			        	  // into the catch and skips the listener.
			        	  Driver driver =  getDriverbyDriverID(updatingDriverID);
			     
			        	  driver.name = driverObj.getString("name");
			        	  driver.photo = driverObj.getString("photo");
			        	  driver.licenseNumber = driverObj.getString("licenseNumber");
			        	  driver.experienceYear = driverObj.getString("experienceYear");
			        	  driver.completedOrder = driverObj.getString("completedOrder");
			        	  driver.homeTown = driverObj.getString("homeTown");
			        	  driver.phoneNumber = driverObj.getString("phoneNumber");
			        	  driver.creditBalance = driverObj.getInt("creditBalance");
			        	  driver.numberOfStars = driverObj.getInt("numberOfStars");
			        	  String isOnlineString = driverObj.getString("isOnline");
			        	  driver.isOnline = driverObj.getInt("isOnline");
			        	  driver.suspended = driverObj.getInt("suspended");
			        	  driver.state = driverObj.getInt("state");
			        	  driver.longitude = driverObj.getDouble("longitude");
			        	  driver.latitude = driverObj.getDouble("latitude");
		        	  }
			          // Fires on every successful reply, including one that was skipped for a
			          // stale ID.
			          driverListener.updateDriverSuccess();
	          }
	      } catch (Exception e) {
	          e.printStackTrace();
	      }
	  }
	
	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob) {
		// Routes the reply by the tag set on each request; a tag not listed here is ignored.
		if (networkJob.tag.equals(NetworkAddress.getAllDriver)) {
			getAllDriverResult(networkJob);
		} else if (networkJob.tag.equals(NetworkAddress.getDriverLocation)) {
			getAllDriverLocationResult(networkJob);
		} else if (networkJob.tag.equals(NetworkAddress.getDriverInfo)) {
			getDriverInfoResult(networkJob);
		} else if (networkJob.tag.equals(NetworkAddress.getComments)) {
			getCommentsResult(networkJob);
		}
	}

	@Override
	public void didFailNetworkJob(NetworkJob networkJob) {
		Context context = SettingManager.getInstance().context;
		if (networkJob.tag.equals(NetworkAddress.getAllDriver)) {
			driverListener.getAllDriverFail(context.getString(R.string.network_err));
		}
	}
	
	/**
	 * Linear search by ID that returns the first match or null. driverList must be non-null,
	 * because synchronizing on null throws NullPointerException.
	 */
	public Driver getDriverbyDriverID(String driverID) {
		  synchronized(driverList) {
			  for (int i = 0; i < driverList.size(); i++) {
				  Driver d = driverList.get(i);
				  if (d.driverID.equals(driverID)) {
					  return d;
				  }
			  }
		  }
		  return null;
	}
	
	/**
	 * Rebuilds availableDriverList in place, so holders of the list see the new contents. It
	 * filters by status first; with a position fix it then drops far drivers and sorts the rest;
	 * last it trims to sizeLimit.
	 */
	public void renewAvailableDriverList() {
		if (availableDriverList == null) {
			availableDriverList = new ArrayList<Driver>();
		}
		
		availableDriverList.clear();
		if (driverList != null) {
			for (int i = 0; i < driverList.size(); i++) {
				Driver d = driverList.get(i);
				// Keeps drivers who are online, not suspended, free, and have a positive credit
				// balance; a balance of 0 excludes the driver.
				if (d.isOnline == Driver.ONLINE.DRIVER_ONLINE.ordinal() && d.suspended == Driver.SUSPENDED.DRIVER_NOT_SUSPENDED.ordinal() && d.state == Driver.STATE.DRIVER_FREE.ordinal() &&
					d.creditBalance > 0) {
					availableDriverList.add(d);
				}
			}
		}
		
		// A latitude of 0 stands for no fix yet. Without a fix no distance filter or sort runs,
		// and drivers keep their driverList order.
		if (LocationManager.getInstance().latitude != 0)  {
			double latitude = LocationManager.getInstance().latitude;
			double longitude = LocationManager.getInstance().longitude;

			for (int i = 0; i < availableDriverList.size(); i++) {
				Driver d = availableDriverList.get(i);
				float result[] = new float[1];
				Location.distanceBetween(d.latitude, d.longitude, latitude, longitude, result);
				// distanceBetween puts metres in result[0], and dividing by 1000 gives kilometres:
				// 12345 m becomes 12.345 and is kept, while 15001 m becomes 15.001 and is removed.
				// The value is written onto the shared Driver object.
				d.distance = result[0]/1000;
				if (d.distance > limitDistance) {
					availableDriverList.remove(i);
					// Steps back so that the element shifted into slot i is checked too.
					i--;
				}
			}

			// Sorts by ascending distance. Equal distances compare as 0, and Collections.sort is
			// stable, so those drivers keep their earlier order.
			Collections.sort(availableDriverList, new Comparator<Driver>() {
				
				@Override
				public int compare(Driver d1, Driver d2) {
					int result = 0;
			    
				    if (d1.distance > d2.distance) {
				    	result = 1;
				    } else if (d1.distance < d2.distance) {
				    	result = -1;
				    }
					return result;
				}
			});
		}
		
		//在roadside显示前几个师傅
		while (availableDriverList.size() > sizeLimit) {
			// Removing index sizeLimit again and again drops the tail: a list of 8 loses the
			// entries at 5, 6 and 7 one at a time, leaving the five nearest.
			availableDriverList.remove(sizeLimit);
		}
	}
}
