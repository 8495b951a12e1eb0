package com.brinonex.drivercustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.brinonex.drivercustomer.activity.MainActivity;
import com.brinonex.drivercustomer.fragment.DriverInfoFragment;
import com.brinonex.drivercustomer.fragment.DriverLocFragment;
import com.brinonex.drivercustomer.fragment.DriverMapFragment;
import com.brinonex.drivercustomer.fragment.TermsFragment;
import com.brinonex.manager.RecordManager;
import com.brinonex.manager.SettingManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DriverTest extends AppTestBase {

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
		String[] names = { "张师傅", "李师傅", "林师傅", "吴师傅", "郑师傅" };
		for (int i = 0; i < names.length; i++) {
			View row = adapter.getView(i + 1, null, list);
			assertEquals(names[i], text(row, R.id.txtNameValue));
			assertTrue(text(row, R.id.txtDistanceValue).endsWith(app.getString(R.string.km)));
		}
		assertEquals("0.3" + app.getString(R.string.km), text(adapter.getView(1, null, list), R.id.txtDistanceValue));

		DriverInfoFragment info = openDriver(main, 1);
		assertEquals("1", info.driver.driverID);
		waitFor(() -> info.driver.commentList != null && main.findViewById(R.id.lvComments).getVisibility() == View.VISIBLE);
		ListView comments = (ListView) main.findViewById(R.id.lvComments);
		assertEquals("138*****321", text(comments.getAdapter().getView(0, null, comments), R.id.txtPhoneNo));
		assertEquals("350203198001****34", ((TextView) main.findViewById(R.id.txtLicenseValue)).getText().toString());
	}

	@Test
	public void tappingAMapMarkerOpensThatDriver() throws Exception {
		MainActivity main = mainInRegion();
		main.findViewById(R.id.btnMap).performClick();
		waitFor(() -> shown(main) instanceof DriverMapFragment);
		MapView map = (MapView) main.findViewById(R.id.bmapView);
		ItemizedOverlay markers = null;
		for (Object overlay : map.getOverlays()) {
			if (overlay instanceof ItemizedOverlay) {
				markers = (ItemizedOverlay) overlay;
			}
		}
		assertEquals("林师傅", markers.getItem(2).title);
		markers.onTap(2);
		waitFor(() -> shown(main) instanceof DriverInfoFragment);
		assertEquals("8", ((DriverInfoFragment) shown(main)).driver.driverID);
	}

	@Test
	public void orderIsPlacedAndTheDriverComesToCheckTheVehicle() throws Exception {
		MainActivity main = mainInRegion();
		openDriver(main, 1);
		main.findViewById(R.id.btnCall).performClick();
		waitFor(() -> app.getString(R.string.waitingReply).equals(((TextView) main.findViewById(R.id.txtState)).getText().toString()));
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());

		server.setOrderState(SettingManager.getInstance().currentOrderID, 6);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_overlay) instanceof DriverLocFragment
				&& shows(main.findViewById(R.id.fragment_overlay), "张师傅"));
	}

	@Test
	public void refusedOrderPutsTheCallButtonBack() throws Exception {
		MainActivity main = mainInRegion();
		openDriver(main, 1);
		// another customer takes the driver first
		HttpURLConnection other = (HttpURLConnection) new URL(com.brinonex.network.NetworkAddress.domain + "ApiSendOrderToDriver.php").openConnection();
		other.setDoOutput(true);
		try (OutputStream out = other.getOutputStream()) {
			out.write("customerID=android@13900009999&driverID=1&phoneNumber=13900009999&regionID=1".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, other.getResponseCode());
		main.findViewById(R.id.btnCall).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(app.getString(R.string.send_order_err), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(app.getString(R.string.callDriver), ((TextView) main.findViewById(R.id.txtState)).getText().toString());
	}

	@Test
	public void localDriverCompanyIsCalledWhereNoRegionIsServed() throws Exception {
		savedCustomer();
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

		main.findViewById(R.id.txtCompanyMsg).performClick();
		waitFor(() -> shown(main) instanceof TermsFragment);
	}

	@Test
	public void callCentreOrderIsFollowedUntilHandled() throws Exception {
		MainActivity main = mainInRegion();
		RecordManager.getInstance().sendOrderToCallCenter();
		waitFor(() -> SettingManager.getInstance().currentWaitingID.length() > 0);
		server.setWaitingState(SettingManager.getInstance().currentWaitingID, 1);
		shadowOf(app).clearBroadcastIntents();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> SettingManager.getInstance().currentWaitingState == 1);
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "RefreshRecordInfo".equals(i.getAction())));
	}
}
