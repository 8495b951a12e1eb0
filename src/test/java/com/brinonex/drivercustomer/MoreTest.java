/*
 * Covers the screens reached from the More tab and the coupon tab: FAQ, version check, sharing
 * that unlocks coupons, applying a coupon, logout, and the advert list with its detail page. Most
 * tests start from mainInRegion, reach a screen through the more helper or a tab click, and check
 * which fragment the inherited shown helper reports along with values read from views and
 * adapters. Sharing status, used coupons and the phone number persist through SettingManager and
 * preferences, so the tests set or check them there.
 */
package com.brinonex.drivercustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.view.View;

import com.brinonex.drivercustomer.activity.LandingActivity;
import com.brinonex.drivercustomer.activity.MainActivity;
import com.brinonex.drivercustomer.activity.SpringboardActivity;
import com.brinonex.drivercustomer.fragment.AdvertisementDetailFragment;
import com.brinonex.drivercustomer.fragment.AdvertisementFragment;
import com.brinonex.drivercustomer.fragment.CouponFragment;
import com.brinonex.drivercustomer.fragment.CouponListFragment;
import com.brinonex.drivercustomer.fragment.FAQFragment;
import com.brinonex.drivercustomer.fragment.MoreFragment;
import com.brinonex.drivercustomer.fragment.PhoneAndVerifyCodeFragment;
import com.brinonex.drivercustomer.fragment.VersionCheckingFragment;
import com.brinonex.manager.RecordManager;
import com.brinonex.manager.SettingManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreTest extends AppTestBase {

	/**
	 * Opens the More tab and waits until MoreFragment is shown, because the entry buttons exist
	 * only then, before clicking the given entry id.
	 */
	private void more(MainActivity main, int entry) throws Exception {
		main.findViewById(R.id.btnMore).performClick();
		waitFor(() -> shown(main) instanceof MoreFragment);
		main.findViewById(entry).performClick();
		waitFor(() -> true);
	}

	@Test
	public void faqAnswersWithTheServedAreas() throws Exception {
		MainActivity main = mainInRegion();
		more(main, R.id.btnFAQ);
		assertTrue(shown(main) instanceof FAQFragment);
		ExpandableListView faq = (ExpandableListView) main.findViewById(R.id.lvFAQ);
		// The FAQ has four groups; the first child of group 1 lists the served districts.
		assertEquals(4, faq.getExpandableListAdapter().getGroupCount());
		assertEquals("目前已开通代驾服务的地区：思明区、湖里区", faq.getExpandableListAdapter().getChild(1, 0));
	}

	@Test
	public void versionScreenOffersTheUpdate() throws Exception {
		savedCustomer();
		MainActivity main = startMain();
		// Waits until the latest version is stored, so the version screen has "1.1" to show next
		// to the current "1.0".
		waitFor(() -> "1.1".equals(SettingManager.getInstance().loadLatestVersion()));
		more(main, R.id.btnVersion);
		assertTrue(shown(main) instanceof VersionCheckingFragment);
		assertEquals("1.0", ((TextView) main.findViewById(R.id.txtCurrentVersion)).getText().toString());
		assertEquals("1.1", ((TextView) main.findViewById(R.id.txtLatestVersion)).getText().toString());
		// The update button starts an ACTION_VIEW intent for download_url.
		main.findViewById(R.id.btnUpdate).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(app.getString(R.string.download_url), view.getDataString());
	}

	@Test
	public void sharingUnlocksTheCoupons() throws Exception {
		MainActivity main = mainInRegion();
		more(main, R.id.btnShare);
		// Opening share from More leaves the message layout hidden; it becomes visible only when a
		// coupon attempt forces the sharing step.
		assertEquals(View.GONE, main.findViewById(R.id.txtMsgLayout).getVisibility());
		main.findViewById(R.id.btnClose).performClick();
		// Closing hides the sharing fragment's view instead of removing it, so the fragment is
		// still found by its tag.
		assertEquals(View.GONE, main.getSupportFragmentManager().findFragmentByTag("sharingFragment").getView().getVisibility());

		// Before sharing, the coupon tab refuses with a toast and brings the sharing fragment back
		// with its message shown.
		main.findViewById(R.id.btnCoupon).performClick();
		waitFor(() -> true);
		assertEquals(app.getString(R.string.sharing_before_using_coupon), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, main.findViewById(R.id.txtMsgLayout).getVisibility());
		main.findViewById(R.id.btnShareToWechat).performClick();
		// The shared status is stored at the click, before the completion toast appears.
		assertEquals(SettingManager.SHARING_STATUS_SHARED, SettingManager.getInstance().loadSharingStatus());
		assertEquals(View.GONE, main.getSupportFragmentManager().findFragmentByTag("sharingFragment").getView().getVisibility());
		waitFor(() -> app.getString(R.string.my_share_completed).equals(ShadowToast.getTextOfLatestToast()));
		// The activity's share callbacks are called directly, with a null platform and action 9,
		// to check the cancel and error toasts.
		main.onCancel(null, 9);
		waitFor(() -> app.getString(R.string.my_share_canceled).equals(ShadowToast.getTextOfLatestToast()));
		main.onError(null, 9, new Exception());
		waitFor(() -> app.getString(R.string.my_share_failed).equals(ShadowToast.getTextOfLatestToast()));

		// With the status now shared, the coupon tab opens the list of two coupons.
		main.findViewById(R.id.btnCoupon).performClick();
		waitFor(() -> shown(main) instanceof CouponListFragment);
		assertEquals(2, ((ListView) main.findViewById(R.id.couponsListView)).getAdapter().getCount());
	}

	@Test
	public void appliedCouponIsMarkedUsed() throws Exception {
		MainActivity main = mainInRegion();
		// An order is placed and set to state 2, and records are fetched until exactly one is
		// current, before the coupons are opened.
		server.setOrderState(placeOrder("1"), 2);
		RecordManager.getInstance().getOwnRecordRequest();
		waitFor(() -> RecordManager.getInstance().currentRecordList.size() == 1);
		// The shared status is saved directly so the coupon tab goes straight to the list.
		SettingManager.getInstance().saveSharingStatus(SettingManager.SHARING_STATUS_SHARED);

		more(main, R.id.btnCoupon);
		ListView coupons = (ListView) main.findViewById(R.id.couponsListView);
		assertEquals(app.getString(R.string.coupon_5), text(coupons.getAdapter().getView(0, null, coupons), R.id.couponTextView));
		coupons.performItemClick(coupons.getAdapter().getView(0, null, coupons), 0, 0);
		waitFor(() -> shown(main) instanceof CouponFragment);
		SeekBar slider = (SeekBar) main.findViewById(R.id.useCouponSeekBar);
		// setProgress alone does not fire onStopTrackingTouch, so the shadow's listener is called
		// by hand to finish the drag at 100.
		slider.setProgress(100);
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		waitFor(() -> app.getString(R.string.couponUsed).equals(ShadowToast.getTextOfLatestToast()));
		// Using a coupon returns to More and stores coupon "1" both as used and as the one in use.
		assertTrue(shown(main) instanceof MoreFragment);
		assertTrue(SettingManager.getInstance().isCouponIdUsed("1"));
		assertEquals("1", SettingManager.getInstance().loadUsingCouponId());

		main.findViewById(R.id.btnCoupon).performClick();
		waitFor(() -> shown(main) instanceof CouponListFragment);
		ListView left = (ListView) main.findViewById(R.id.couponsListView);
		// The used coupon leaves one row; tapping it while coupon "1" is in use toasts
		// alreadyUsingCoupon.
		assertEquals(1, left.getAdapter().getCount());
		left.performItemClick(left.getAdapter().getView(0, null, left), 0, 0);
		assertEquals(app.getString(R.string.alreadyUsingCoupon), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutAsksAgainForAPhoneNumber() throws Exception {
		savedCustomer();
		MainActivity main = startMain();
		more(main, R.id.btnLogout);
		// Declining logout keeps the stored phone number.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		assertEquals(PHONE, app.getSharedPreferences("DriverCustomerPREFS", 0).getString("phoneNumber", null));

		main.findViewById(R.id.btnLogout).performClick();
		// Confirming clears the number, finishes main and starts SpringboardActivity, which in
		// turn starts landing with the phone and code fragment in its overlay.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertNull(app.getSharedPreferences("DriverCustomerPREFS", 0).getString("phoneNumber", null));
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SpringboardActivity.class.getName(), next.getComponent().getClassName());
		SpringboardActivity springboard = Robolectric.buildActivity(SpringboardActivity.class, next).setup().get();
		next = shadowOf(springboard).getNextStartedActivity();
		assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, next).setup().get();
		assertTrue(landing.getSupportFragmentManager().findFragmentById(R.id.fragment_overlay) instanceof PhoneAndVerifyCodeFragment);
	}

	@Test
	public void advertsListAndOneAdvertsPage() throws Exception {
		MainActivity main = mainInRegion();
		main.findViewById(R.id.btnCoupon).performClick();
		// The two adverts sit at adapter positions 1 and 2, which is where the rows are read from,
		// not position 0.
		waitFor(() -> shown(main) instanceof AdvertisementFragment && items(rows(main, R.id.lvAD)) == 2);
		ListView ads = rows(main, R.id.lvAD);
		View first = ads.getAdapter().getView(1, null, ads);
		assertEquals("海湾酒楼", text(first, R.id.txtNameValue));
		assertEquals("思明区环岛路1号", text(first, R.id.txtAddressValue));
		// Tapping an advert opens its detail page; the wait also requires the picture's drawable
		// to be loaded.
		ads.performItemClick(first, 1, 1);
		waitFor(() -> shown(main) instanceof AdvertisementDetailFragment
				&& ((ImageView) main.findViewById(R.id.imgPic)).getDrawable() != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.qrcodeLayout).getVisibility());
		assertEquals("https://hotel.example/", ((TextView) main.findViewById(R.id.txtWebsiteValue)).getText().toString());
		main.findViewById(R.id.txtPhoneNoValue).performClick();
		// Tapping the phone number asks for confirmation with the number, and the positive button
		// starts a tel: intent.
		assertEquals(app.getString(R.string.confirmCall) + " 05925556666?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals("tel:05925556666", shadowOf(main).getNextStartedActivity().getDataString());

		main.findViewById(R.id.btnBack).performClick();
		waitFor(() -> shown(main) instanceof AdvertisementFragment);
		ListView again = rows(main, R.id.lvAD);
		// The second advert has no QR code and no website, so both layouts are gone.
		again.performItemClick(again.getAdapter().getView(2, null, again), 2, 2);
		waitFor(() -> shown(main) instanceof AdvertisementDetailFragment);
		assertEquals(View.GONE, main.findViewById(R.id.qrcodeLayout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.websiteLayout).getVisibility());
	}
}
