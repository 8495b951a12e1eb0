/*
 * Robolectric tests of the driver flows against the stub backend started by AppTestBase. They
 * cover the nearby-driver list and detail screen, map markers and the location layer, placing and
 * refusing orders, the company list outside served regions, and call-centre orders. Each test
 * drives the real screens and moves order or waiting states through the server helpers. It then
 * advances the main looper's clock so the app's timed requests run.
 */
package com.brinonex.drivercustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.brinonex.drivercustomer.activity.MainActivity;
import com.brinonex.drivercustomer.fragment.DriverInfoFragment;
import com.brinonex.drivercustomer.fragment.DriverLocFragment;
import com.brinonex.drivercustomer.fragment.DriverMapFragment;
import com.brinonex.drivercustomer.fragment.TermsFragment;
import com.brinonex.manager.DriverManager;
import com.brinonex.manager.RecordManager;
import com.brinonex.manager.SettingManager;
import com.brinonex.tool.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DriverTest extends AppTestBase {

	/**
	 * Position counts the pull-to-refresh header as 0, so 1 is the first driver. A fresh row view
	 * is built so performItemClick fires the list's item listener.
	 */
	DriverInfoFragment openDriver(MainActivity main, int position) throws Exception {
		ListView list = rows(main, R.id.lvDriver);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		waitFor(() -> shown(main) instanceof DriverInfoFragment);
		return (DriverInfoFragment) shown(main);
	}

	@Test
	public void listShowsTheFiveNearestAvailableDrivers() throws Exception {
		MainActivity main = mainInRegion();
		ListView list = rows(main, R.id.lvDriver);
		ListAdapter adapter = list.getAdapter();
		// Expected names in row order, at positions 1 to 5.
		String[] names = { "张师傅", "李师傅", "林师傅", "吴师傅", "郑师傅" };
		for (int i = 0; i < names.length; i++) {
			View row = adapter.getView(i + 1, null, list);
			assertEquals(names[i], text(row, R.id.txtNameValue));
			assertTrue(text(row, R.id.txtDistanceValue).endsWith(app.getString(R.string.km)));
		}
		// The first driver's distance is 0.3 followed by the km string.
		assertEquals("0.3" + app.getString(R.string.km), text(adapter.getView(1, null, list), R.id.txtDistanceValue));
		// a row of five stars, taken again for a driver with six
		View row = adapter.getView(1, null, list);
		// Index 1 of availableDriverList is the row at position 2, because the header takes
		// position 0.
		DriverManager.getInstance().availableDriverList.get(1).numberOfStars = 6;
		adapter.getView(2, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.driverStar6).getVisibility());

		// Opening the first row must show the driver whose ID is "1".
		DriverInfoFragment info = openDriver(main, 1);
		assertEquals("1", info.driver.driverID);
		// Comments arrive by a separate request, so the test waits for both the data and the
		// visible list.
		waitFor(() -> info.driver.commentList != null && main.findViewById(R.id.lvComments).getVisibility() == View.VISIBLE);
		ListView comments = (ListView) main.findViewById(R.id.lvComments);
		assertEquals("138*****321", text(comments.getAdapter().getView(0, null, comments), R.id.txtPhoneNo));
		// The licence number must be shown in its masked form.
		assertEquals("350203198001****34", ((TextView) main.findViewById(R.id.txtLicenseValue)).getText().toString());
	}

	/** The map's newest layer of the kind. */
	static <T> T layer(MapView map, Class<T> kind) {
		// Later overlays replace earlier matches, so the one returned is last in list order; null
		// if none match.
		T last = null;
		for (Object overlay : map.getOverlays()) {
			if (kind.isInstance(overlay)) {
				last = kind.cast(overlay);
			}
		}
		return last;
	}

	MapView openMap(MainActivity main) throws Exception {
		main.findViewById(R.id.btnMap).performClick();
		waitFor(() -> shown(main) instanceof DriverMapFragment);
		return (MapView) main.findViewById(R.id.bmapView);
	}

	@Test
	public void tappingAMapMarkerOpensThatDriver() throws Exception {
		MainActivity main = mainInRegion();
		MapView map = openMap(main);
		// Redraws the markers, and the idle pass lets the redraw finish.
		main.refreshMapFragment();
		waitFor(() -> true);
		ItemizedOverlay markers = layer(map, ItemizedOverlay.class);
		// Marker 2 is the third driver, whose ID is expected to be "8".
		assertEquals("林师傅", markers.getItem(2).title);
		markers.onTap(2);
		waitFor(() -> shown(main) instanceof DriverInfoFragment);
		assertEquals("8", ((DriverInfoFragment) shown(main)).driver.driverID);
	}

	@Test
	public void aPausedMapTakesNoMoreFixes() throws Exception {
		MainActivity main = mainInRegion();
		MyLocationOverlay here = layer(openMap(main), MyLocationOverlay.class);
		// The location layer starts at the fix set by mainInRegion.
		assertEquals(24.45, here.data.latitude, 1e-9);
		mainController.pause();
		setFix(24.4600, 118.0900);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// Twenty seconds of clock while paused must not move the layer to the new fix.
		assertEquals(24.45, here.data.latitude, 1e-9);
		mainController.resume();
		settle();
		// After resuming there is exactly one receiver, so pause and resume keep the registrations
		// balanced.
		assertEquals(1, receivers("RefreshOnDriver"));
	}

	@Test
	public void aRefusedDriverPollKeepsTheKnownDrivers() throws Exception {
		mainInRegion();
		// A region ID absent from the stub data makes the backend refuse the poll.
		SettingManager.getInstance().saveRegionID("99");
		shadowOf(app).clearBroadcastIntents();
		DriverManager.getInstance().getAllDriverRequest();
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "RefreshDriverList".equals(i.getAction())));
		// The eleven drivers loaded earlier survive the refusal, and the broadcast is still sent.
		assertEquals(11, DriverManager.getInstance().driverList.size());
	}

	@Test
	public void anAcceptedOrderShowsItsDriverAtStart() throws Exception {
		// Places the order as another client using the customer's own phone, and moves it to state
		// 2 before the app starts.
		String order = new JSONObject(post("ApiSendOrderToDriver.php", "customerID=android@" + PHONE + "&driverID=1&phoneNumber=" + PHONE + "&regionID=1")).getString("orderID");
		server.setOrderState(order, 2);
		savedCustomer();
		setFix(24.4500, 118.0800);
		MainActivity main = startMain();
		waitFor(() -> main.findViewById(R.id.lvDriver).getVisibility() == View.VISIBLE && items(rows(main, R.id.lvDriver)) == 1);
		// On start-up the app finds the accepted order, titles the screen as allocating, and lists
		// only that order's driver.
		assertEquals(app.getString(R.string.allocatingDriver), ((TextView) main.findViewById(R.id.txtTitle)).getText().toString());
		ListView list = rows(main, R.id.lvDriver);
		assertEquals("张师傅", text(list.getAdapter().getView(1, null, list), R.id.txtNameValue));
	}

	@Test
	public void orderIsPlacedAndTheDriverComesToCheckTheVehicle() throws Exception {
		MainActivity main = mainInRegion();
		openDriver(main, 1);
		main.findViewById(R.id.btnCall).performClick();
		// Calling first switches the state text to waiting, then starts a phone call to the
		// driver's number.
		waitFor(() -> app.getString(R.string.waitingReply).equals(((TextView) main.findViewById(R.id.txtState)).getText().toString()));
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
		// the first check of the order's state answers before the driver moves it on
		settle();

		// State 6 brings the driver's location overlay; ten seconds of clock let the next state
		// check pick it up.
		server.setOrderState(SettingManager.getInstance().currentOrderID, 6);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_overlay) instanceof DriverLocFragment
				&& shows(main.findViewById(R.id.fragment_overlay), "张师傅"));
		settle();
		mainController.pause().resume();
		settle();
		// One receiver after pause and resume shows the overlay's registration is not duplicated.
		assertEquals(1, receivers("RefreshDriverList"));
	}

	@Test
	public void refusedOrderPutsTheCallButtonBack() throws Exception {
		MainActivity main = mainInRegion();
		openDriver(main, 1);
		// another customer takes the driver first
		post("ApiSendOrderToDriver.php", "customerID=android@13900009999&driverID=1&phoneNumber=13900009999&regionID=1");
		main.findViewById(R.id.btnCall).performClick();
		// Waits until the loading dialog is gone and the refusal alert is up.
		waitFor(() -> LoadingView.progDailog == null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(app.getString(R.string.send_order_err), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The state text returns to the call label so the customer can try again.
		assertEquals(app.getString(R.string.callDriver), ((TextView) main.findViewById(R.id.txtState)).getText().toString());
	}

	@Test
	public void localDriverCompanyIsCalledWhereNoRegionIsServed() throws Exception {
		savedCustomer();
		// A position outside every served region, so the company list shows instead of drivers.
		setFix(24.9000, 118.6000);
		MainActivity main = startMain();
		waitFor(() -> main.findViewById(R.id.companyLayout).getVisibility() == View.VISIBLE
				&& items(rows(main, R.id.lvCompany)) == 2);
		ListView list = rows(main, R.id.lvCompany);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("刺桐代驾公司", text(row, R.id.txtCompanyNameValue));
		row.findViewById(R.id.btnCall).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals("tel:0595-555-0201", shadowOf(main).getNextStartedActivity().getDataString());

		// The company message links to the terms screen.
		main.findViewById(R.id.txtCompanyMsg).performClick();
		waitFor(() -> shown(main) instanceof TermsFragment);
	}

	@Test
	public void pullingACompanyListThatComesBackEmptyEndsTheSpinner() throws Exception {
		savedCustomer();
		setFix(24.9000, 118.6000);
		MainActivity main = startMain();
		waitFor(() -> items(rows(main, R.id.lvCompany)) == 2);
		settle();
		// the spinner's animation moves the clock on, so no later fix may find the city again
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		// A city ID absent from the stub data makes the refreshed company list come back empty.
		SettingManager.getInstance().saveCityID("99");
		PullToRefreshListView companies = (PullToRefreshListView) main.findViewById(R.id.lvCompany);
		pull(companies);
		// An empty reply must still stop the spinner and show the no-driver layout.
		waitFor(() -> !companies.isRefreshing() && main.findViewById(R.id.noDriverLayout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void callCentreOrderIsFollowedUntilHandled() throws Exception {
		MainActivity main = mainInRegion();
		RecordManager.getInstance().sendOrderToCallCenter();
		// The waiting ID is set once the backend accepts the call-centre order.
		waitFor(() -> SettingManager.getInstance().currentWaitingID.length() > 0);
		server.setWaitingState(SettingManager.getInstance().currentWaitingID, 1);
		// Cleared so that only broadcasts sent after the state change are counted.
		shadowOf(app).clearBroadcastIntents();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> SettingManager.getInstance().currentWaitingState == 1);
		// Handling the waiting order must broadcast RefreshRecordInfo.
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "RefreshRecordInfo".equals(i.getAction())));
	}
}
