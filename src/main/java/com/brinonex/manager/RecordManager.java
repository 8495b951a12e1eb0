/*
 * Places a customer's order, either with a chosen driver or with the call center, and loads the
 * customer's order history. It also polls the server every 10000 ms (10 s) for the state of the
 * pending order or waiting request. Request methods queue tagged NetworkJobs on NetworkManager
 * with this object as the callback, and didCompleteNetworkJob routes each reply by its tag to a
 * result parser. The current order, driver and waiting IDs and their states live on
 * SettingManager. The parsers write those values and the polling runnables read them to decide
 * whether to go on. The parsed history fills three public lists for callers to read after
 * getRecordSuccess.
 */
package com.brinonex.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.brinonex.drivercustomer.R;
import com.brinonex.drivercustomer.activity.MainActivity;
import com.brinonex.listener.RecordListener;
import com.brinonex.model.Driver;
import com.brinonex.model.Record;
import com.brinonex.network.NetworkAddress;
import com.brinonex.network.NetworkInterface;
import com.brinonex.network.NetworkJob;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getInstance builds one shared instance on first use and calls init on it once.
 */
public class RecordManager implements NetworkInterface {
	public RecordListener recordListener;
	private static RecordManager instance = null;
	/**
	 * This must be a MainActivity once an order reaches the check-vehicle state, because
	 * checkOrderStateResult casts it.
	 */
	public Activity activity;                     // current activity
	/**
	 * This value is passed unchanged to sentOrderSuccess and is never set in this class.
	 */
	public String currentDriverPhoneNumber;       // selected driver phone number

	public String orderID;
	/**
	 * recordListResult rebuilds the three lists on each history reply.
	 */
	public ArrayList<Record> recordList = new ArrayList<Record>();              // order history
	public ArrayList<Driver> currentDriverList = new ArrayList<Driver>();       // waiting order driver list
	public ArrayList<Record> currentRecordList = new ArrayList<Record>();       // waiting order initiated list

	public static RecordManager getInstance() { 
		if(instance == null) {
			instance = new RecordManager(); 
			instance.init();
		}
		return instance; 
	}

	/**
	 * ============================= Timer ====================================
	 */
	private Handler handler = new Handler();

	// create timer for waiting order
	public void startCheckOrderTimer() {
		// Polling starts only while a driver ID is set and the order state is still 0. The Handler
		// runs the first check at once on the thread it was created on. Each call posts another
		// copy of the runnable, and stopCheckOrderTimer removes every pending copy.
		if(SettingManager.getInstance().currentDriverID.length() > 0 && SettingManager.getInstance().currentOrderState == 0) {
			handler.post(checkOrderRunnable);
		}
	}
	public void stopCheckOrderTimer() {
		handler.removeCallbacks(checkOrderRunnable);
	}
	private Runnable checkOrderRunnable = new Runnable() {	
		@Override
		public void run() {
			// The condition is checked again on every tick. Clearing currentDriverID or storing
			// any non-zero state ends polling without a stop call. The next tick is scheduled as
			// soon as the request is queued, not after its reply, so a slow or failed poll does
			// not break the 10 s cycle.
			if(SettingManager.getInstance().currentDriverID.length() > 0 && SettingManager.getInstance().currentOrderState == 0) {
				checkOrderStateRequest();
				handler.postDelayed(checkOrderRunnable, 10000);
			}	
		}
	};
	
	public void startCheckWaitingTimer() {
		// The same rule applies to call-center requests: polling runs only while a waiting ID is
		// set and its state is 0.
		if(SettingManager.getInstance().currentWaitingID.length() > 0 && SettingManager.getInstance().currentWaitingState == 0) {
			handler.post(checkWaitingRunnable);
		}
	}
	public void stopCheckWaitingTimer() {
		handler.removeCallbacks(checkWaitingRunnable);
	}
	private Runnable checkWaitingRunnable = new Runnable() {	
		@Override
		public void run() {
			// For example, once a reply stores waiting state 1, the next tick neither sends a
			// request nor reschedules.
			if(SettingManager.getInstance().currentWaitingID.length() > 0 && SettingManager.getInstance().currentWaitingState == 0) {
				checkWaitingStateRequest();
				handler.postDelayed(checkWaitingRunnable, 10000);
			}	
		}
	};

