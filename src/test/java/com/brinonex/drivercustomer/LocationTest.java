/*
 * Drives MainActivity through location and connectivity cases: a fix inside a served region, a fix
 * outside every region, the app coming back from the background, and a lost network followed by a
 * retry. Each test stores a customer and a location fix with inherited helpers and starts the main
 * screen. It then polls with waitFor until the shared manager singletons or the notice container
 * reach the expected state.
 */
package com.brinonex.drivercustomer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.brinonex.drivercustomer.activity.MainActivity;
import com.brinonex.drivercustomer.fragment.NoNetLocFragment;
import com.brinonex.manager.AdvertisementManager;
import com.brinonex.manager.DriverManager;
import com.brinonex.manager.PriceManager;
import com.brinonex.manager.SettingManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LocationTest extends AppTestBase {

	/**
	 * True only when all three checks hold: the notice container holds a NoNetLocFragment, the
	 * container is visible, and the inherited shows helper finds the text inside it. Checking the
	 * fragment type first keeps some other notice with matching text from passing.
	 */
	private boolean noticeShows(MainActivity main, String text) {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container_notice) instanceof NoNetLocFragment
				&& main.findViewById(R.id.fragment_container_notice).getVisibility() == View.VISIBLE
				&& shows(main.findViewById(R.id.fragment_container_notice), text);
	}

	@Test
	public void fixInsideARegionSavesItAndReloads() throws Exception {
		savedCustomer();
		setFix(24.4500, 118.0800);
		startMain();
		// Waits for every load that follows a region match: region 1 selected, a call center
		// number, and exactly three prices, eleven drivers and two adverts, which are the counts
		// this test expects for region 1.
		waitFor(() -> "1".equals(SettingManager.getInstance().loadRegionID()) && SettingManager.getInstance().callCenterNumber != null
				&& PriceManager.getInstance().priceList != null && PriceManager.getInstance().priceList.size() == 3
				&& DriverManager.getInstance().driverList != null && DriverManager.getInstance().driverList.size() == 11
				&& AdvertisementManager.getInstance().adList != null && AdvertisementManager.getInstance().adList.size() == 2);
		assertEquals("思明区", SettingManager.getInstance().loadRegionName());
		assertEquals("10", SettingManager.getInstance().loadCityID());
		// getLatestAlertDialog returns only the most recent dialog, so the region message must be
		// the last dialog shown by the time the wait ends.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.regionChangedTo1) + "思明区" + app.getString(R.string.regionChangedTo2), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void fixOutsideEveryRegionListsTheServedAreas() throws Exception {
		savedCustomer();
		setFix(39.9000, 116.4000);
		MainActivity main = startMain();
		// The test expects region ID "-1" for a fix outside every region, and also waits for
		// areaList because the notice text below is built from the served areas.
		waitFor(() -> "-1".equals(SettingManager.getInstance().loadRegionID()) && SettingManager.getInstance().areaList != null);
		assertEquals(0, DriverManager.getInstance().driverList.size());
		// Advances the main looper clock by five seconds so that delayed main-thread work posted
		// by the screen runs before the notice is polled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The expected text is the service_area prefix followed by the served district names
		// joined with the Chinese enumeration comma.
		waitFor(() -> noticeShows(main, app.getString(R.string.service_area) + "思明区、湖里区"));
		main.findViewById(R.id.btnMore).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_container).getVisibility());
	}

	@Test
	public void availabilityIsCheckedAgainAfterTheAppComesBack() throws Exception {
		savedCustomer();
		setFix(24.4500, 118.0800);
		MainActivity main = startMain();
		// The network is removed only after the pause-to-resume cycle, so the notice seen later
		// must come from a check that runs after the return, within the five seconds the looper is
		// advanced.
		mainController.pause().stop().restart().resume();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> noticeShows(main, "网络无连接"));
	}

	@Test
	public void noNetworkShowsTheNoticeAndRetryBringsTheTabsBack() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The original network info is kept so it can be restored before the retry.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		savedCustomer();
		setFix(24.4500, 118.0800);
		MainActivity main = startMain();
		waitFor(() -> noticeShows(main, "网络无连接"));
		assertEquals(View.GONE, main.findViewById(R.id.fragment_container).getVisibility());

		// Region 1 is still expected to be saved while connectivity reports no network, so the
		// retry runs against a known region.
		waitFor(() -> "1".equals(SettingManager.getInstance().loadRegionID()));
		shadowOf(cm).setActiveNetworkInfo(network);
		main.findViewById(R.id.btRefresh).performClick();
		waitFor(() -> main.findViewById(R.id.fragment_container).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.fragment_container_notice).getVisibility());
	}
}
