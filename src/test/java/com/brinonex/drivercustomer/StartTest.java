/*
 * Checks the first launch. The launcher intent opens LandingActivity, the application instance
 * exists, landing holds its notice fragment, and TermsActivity is started because no agreement is
 * stored. It then stores a customer, starts main, and checks that the five tab buttons are visible
 * and the content container holds a view.
 */
package com.brinonex.drivercustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.brinonex.drivercustomer.activity.LandingActivity;
import com.brinonex.drivercustomer.activity.MainActivity;
import com.brinonex.drivercustomer.activity.TermsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	@Test
	public void launcherStartsLandingAndMainShowsItsTabs() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, launch).setup().get();
		assertNotNull(MyApplication.getInstance());
		assertNotNull(landing.getSupportFragmentManager().findFragmentById(R.id.noticeFragment));
		assertEquals(TermsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		savedCustomer();
		MainActivity main = startMain();
		// Each tab button must be visible right after main starts, whether or not a region is
		// known yet.
		for (int id : new int[] { R.id.btnSearch, R.id.btnRecord, R.id.btnMore, R.id.btnAppointment, R.id.btnPrice }) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
		assertTrue(((FrameLayout) main.findViewById(R.id.fragment_container)).getChildCount() > 0);
	}
}
