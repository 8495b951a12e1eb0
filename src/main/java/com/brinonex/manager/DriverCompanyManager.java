/*
 * Loads the driver companies of the saved city and asks the server to place a call to one of them.
 * Each request method builds a POST NetworkJob tagged with a NetworkAddress constant and hands it
 * to NetworkManager; didCompleteNetworkJob and didFailNetworkJob then route the job by tag to the
 * matching parser, which reports through driverCompanyListener. A Handler can repeat the company
 * request between startGetCompanyHandler and stopGetCompanyHandler. The context field must be set
 * before a company request can fail, as that failure path reads it.
 */
package com.brinonex.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.brinonex.drivercustomer.R;
import com.brinonex.listener.DriverCompanyListener;
import com.brinonex.model.DriverCompany;
import com.brinonex.network.NetworkAddress;
import com.brinonex.network.NetworkInterface;
import com.brinonex.network.NetworkJob;
import com.brinonex.network.NetworkManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverCompanyManager implements NetworkInterface {
	public Activity activity;
	public Context context;
	public DriverCompanyListener driverCompanyListener;
	private static DriverCompanyManager instance = null; 

	public final String tag = "DriverCompanyManager";
	public ArrayList<DriverCompany> driverCompanyList = null;
	/**
	 * Passed back to the listener when a call request succeeds; this class never assigns it, so
	 * callers set it before callToDriverCompanyRequest.
	 */
	public String currentCompanyPhoneNumber;

	/**
	 * Creates the single instance on the first call and runs init once.
	 */
	public static DriverCompanyManager getInstance() {
		if (instance == null) {
			instance = new DriverCompanyManager();
			instance.init();
		}
		return instance;
	}
	
	public void init(){
	}

	public void getLocalDriverCompanyRequest() {
		NetworkJob job = new NetworkJob();

		job.url = NetworkAddress.getAddress(NetworkAddress.getLocalDriverCompany);
		job.networkInterface = this;
		job.tag = NetworkAddress.getLocalDriverCompany;
		
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();	
		// The city ID comes from SettingManager, so the list follows whatever city was saved last.
		postParams.add(new BasicNameValuePair("cityID", SettingManager.getInstance().loadCityID()));

		job.requestMethod = NetworkJob.REQUEST_POST;
		job.postParams = postParams;

		NetworkManager nm = NetworkManager.getInstance();
		nm.addJob(job);
	}

	/**
	 * On success the list is created if needed, cleared and refilled in server order; on a reply
	 * with success false it is cleared and the server's err text is passed on.
	 */
	public void getLocalDriverCompanyResult(NetworkJob networkJob) {
		String jsonStr = new String(networkJob.receiveData);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonStr);
			boolean success = jsonObject.getBoolean("success");
			if(success){
				if (driverCompanyList == null) {
					driverCompanyList = new ArrayList<DriverCompany>();
				}
				driverCompanyList.clear();
				
				synchronized (driverCompanyList) {
					JSONArray array = jsonObject.getJSONArray("driverCompanyList");
					// A missing field throws partway through, leaving a partly filled list and
					// sending the failure callback.
					for (int i = 0; i < array.length(); i++) {
						JSONObject dcObject = array.getJSONObject(i);
						DriverCompany dc = new DriverCompany();
						dc.companyID = dcObject.getString("ID");
						dc.companyName = dcObject.getString("name");
						dc.address = dcObject.getString("address");
						dc.phoneNumber = dcObject.getString("phoneNumber");
						driverCompanyList.add(dc);
					}
				}
				
				if(driverCompanyListener != null){
					driverCompanyListener.getDriverCompanySuccess();
				}
			}else{
				if(driverCompanyList != null){
					driverCompanyList.clear();
				}
				if(driverCompanyListener != null){
					// err is read only when a listener is set; a reply without it then lands in
					// the catch and reports the generic network error instead.
					String err = jsonObject.getString("err");
					driverCompanyListener.getDriverCompanyFailed(err);					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(driverCompanyListener != null){
				driverCompanyListener.getDriverCompanyFailed(SettingManager.getInstance().context.getString(R.string.network_err));
			}
		}
	}
	
	/**
	 * Sends the company ID together with the customer ID and phone number held by SettingManager.
	 */
	public void callToDriverCompanyRequest(String driverCompanyID){
		NetworkJob job = new NetworkJob();
		
		job.url = NetworkAddress.getAddress(NetworkAddress.callToDriverCompany);
		job.networkInterface = this;
		job.tag = NetworkAddress.callToDriverCompany;
		
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();	
		postParams.add(new BasicNameValuePair("driverCompanyID", driverCompanyID));
		postParams.add(new BasicNameValuePair("customerID", SettingManager.getInstance().customerID));
		postParams.add(new BasicNameValuePair("customerPhoneNumber", SettingManager.getInstance().phoneNumber));

		job.requestMethod = NetworkJob.REQUEST_POST;
		job.postParams = postParams;

		NetworkManager nm = NetworkManager.getInstance();
		nm.addJob(job);
	}

	/**
	 * Success hands back currentCompanyPhoneNumber rather than anything from the reply; a reply
	 * with success false reports a fixed call-failed message and ignores any server err.
	 */
	public void callToDriverCompanyResult(NetworkJob networkJob){
		String jsonStr = new String(networkJob.receiveData);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonStr);
			boolean success = jsonObject.getBoolean("success");
			if(success){
				driverCompanyListener.callToLocalDriverCompanySuccess(currentCompanyPhoneNumber);
				
			}else{
				driverCompanyListener.callToLocalDriverCompanyFailed(getInstance().context.getString(R.string.net_err_call_failed));
			}
		} catch (JSONException e) {
			// Malformed or incomplete JSON reports the generic network error.
			e.printStackTrace();
			driverCompanyListener.callToLocalDriverCompanyFailed(SettingManager.getInstance().context.getString(R.string.network_err));
		}
	}
	
	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob) {
		// Tags are compared with ==, which matches because each job's tag is assigned the same
		// NetworkAddress constant that is compared here.
		if(networkJob.tag == NetworkAddress.getLocalDriverCompany){
			getLocalDriverCompanyResult(networkJob);
			
		}else if(networkJob.tag == NetworkAddress.callToDriverCompany){
			callToDriverCompanyResult(networkJob);
		}
	}

	@Override
	public void didFailNetworkJob(NetworkJob networkJob) {
		// Both branches need a listener; the company branch takes its text from this class's
		// context field, the call branch from SettingManager's context.
		if(driverCompanyListener != null){
			if(networkJob.tag == NetworkAddress.getLocalDriverCompany){
				driverCompanyListener.getDriverCompanyFailed(context.getString(R.string.network_err));
				
			}else if(networkJob.tag == NetworkAddress.callToDriverCompany){
				driverCompanyListener.callToLocalDriverCompanyFailed(SettingManager.getInstance().context.getString(R.string.network_err));
			}
		}
	}
	
	/**
	 * Bound to the Looper of the thread that constructs the manager, where each poll then runs.
	 */
	private Handler getComapnyHandler = new Handler();
	
	public void startGetCompanyHandler(){
		// Runs the request at once; the runnable then reschedules itself until
		// stopGetCompanyHandler removes the pending post.
		getComapnyHandler.post(getComapnyRunnable);
	}
	
	public void stopGetCompanyHandler(){
		// Removing the callback stops only future polls; a job already queued with NetworkManager
		// still reports back.
		getComapnyHandler.removeCallbacks(getComapnyRunnable);
	}
	
	// Polls the local driver company list every 15 seconds
	private Runnable getComapnyRunnable = new Runnable() {
		@Override
		public void run() {
			getLocalDriverCompanyRequest();

			// postDelayed takes milliseconds: 15 * 1000 = 15000.
			getComapnyHandler.postDelayed(getComapnyRunnable, 15 * 1000);
		}
	};
}
