package com.brinonex.drivercustomer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.brinonex.drivercustomer.activity.LandingActivity;
import com.brinonex.drivercustomer.activity.MainActivity;
import com.brinonex.manager.SettingManager;
import com.brinonex.network.NetworkAddress;
import com.brinonex.tool.LoadingView;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stubs.server.BackendServer;

/**
 * Starts the backend replacement for each test, points the app at it, and clears the app's
 * singletons, which would otherwise carry one test's state into the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	public static final String PHONE = "13800138000";
	protected BackendServer server;
	protected Application app;
	/** MainActivity as startMain launched it, to pause, stop and resume it. */
	protected ActivityController<MainActivity> mainController;

	@Before
	public void startServer() throws Exception {
		for (String name : new String[] { "com.brinonex.manager.SettingManager", "com.brinonex.manager.DriverManager",
				"com.brinonex.manager.RecordManager", "com.brinonex.manager.PriceManager", "com.brinonex.manager.AdvertisementManager",
				"com.brinonex.manager.DriverCompanyManager", "com.brinonex.manager.LocationManager",
				"com.brinonex.manager.NetworkManager", "com.brinonex.image_loader.ImageLoader" }) {
			Field field = Class.forName(name).getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		LoadingView.progDailog = null;
		server = new BackendServer(new File("stubs/server/data.json"));
		NetworkAddress.domain = server.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Replies still under way are let in first, so that none reaches the next test. */
	@After
	public void stopServer() throws Exception {
		settle();
		server.stop();
	}

	/** Runs the main looper until the condition holds, while the network threads answer. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("condition not reached in time", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Lets the replies already asked for arrive. Robolectric hands a broadcast to the receivers
	 * registered when it was sent, so a screen should not be left while one is under way.
	 */
	public static void settle() throws Exception {
		long end = System.currentTimeMillis() + 400;
		while (System.currentTimeMillis() < end) {
			waitFor(() -> true);
			Thread.sleep(20);
		}
	}

	/** Sets the device's position, as the location service would report it. */
	public void setFix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** A customer who has agreed to the terms, seen the tutorial and logged in before. */
	public void savedCustomer() {
		app.getSharedPreferences("DriverCustomerPREFS", 0).edit().putString("phoneNumber", PHONE)
				.putInt("TermsAgreementStatus", SettingManager.TERMS_AGREEMENT_STATUS_AGREED).putInt("TutorialStatus", SettingManager.TUTORIAL_STATUS_READED).commit();
	}

	/** Launches the app as its launcher does and follows LandingActivity on to MainActivity. */
	public MainActivity startMain() throws Exception {
		Robolectric.buildActivity(LandingActivity.class).setup();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertTrue(next.getComponent().getClassName().endsWith("MainActivity"));
		mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
		MainActivity main = mainController.get();
		settle();
		return main;
	}

	public static boolean shows(Activity activity, String text) {
		return shows(activity.getWindow().getDecorView(), text);
	}

	/** Whether a shown TextView below the view holds the text. */
	public static boolean shows(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (shows(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	public static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** The rows of a pull-to-refresh list, the header at position 0. */
	public static ListView rows(MainActivity main, int id) {
		return ((PullToRefreshListView) main.findViewById(id)).getRefreshableView();
	}

	/** How many items a list shows, headers and footers left out. */
	public static int items(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** How many receivers are registered for the broadcast. */
	public int receivers(String action) {
		return shadowOf(app).getReceiversForIntent(new Intent(action)).size();
	}

	/** Pulls the list down and lets it go, as the customer does to refresh it. */
	public static void pull(PullToRefreshBase<?> list) throws Exception {
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		list.setRefreshing(false);
		((PullToRefreshBase.OnRefreshListener) listener.get(list)).onRefresh(list);
	}

	/** Posts the form to the backend as another client would, and returns the answer. */
	public static String post(String api, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(NetworkAddress.domain + api).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Orders the driver through RecordManager and returns the order's ID once the server has answered. */
	public static String placeOrder(String driverID) throws Exception {
		String before = SettingManager.getInstance().currentOrderID;
		com.brinonex.manager.RecordManager.getInstance().sendOrderToDriver(driverID);
		waitFor(() -> !before.equals(SettingManager.getInstance().currentOrderID));
		return SettingManager.getInstance().currentOrderID;
	}

	/** A customer in 思明区 with the driver list on screen. */
	public MainActivity mainInRegion() throws Exception {
		savedCustomer();
		setFix(24.4500, 118.0800);
		MainActivity main = startMain();
		waitFor(() -> SettingManager.getInstance().callCenterNumber != null && SettingManager.getInstance().areaList != null
				&& items(rows(main, R.id.lvDriver)) == 5 && main.findViewById(R.id.lvDriver).getVisibility() == View.VISIBLE);
		settle();
		return main;
	}
}
