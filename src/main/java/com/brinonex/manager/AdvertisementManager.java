/*
 * Keeps one shared advertisement list for the saved region, filled from the server.
 * getAllADRequest queues a POST job with NetworkManager, which reports back through
 * didCompleteNetworkJob or didFailNetworkJob; the reply is parsed into adList and the outcome goes
 * to adListener. A Handler can repeat the request between startLocationTimer and
 * stopLocationTimer. adListener should be set before any job finishes, since every outcome calls
 * it directly.
 */
package com.brinonex.manager;

import android.content.Context;
import android.os.Handler;

import com.brinonex.drivercustomer.R;
import com.brinonex.listener.AdvertisementListener;
import com.brinonex.model.Advertisement;
import com.brinonex.network.NetworkAddress;
import com.brinonex.network.NetworkInterface;
import com.brinonex.network.NetworkJob;
import com.brinonex.network.NetworkManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertisementManager implements NetworkInterface {
	private static AdvertisementManager instance = null;
	public AdvertisementListener adListener = null;
	public ArrayList<Advertisement> adList = null;
	
	/**
	 * Creates the single instance on the first call and runs init once; later calls return the
	 * same object.
	 */
	public static AdvertisementManager getInstance(){
		if(instance == null){
			instance = new AdvertisementManager();
			instance.init();
		}
		
		return instance;
	}
	
	public void init(){
		
	}
	
	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread that constructs
	 * this manager, so each refresh runs on that thread.
	 */
	private Handler adHandler = new Handler();
	// Refreshes the advertisement list every 10 minutes
	private Runnable adRunnable = new Runnable() {
		@Override
		public void run() {
			getAllADRequest();
			
			// The delay is in milliseconds: 10 * 60 * 1000 = 600000.
			adHandler.postDelayed(adRunnable, 10 * 60 * 1000);
		}
	};
	
	/**
	 * Runs the refresh at once; it then reschedules itself until stopLocationTimer removes the
	 * pending post.
	 */
	public void startLocationTimer(){
		adHandler.post(adRunnable);
	}
	
	public void stopLocationTimer(){
		adHandler.removeCallbacks(adRunnable);
	}
	
	public void getAllADRequest(){
		NetworkJob job = new NetworkJob();
		
		job.url = NetworkAddress.getAddress(NetworkAddress.getAllAD);
		job.networkInterface = this;
		job.tag = NetworkAddress.getAllAD;
		
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		// The region ID comes from SettingManager, so the list follows whatever region was saved
		// last.
		postParams.add(new BasicNameValuePair("regionID", SettingManager.getInstance().loadRegionID()));
		
		job.requestMethod = NetworkJob.REQUEST_POST;
		job.postParams = postParams;
		
		NetworkManager nm = NetworkManager.getInstance();
		nm.addJob(job);
	}
	
	/**
	 * The list is cleared before success is checked, so a reply with success false leaves adList
	 * empty while the error is reported.
	 */
	private void getAllADResult(NetworkJob networkJob){
		String resultStr = new String(networkJob.receiveData);
		try {
			JSONObject jsonObject = new JSONObject(resultStr);
			boolean success = jsonObject.getBoolean("success");
			if(adList == null){
				adList = new ArrayList<Advertisement>();
			}
			adList.clear();
			
			if(success){
				// Locks on the list object while it is refilled, for readers that synchronize on
				// the same list.
				synchronized (adList) {
					JSONArray array = jsonObject.getJSONArray("advertisementList");
					for(int i = 0; i < array.length(); i++){
						JSONObject adObject = array.getJSONObject(i);
						Advertisement ad = new Advertisement();
						ad.advertisementID = adObject.getString("ID");
						ad.name = adObject.getString("name");
						ad.address = adObject.getString("address");
						ad.phoneNumber = adObject.getString("phoneNumber");
						ad.description = adObject.getString("description");
						ad.picPath = adObject.getString("picPath");
						ad.qrcodePath = adObject.getString("qrcodePath");
						ad.websiteLink = adObject.getString("websiteLink");
						ad.latitude = adObject.getDouble("latitude");
						ad.longitude = adObject.getDouble("longitude");
						
						adList.add(ad);
					}
				}
				// Reached only after every entry is parsed; a missing field jumps to the catch,
				// leaving a partial list and reporting a failure.
				adListener.getAllADSuccess();
			}else{
				String err = jsonObject.getString("err");
				adListener.getAllADFail(err);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Covers unreadable JSON and missing fields; the text is the generic network message
			// from SettingManager's context.
			adListener.getAllADFail(SettingManager.getInstance().context.getString(R.string.network_err));
		}
	}

	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob) {
		// Only getAllAD jobs are handled; jobs with other tags are ignored.
		if(networkJob.tag.equals(NetworkAddress.getAllAD)){
			getAllADResult(networkJob);
		}
	}

	@Override
	public void didFailNetworkJob(NetworkJob networkJob) {
		if(networkJob.tag.equals(NetworkAddress.getAllAD)){
			Context context = SettingManager.getInstance().context;
			adListener.getAllADFail(context.getString(R.string.network_err));
		}
	}
}
