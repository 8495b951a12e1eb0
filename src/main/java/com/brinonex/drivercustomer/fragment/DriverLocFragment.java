/*
 * Shows whose driver the current order has and how far that driver is from the device, computed
 * from the driver list and the last known position. The text is set once when the view is built.
 * It is set again on each RefreshDriverInfo or RefreshDriverList broadcast received between
 * onResume and onPause. Closing hides the view but leaves the fragment in place.
 */
package com.brinonex.drivercustomer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brinonex.drivercustomer.R;
import com.brinonex.manager.DriverManager;
import com.brinonex.manager.LocationManager;
import com.brinonex.manager.SettingManager;
import com.brinonex.model.Driver;

/**
 * Overlay shown while the current order's driver is on the way: the driver's name and distance
 * from the customer, redrawn whenever driver data is refreshed.
 */
public class DriverLocFragment extends BaseFragment implements View.OnClickListener {

	private TextView txtDriverLoc;
	private Button btnClose;

	/**
	 * Ignores the intent's contents; any matching broadcast simply triggers a redraw.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.driver_loc_fragment, container, false);
		txtDriverLoc = (TextView) view.findViewById(R.id.txtDriverLoc);
		btnClose = (Button) view.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(this);
		// Draws once here, so the text is right before the first broadcast arrives.
		refresh();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("RefreshDriverInfo");
		filter.addAction("RefreshDriverList");
		// Registered on resume and removed on pause, so a paused screen gets no redraws and each
		// resume adds exactly one registration.
		getActivity().registerReceiver(mMessageReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is swallowed here.
		try {
			getActivity().unregisterReceiver(mMessageReceiver);
		} catch (IllegalArgumentException ex) {
		}
	}

	public void refresh() {
		// Before any driver list arrives, the text is left as it was.
		if (DriverManager.getInstance().driverList == null) {
			return;
		}
		Driver driver = DriverManager.getInstance().getDriverbyDriverID(SettingManager.getInstance().currentDriverID);
		// If the current driver ID is not in the list, the text is also left unchanged.
		if (driver == null) {
			return;
		}
		float[] result = new float[1];
		// Writes the distance in metres into result[0].
		Location.distanceBetween(LocationManager.getInstance().latitude, LocationManager.getInstance().longitude,
				driver.latitude, driver.longitude, result);
		// Example: 1234 metres divided by 1000 gives 1.234, formatted to one decimal as "1.2" and
		// followed by the km string.
		txtDriverLoc.setText(getString(R.string.driver_coming) + driver.name + " "
				+ String.format("%.1f", result[0] / 1000.0f) + getString(R.string.km));
	}

	public void onClick(View v) {
		if (v == btnClose) {
			getView().setVisibility(View.GONE);
		}
	}
}