	// init
	public void init() {

	}
	
	/**================================= Get Activated Order List ===================================*/
	// check if order processing
	public void recordListResult(NetworkJob networkJob) {
		String jsonStr = new String(networkJob.receiveData);

		// The whole rebuild of all three lists happens while holding the lock on recordList.
		synchronized (recordList) {
			try {
				JSONObject jsonObj = new JSONObject(jsonStr); 
				boolean success = jsonObj.getBoolean("success");

				// retrieve order history, waiting order initiated, waiting for accepting drivers
				if(recordList == null)
					recordList = new ArrayList<Record>();
				// All three lists are cleared before success is checked. A failed reply leaves
				// them empty and calls no listener method; a broken one is reported as failed.
				recordList.clear();

				if(currentRecordList == null)
					currentRecordList = new ArrayList<Record>();
				currentRecordList.clear();
				currentDriverList.clear();

				if(success) {
					// A missing "orderLIst" key or record field throws, which calls getRecordFail
					// with the lists empty or partly filled.
					JSONArray array = jsonObj.getJSONArray("orderLIst");
					for(int i = 0; i < array.length(); i++) {
						JSONObject recordObj = array.getJSONObject(i);
						Record record = new Record();
						record.orderID = recordObj.getString("orderID");
						record.orderTime = recordObj.getString("time");
						record.startingPoint = recordObj.getString("startingPoint");
						record.state = recordObj.getInt("state");
						record.driverID = recordObj.getString("driverID");
						
						// A record whose driver DriverManager cannot find is left out of all three
						// lists, but it still takes part in the completed-order check below.
						record.driver = DriverManager.getInstance().getDriverbyDriverID(record.driverID);
						if (record.driver != null) {
							recordList.add(record);
							// Only accepted and check-vehicle orders count as current. Each one
							// adds its record and its driver together, so index i of
							// currentRecordList matches index i of currentDriverList.
							if(record.state == Record.STATE.ORDER_ACCEPT.ordinal() 
									|| record.state == Record.STATE.ORDER_CHECK_VEHICLE.ordinal()) {
								currentRecordList.add(record);
								currentDriverList.add(record.driver);

							}
						}
						// reset order ID and driver ID
						if (SettingManager.getInstance().currentOrderID.equals(record.orderID)
								&& record.state == Record.STATE.ORDER_COMPLETE.ordinal()) { // completed
							// Clearing both IDs also stops the order-polling runnable on its next
							// tick.
							SettingManager.getInstance().currentOrderID = "";
							SettingManager.getInstance().currentDriverID = "";
						}
					}
					// This is called without a null check, so recordListener must be set before a
					// successful history reply arrives.
					recordListener.getRecordSuccess();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (recordListener != null)
					recordListener.getRecordFail(SettingManager.getInstance().context.getString(R.string.network_err));
			}
		}
	}

	/**===================================== Call Taxi ==============================================*/	

	/**
	 * ===================== Send order and phone number to the driver ID =======================
	 */
	public void sendOrderToDriverResult(NetworkJob networkJob) {
		String jsonStr = new String(networkJob.receiveData);
		try {
			JSONObject jsonObj = new JSONObject(jsonStr); 
			boolean success = jsonObj.getBoolean("success");
			
			// set new OrderID after sending success
			if(success) {
				// The new order starts at state 0. startCheckOrderTimer polls only if
				// currentDriverID is already non-empty, because sendOrderToDriver does not set it.
				// When success is false, the driver ID is kept and send_order_err is reported.
				SettingManager.getInstance().currentOrderID = jsonObj.getString("orderID");
				SettingManager.getInstance().currentOrderState = 0;
				startCheckOrderTimer();
				recordListener.sentOrderSuccess(currentDriverPhoneNumber);
			}
			else recordListener.sentOrderFailed(SettingManager.getInstance().context.getString(R.string.send_order_err));
		} 
		catch (Exception e) {
			e.printStackTrace();
			// As when the request fails, the driver ID is cleared so no unplaced order is polled.
			SettingManager.getInstance().currentDriverID = "";
			recordListener.sentOrderFailed(SettingManager.getInstance().context.getString(R.string.network_err));
		}
	}

	/**
	 * ===================== Send order and phone number to the callcenter not specify driver =======================
	 */
	public void sendOrderToCallCenterResult(NetworkJob networkJob) {
		String jsonStr = new String(networkJob.receiveData);
		try {
			JSONObject jsonObj = new JSONObject(jsonStr); 
			boolean success = jsonObj.getBoolean("success");

			if(success) {
				// No listener hears either outcome: a failed reply is ignored, and a broken one
				// only prints a stack trace.
				SettingManager.getInstance().currentWaitingID = jsonObj.getString("waiting");
				SettingManager.getInstance().currentWaitingState = 0;
				startCheckWaitingTimer();
			}
		} 
		catch (Exception e) { 	e.printStackTrace(); }
	}

	/**
	 * ===================== Check order state when other driver accept order and order dialog shown =======================
	 */
	public void checkOrderStateResult(NetworkJob networkJob) {
		String jsonStr = new String(networkJob.receiveData);
		try {
			JSONObject jsonObj = new JSONObject(jsonStr); 
			boolean success = jsonObj.getBoolean("success");
			// store the current order state
			if(success) {
				// The polling runnable tests this stored state, so any non-zero value here ends
				// the order poll.
				SettingManager.getInstance().currentOrderState = jsonObj.getInt("state");
				// if order state is check vehicle,  start driver location handle in main activity
				if (SettingManager.getInstance().currentOrderState == Record.STATE.ORDER_CHECK_VEHICLE.ordinal()) {
					// auto update driver location
					((MainActivity)activity).showDriverLoc();
					// Driver details and the full driver list are requested every time a reply
					// reports the check-vehicle state.
					DriverManager.getInstance().getDriverInfo(SettingManager.getInstance().currentDriverID);
					DriverManager.getInstance().getAllDriverRequest();
				}
			}
		} 
		catch (Exception e) { 	e.printStackTrace(); }
	}

	/**
	 * ===================== Check waiting order state and order waiting dialog shown =======================
	 */
	public void checkWaitingStateResult(NetworkJob networkJob) {
		String jsonStr = new String(networkJob.receiveData);
		try {
			JSONObject jsonObj = new JSONObject(jsonStr); 
			boolean success = jsonObj.getBoolean("success");
			// store the current waiting state
			if(success) {
				JSONObject waitingListObj = jsonObj.getJSONObject("waitingList");
				// The state is read from the nested "waitingList" object, not from the top level
				// of the reply.
				SettingManager.getInstance().currentWaitingState = waitingListObj.getInt("state");
				// if waiting order has been handled, reload own order records
				if (SettingManager.getInstance().currentWaitingState == 1) {
					getOwnRecordRequest();
				}
			}
		} 
		catch (Exception e) { 	e.printStackTrace(); }
	}

	// request the state of the current order
	public void checkOrderStateRequest() {    			
		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.getAddress(NetworkAddress.checkOrderState);
		job.networkInterface = this;
		job.tag = NetworkAddress.checkOrderState;
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		// Both values are read from SettingManager when the job is built. customerID is whatever
		// was stored last, and the send methods overwrite it with an "android@" prefix.
		postParams.add(new BasicNameValuePair("customerID", SettingManager.getInstance().customerID));
		postParams.add(new BasicNameValuePair("orderID", SettingManager.getInstance().currentOrderID));

		job.requestMethod = NetworkJob.REQUEST_POST;
		job.postParams = postParams;

		com.brinonex.network.NetworkManager nm = com.brinonex.network.NetworkManager.getInstance(); 
		nm.addJob(job);    			
	}

	// request the state of the current waiting order
	public void checkWaitingStateRequest() {    			
		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.getAddress(NetworkAddress.checkWaitingState);
		job.networkInterface = this;
		job.tag = NetworkAddress.checkWaitingState;
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("customerID", SettingManager.getInstance().customerID));
		postParams.add(new BasicNameValuePair("waitingID", SettingManager.getInstance().currentWaitingID));

		job.requestMethod = NetworkJob.REQUEST_POST;
		job.postParams = postParams;

		com.brinonex.network.NetworkManager nm = com.brinonex.network.NetworkManager.getInstance(); 
		nm.addJob(job);    			
	}

