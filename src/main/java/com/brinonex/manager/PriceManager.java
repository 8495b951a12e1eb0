/*
 * Fetches the region's price list and the enabled coupons from the server, and applies a coupon to
 * an order, reporting each outcome through one PriceListener. Each request method builds a
 * NetworkJob whose tag is the same NetworkAddress constant used for its URL, then queues it on the
 * shared NetworkManager with this object as the callback. When the job ends, didCompleteNetworkJob
 * or didFailNetworkJob matches that tag and runs the handling for that request. Parsed prices and
 * coupons are kept in public lists, so callers read them after a success call and each successful
 * reply replaces the old contents.
 */
package com.brinonex.manager;

import android.content.Context;

import com.brinonex.drivercustomer.R;
import com.brinonex.listener.PriceListener;
import com.brinonex.model.Coupon;
import com.brinonex.model.Price;
import com.brinonex.network.NetworkAddress;
import com.brinonex.network.NetworkInterface;
import com.brinonex.network.NetworkJob;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getInstance creates one instance on first use, so every caller shares the same lists and
 * listener.
 */
public class PriceManager implements NetworkInterface {
	/**
	 * Every result path calls this without a null check, so it must be set before any reply
	 * arrives.
	 */
	public PriceListener priceListener;
	private static PriceManager instance = null;
	/**
	 * Both lists stay null until their first reply is parsed, then are reused and refilled in
	 * place.
	 */
	public ArrayList<Price> priceList;            // price list
	public ArrayList<Coupon> couponList;          // enabled coupon list

	public static PriceManager getInstance() { 
		if(instance == null) { 
			instance = new PriceManager(); 
		} 
		return instance; 
	}

	/**================================= Get price list =============================================*/
	// request the price list of the current region from server
	public void getPriceListRequest() {
		// The tag is also the dispatch key in both callbacks, so it must equal the constant passed
		// to getAddress.
		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.getAddress(NetworkAddress.getCustomerPriceList);
		job.networkInterface = this;
		job.tag = NetworkAddress.getCustomerPriceList;

		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		// The region is read from SettingManager when the job is built, so a later region change
		// does not alter a job already queued.
		postParams.add(new BasicNameValuePair("regionID", SettingManager.getInstance().loadRegionID()));

		job.requestMethod = NetworkJob.REQUEST_POST;
		job.postParams = postParams;

		com.brinonex.network.NetworkManager nm = com.brinonex.network.NetworkManager.getInstance(); 
		nm.addJob(job);
	}	
	// get whole price list from server
	private void getPriceListResult(NetworkJob networkJob) {
		// The reply bytes are decoded with the platform default charset; a body that is not a JSON
		// object throws and is reported as network_err.
		String jsonStr = new String(networkJob.receiveData);

		try {
			JSONObject jsonObj = new JSONObject(jsonStr); 
			boolean success = jsonObj.getBoolean("success");
			// The list is cleared before success is checked, so a reply with success false leaves
			// priceList empty and reports the failure.
			if(priceList == null)
				priceList = new ArrayList<Price>();
			priceList.clear();
			if(success) {
				// The key "customerPriceLIst" must match the reply exactly. A missing key or field
				// throws into the catch, which leaves any prices added so far in the list and
				// reports a failure instead of success.
				JSONArray array = jsonObj.getJSONArray("customerPriceLIst");
				// An empty array leaves the list empty but still reports success.
				for(int i = 0; i < array.length(); i++) {
					Price price = new Price();
					JSONObject priceObj = array.getJSONObject(i);
					price.startTime = priceObj.getString("startTime");
					price.endTime = priceObj.getString("endTime");
					price.price = priceObj.getString("price");
					priceList.add(price);
				}
				priceListener.getPriceListSuccess();
			}
			else	priceListener.getPriceListFail(jsonObj.getString("err"));
		} 
		catch (Exception e) { 	e.printStackTrace(); priceListener.getPriceListFail(SettingManager.getInstance().context.getString(R.string.network_err)); }		
	}

	/**================================= Get coupon list ============================================*/
	// Request Discount Coupon List from Server
	public void getEnabledCouponListRequest() {
		// No requestMethod or postParams are set, so the job goes out with NetworkJob's defaults
		// and sends no region.
		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.getAddress(NetworkAddress.getEnabledCouponList);
		job.networkInterface = this;
		job.tag = NetworkAddress.getEnabledCouponList;
		
		com.brinonex.network.NetworkManager nm = com.brinonex.network.NetworkManager.getInstance();
		nm.addJob(job);		
	}

