/*
 * Exercises the landing flow: the first-run terms and tutorial screens, phone login by SMS code,
 * failure paths of the code request, the help line on the code screen, and the new-version notice.
 * Activities are built one at a time with Robolectric, and the intent each one starts is read back
 * from the application or activity shadow, because no next screen opens by itself. State under
 * DriverCustomerPREFS is written directly to skip the first-run steps, and read back to check what
 * login stores.
 */
package com.brinonex.drivercustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.brinonex.drivercustomer.activity.LandingActivity;
import com.brinonex.drivercustomer.activity.MainActivity;
import com.brinonex.drivercustomer.activity.TermsActivity;
import com.brinonex.drivercustomer.activity.TutorialActivity;
import com.brinonex.drivercustomer.fragment.VerifyCodeFragment;
import com.brinonex.manager.SettingManager;
import com.brinonex.network.NetworkAddress;
import com.brinonex.tool.LoadingView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	/**
	 * Removes the next started-activity intent recorded on the application and returns its class
	 * name, or null when none was started, so each call consumes one recorded start.
	 */
	private String nextStarted() {
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void firstRunShowsTermsThenTutorialOnce() throws Exception {
		// With no agreement stored, landing starts TermsActivity.
		Robolectric.buildActivity(LandingActivity.class).setup();
		assertEquals(TermsActivity.class.getName(), nextStarted());
		TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
		terms.findViewById(R.id.btnAgree).performClick();
		// Agreeing finishes the terms screen; the second landing start then moves on to the
		// tutorial, which shows the agreement was stored.
		assertTrue(terms.isFinishing());

		Robolectric.buildActivity(LandingActivity.class).setup();
		assertEquals(TutorialActivity.class.getName(), nextStarted());
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
		// Pages are moved one step at a time to reach the third page, and the welcome button is
		// searched for in the last child view the pager holds.
		pager.setCurrentItem(1);
		pager.setCurrentItem(2);
		waitFor(() -> true);
		View last = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.welcomeToUseButton);
		assertEquals(View.VISIBLE, last.getVisibility());
		last.performClick();
		assertTrue(tutorial.isFinishing());

		Robolectric.buildActivity(LandingActivity.class).setup();
		// A third landing start opens nothing, so both first-run steps were remembered.
		assertNull(nextStarted());
	}

	/**
	 * Marks terms as agreed and the tutorial as read before landing is built, so landing stays on
	 * its login form instead of starting either first-run screen.
	 */
	private LandingActivity loginScreen() {
		app.getSharedPreferences("DriverCustomerPREFS", 0).edit().putInt("TermsAgreementStatus", SettingManager.TERMS_AGREEMENT_STATUS_AGREED).putInt("TutorialStatus", SettingManager.TUTORIAL_STATUS_READED).commit();
		return Robolectric.buildActivity(LandingActivity.class).setup().get();
	}

	private void askCode(LandingActivity landing, String number) {
		((EditText) landing.findViewById(R.id.edPhoneNumber)).setText(number);
		landing.findViewById(R.id.btnGetVerifyCode).performClick();
	}

	@Test
	public void rightCodeOpensMainAndKeepsTheNumber() throws Exception {
		LandingActivity landing = loginScreen();
		askCode(landing, PHONE);
		// After a request the waiting button replaces the get-code button; the code is typed only
		// once that swap has happened.
		waitFor(() -> landing.findViewById(R.id.btnWaitingVerifyCode).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, landing.findViewById(R.id.btnGetVerifyCode).getVisibility());
		((EditText) landing.findViewById(R.id.edVertificationCode)).setText(server.smsCode(PHONE));
		// Typing a code is what makes the login button visible.
		assertEquals(View.VISIBLE, landing.findViewById(R.id.btnLogin).getVisibility());
		landing.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> landing.isFinishing());
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Main is expected to open on page 0, and the number is kept in preferences after login.
		assertEquals(0, main.getIntExtra("PageIndex", -1));
		assertEquals(PHONE, app.getSharedPreferences("DriverCustomerPREFS", 0).getString("phoneNumber", null));
	}

	@Test
	public void wrongCodeStaysWithTheVerifyError() throws Exception {
		LandingActivity landing = loginScreen();
		askCode(landing, PHONE);
		// Waits until the test server holds the code, then types one certain to differ: "111111"
		// when the real code is "000000", otherwise "000000".
		waitFor(() -> server.smsCode(PHONE) != null && landing.findViewById(R.id.btnWaitingVerifyCode).getVisibility() == View.VISIBLE);
		((EditText) landing.findViewById(R.id.edVertificationCode)).setText(server.smsCode(PHONE).equals("000000") ? "111111" : "000000");
		landing.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> app.getString(R.string.verify_err).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(landing.isFinishing());
	}

	@Test
	public void shortOrRefusedNumbersSendNoCode() throws Exception {
		LandingActivity landing = loginScreen();
		// A seven-digit number is refused on the device with phone_err, and no code is recorded
		// for it on the server.
		askCode(landing, "1380013");
		assertEquals(app.getString(R.string.phone_err), ShadowToast.getTextOfLatestToast());
		assertNull(server.smsCode("1380013"));

		// An eleven-digit number is sent, and the server's refusal text is toasted while the
		// get-code button stays visible for another try.
		askCode(landing, "23800138000");
		waitFor(() -> "手机号码无效".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, landing.findViewById(R.id.btnGetVerifyCode).getVisibility());
	}

	@Test
	public void anErrorPageFailsTheCodeRequest() throws Exception {
		// NetworkAddress.domain is static, so appending a path segment sends every later request
		// in this test to a path that does not exist.
		NetworkAddress.domain += "gone/";
		LandingActivity landing = loginScreen();
		askCode(landing, PHONE);
		// A null progress dialog means the request has finished loading.
		waitFor(() -> LoadingView.progDailog == null);
		assertEquals(app.getString(R.string.network_err), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedAreaRequestIsNoVerifyError() throws Exception {
		LandingActivity landing = loginScreen();
		// Startup requests settle first, then the server is stopped and the area request is issued
		// before the code request, so both fail in that order and the area failure must not raise
		// verify_err.
		settle();
		server.stop();
		SettingManager.getInstance().getServiceAreaRequest();
		askCode(landing, PHONE);
		// the number's failure comes after the area's
		waitFor(() -> LoadingView.progDailog == null);
		assertFalse(ShadowToast.showedToast(app.getString(R.string.verify_err)));
	}

	@Test
	public void codeScreenShowsTheHelpLineAfterAReturn() throws Exception {
		// Hosts VerifyCodeFragment alone in a plain FragmentActivity, so no landing logic takes
		// part.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VerifyCodeFragment()).commit();
		host.get().getSupportFragmentManager().executePendingTransactions();
		host.pause().stop().restart().resume();
		// After the return, two minutes of looper time let the delayed reveal of the help line
		// button run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertEquals(View.VISIBLE, host.get().findViewById(R.id.hotLineCallBtn).getVisibility());
	}

	@Test
	public void newerVersionIsToldOnLandingAndOfferedOnMain() throws Exception {
		savedCustomer();
		Robolectric.buildActivity(LandingActivity.class).setup();
		// Landing toasts the update text followed by the latest version and stores that version.
		waitFor(() -> ShadowToast.showedToast(app.getString(R.string.versionUpdateNeeded) + "1.1"));
		assertEquals("1.1", SettingManager.getInstance().loadLatestVersion());

		// Main is built from the intent landing started, and a fresh version request is made once
		// main is up; its reply is what brings up the update dialog.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		SettingManager.getInstance().getAppVersion();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.new_version_msg), shadowOf(dialog).getMessage().toString());
		// The positive button starts a view intent for download_url, read from the main activity's
		// shadow.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(app.getString(R.string.download_url), view.getDataString());
	}
}