	public void getOwnRecordRequest() {    		
		// The reply is parsed by recordListResult, which rebuilds all three lists.
		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.getAddress(NetworkAddress.getOwnDriverRecord);
		job.networkInterface = this;
		job.tag = NetworkAddress.getOwnDriverRecord;

		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("customerID", SettingManager.getInstance().customerID));

		job.requestMethod = NetworkJob.REQUEST_POST;
		job.postParams = postParams;

		com.brinonex.network.NetworkManager nm = com.brinonex.network.NetworkManager.getInstance(); 
		nm.addJob(job);    			
	}
	// customer calls driver to take the order    		
	public void sendOrderToDriver(String driverID) {    			
		// The prefixed ID is written back to SettingManager before it is sent, so later state
		// checks and history requests send the same value.
		String apid = SettingManager.getInstance().getCustomerID();
		SettingManager.getInstance().customerID = "android@" + apid;

		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.getAddress(NetworkAddress.sendOrderToDriver);
		job.networkInterface = this;
		job.tag = NetworkAddress.sendOrderToDriver;

		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("customerID", SettingManager.getInstance().customerID));
		// The driver ID is only sent; currentDriverID is not changed here.
		postParams.add(new BasicNameValuePair("driverID", driverID));       // driver unique key
		postParams.add(new BasicNameValuePair("phoneNumber", SettingManager.getInstance().phoneNumber));       // customer's phone number
		postParams.add(new BasicNameValuePair("regionID", SettingManager.getInstance().loadRegionID()));  // region ID

		job.requestMethod = NetworkJob.REQUEST_POST;
		job.postParams = postParams;

		com.brinonex.network.NetworkManager nm = com.brinonex.network.NetworkManager.getInstance(); 
		nm.addJob(job);    			
	}

	public void sendOrderToCallCenter() {    			
		// The customer ID is prefixed the same way as in sendOrderToDriver. No driver is named,
		// and the reply carries a waiting ID instead of an order ID.
		String apid = SettingManager.getInstance().getCustomerID();
		SettingManager.getInstance().customerID = "android@" + apid;

		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.getAddress(NetworkAddress.sendOrderToCallCenter);
		job.networkInterface = this;
		job.tag = NetworkAddress.sendOrderToCallCenter;

		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("customerID", SettingManager.getInstance().customerID));
		postParams.add(new BasicNameValuePair("phoneNumber", SettingManager.getInstance().phoneNumber));       // customer's phone number
		postParams.add(new BasicNameValuePair("regionID", SettingManager.getInstance().loadRegionID()));  // region ID

		job.requestMethod = NetworkJob.REQUEST_POST;
		job.postParams = postParams;

		com.brinonex.network.NetworkManager nm = com.brinonex.network.NetworkManager.getInstance(); 
		nm.addJob(job);    			
	}

	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob) {
		// A tag not listed here is ignored.
		if(networkJob.tag.equals(NetworkAddress.getOwnDriverRecord)) {
			recordListResult(networkJob);
		}
		else if(networkJob.tag.equals(NetworkAddress.sendOrderToDriver)) {	
			sendOrderToDriverResult(networkJob);
		}
		else if(networkJob.tag.equals(NetworkAddress.sendOrderToCallCenter)) {	
			sendOrderToCallCenterResult(networkJob);
		}
		else if(networkJob.tag.equals(NetworkAddress.checkOrderState)) {
			checkOrderStateResult(networkJob);
		}
		else if(networkJob.tag.equals(NetworkAddress.checkWaitingState)) {
			checkWaitingStateResult(networkJob);
		}
	}

	@Override
	public void didFailNetworkJob(NetworkJob networkJob) {	
		Context context = SettingManager.getInstance().context;    	

		// Only send-to-driver and history failures reach the listener, and only when it is
		// non-null. Failed state checks stay silent; the poll is retried on the next tick because
		// the runnable had already rescheduled itself.
		if(recordListener != null) {
			if(networkJob.tag.equals(NetworkAddress.sendOrderToDriver)) {
				// Clearing the driver ID keeps the order poll from starting for an order the
				// server never received.
				SettingManager.getInstance().currentDriverID = "";
				recordListener.sentOrderFailed(context.getString(R.string.network_err));
			}
			else if(networkJob.tag.equals(NetworkAddress.getOwnDriverRecord))
				recordListener.getRecordFail(context.getString(R.string.network_err));
		}
	}

}