	// Get Discount Coupon List from Server
	private void getEnabledCouponListResult(NetworkJob networkJob) {
		String jsonStr = new String(networkJob.receiveData);

		try {
			JSONObject jsonObj = new JSONObject(jsonStr); 
			boolean success = jsonObj.getBoolean("success");
			if(couponList == null)
				couponList = new ArrayList<Coupon>();
			// As with the price list, a failed reply empties couponList and reports the failure.
			couponList.clear();
			if(success) {
				JSONArray array = jsonObj.getJSONArray("data");
				for(int i = 0; i < array.length(); i++) {
					Coupon coupon = new Coupon();
					JSONObject couponObj = array.getJSONObject(i);
					coupon.couponID = couponObj.getString("id");
					coupon.description = couponObj.getString("description");
					coupon.discountAmount = couponObj.getString("discountAmount");
					coupon.expiryDate = couponObj.getString("expiryDate");
					// enabled is read as an int, so a missing or non-numeric value throws, leaving
					// the list partly filled and reporting network_err.
					coupon.enabled = couponObj.getInt("enabled");
					couponList.add(coupon);
				}
				priceListener.getCouponListSuccess();
			}
			else	priceListener.getCouponListFail(jsonObj.getString("err"));
		} 
		catch (Exception e) { 	e.printStackTrace(); priceListener.getCouponListFail(SettingManager.getInstance().context.getString(R.string.network_err)); }
	}

	/**================================= Apply coupon ===============================================*/
	// Customer applies coupon to an order
	public void applyCouponRequest(Coupon coupon) {
		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.getAddress(NetworkAddress.applyCoupon);
		job.networkInterface = this;
		job.tag = NetworkAddress.applyCoupon;
		
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		// orderId is taken from the coupon itself, so callers must set it before applying the
		// coupon.
		postParams.add(new BasicNameValuePair("couponID", coupon.couponID));
		postParams.add(new BasicNameValuePair("orderID", coupon.orderId));

		job.requestMethod = NetworkJob.REQUEST_POST;
		job.postParams = postParams;

		com.brinonex.network.NetworkManager nm = com.brinonex.network.NetworkManager.getInstance(); 
		nm.addJob(job);		
	}

	// Customer get Coupon after send to Server
	private void applyCouponResult(NetworkJob networkJob) {
		String jsonStr = new String(networkJob.receiveData);
		try {
			JSONObject jsonObj = new JSONObject(jsonStr); 
			// On success only the couponID echoed by the server is passed on, and couponList is
			// not touched. Failure text is read from "error_message", not "err", so a failed reply
			// without that key throws and reaches the listener as network_err.
			boolean success = jsonObj.getBoolean("success");
			if(success) {
				String couponID = jsonObj.getString("couponID");
				priceListener.applyCouponSuccess(couponID);
			}
			else 	priceListener.applyCouponFail(jsonObj.getString("error_message"));
		} 
		catch (Exception e) { 	e.printStackTrace(); priceListener.applyCouponFail(SettingManager.getInstance().context.getString(R.string.network_err)); }
	}

	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob) {
		// A tag that matches none of the three constants is ignored.
		if(networkJob.tag.equals(NetworkAddress.getCustomerPriceList)) {
			getPriceListResult(networkJob);
		}
		else if(networkJob.tag.equals(NetworkAddress.getEnabledCouponList)) {
			getEnabledCouponListResult(networkJob);
		}
		else if(networkJob.tag.equals(NetworkAddress.applyCoupon)) {
			applyCouponResult(networkJob);
		}
	}

	@Override
	public void didFailNetworkJob(NetworkJob networkJob) {
		// Transport failures report network_err without parsing, and the lists keep their old
		// contents, whereas a failed reply empties them.
		Context context = SettingManager.getInstance().context;
		if(networkJob.tag.equals(NetworkAddress.getCustomerPriceList)) {
			priceListener.getPriceListFail(context.getString(R.string.network_err));
		}
		else if(networkJob.tag.equals(NetworkAddress.getEnabledCouponList)) {
			priceListener.getCouponListFail(context.getString(R.string.network_err));
		}
		else if(networkJob.tag.equals(NetworkAddress.applyCoupon)) {
			priceListener.applyCouponFail(context.getString(R.string.network_err));
		}
	}
}
