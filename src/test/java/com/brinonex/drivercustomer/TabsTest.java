/*
 * Checks the main screen's tabs: order records, the price table and its empty case, receiver
 * counts across pause and resume, pull-to-refresh on an empty record list, and the hotline calls.
 * Orders are created and moved through states on the test server with inherited helpers, and
 * manager singletons are read or given listeners directly. Each screen is reached by clicking its
 * tab and waiting until the inherited shown helper reports its fragment.
 */
package com.brinonex.drivercustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinonex.drivercustomer.activity.MainActivity;
import com.brinonex.drivercustomer.fragment.AdvertisementFragment;
import com.brinonex.drivercustomer.fragment.HotlineFragment;
import com.brinonex.drivercustomer.fragment.PriceFragment;
import com.brinonex.drivercustomer.fragment.RecordFragment;
import com.brinonex.listener.PriceListener;
import com.brinonex.manager.PriceManager;
import com.brinonex.manager.RecordManager;
import com.brinonex.manager.SettingManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TabsTest extends AppTestBase {

	@Test
	public void recordsShowTheirStatesAndACompletedOrderIsCleared() throws Exception {
		MainActivity main = mainInRegion();
		// Order "2" goes to state 6 and order "1" to state 3, with driver "1" set as current in
		// between, so the record load has a current driver to clear.
		server.setOrderState(placeOrder("2"), 6);
		SettingManager.getInstance().currentDriverID = "1";
		server.setOrderState(placeOrder("1"), 3);

		main.findViewById(R.id.btnRecord).performClick();
		waitFor(() -> shown(main) instanceof RecordFragment);
		RecordManager.getInstance().getOwnRecordRequest();
		waitFor(() -> items(rows(main, R.id.lvRecord)) == 2 && main.findViewById(R.id.lvRecord).getVisibility() == View.VISIBLE);
		ListView list = rows(main, R.id.lvRecord);
		// The newest order is at adapter position 1 and the older one at position 2; position 0
		// holds no order row.
		View newest = list.getAdapter().getView(1, null, list);
		assertEquals("张师傅", text(newest, R.id.txtNameValue));
		assertEquals(app.getString(R.string.state3), text(newest, R.id.txtStateValue));
		assertEquals("思明区", text(newest, R.id.txtStartingPointValue));
		assertEquals(app.getString(R.string.state6), text(list.getAdapter().getView(2, null, list), R.id.txtStateValue));
		// Loading these records leaves both current IDs as empty strings.
		assertEquals("", SettingManager.getInstance().currentOrderID);
		assertEquals("", SettingManager.getInstance().currentDriverID);
	}

	@Test
	public void priceTableAndItsFallback() throws Exception {
		savedCustomer();
		MainActivity empty = startMain();
		empty.findViewById(R.id.btnPrice).performClick();
		waitFor(() -> shown(empty) instanceof PriceFragment);
		// With no region known, the price tab shows the no-price layout.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.noPriceLayout).getVisibility());
		// the server knows no prices for the region, and says so
		List<String> calls = new ArrayList<String>();
		// A dynamic proxy records the name of each PriceListener method called, so the test needs
		// no full implementation. Returning null works only for methods that return void or an
		// object type.
		PriceManager.getInstance().priceListener = (PriceListener) Proxy.newProxyInstance(PriceListener.class.getClassLoader(),
				new Class<?>[] { PriceListener.class }, (proxy, method, args) -> {
					calls.add(method.getName());
					return null;
				});
		PriceManager.getInstance().getPriceListRequest();
		waitFor(() -> calls.contains("getPriceListFail"));
		// The first main screen is finished so that the region-aware one built next is the one
		// under test.
		empty.finish();

		MainActivity main = mainInRegion();
		main.findViewById(R.id.btnPrice).performClick();
		waitFor(() -> shown(main) instanceof PriceFragment);
		assertEquals(View.VISIBLE, main.findViewById(R.id.contentScrollView).getVisibility());
		assertEquals("星河出行思明区地区服务价格表", ((TextView) main.findViewById(R.id.tableHeader)).getText().toString());
		assertEquals("起步价（含10公里）", ((TextView) main.findViewById(R.id.txtFirstDistance)).getText().toString());
		ListView prices = (ListView) main.findViewById(R.id.lvPrice);
		View row = prices.getAdapter().getView(0, null, prices);
		assertEquals("07:00 - 22:00", text(row, R.id.txtTime));
		assertEquals("¥39", text(row, R.id.txtPrice));
		// The third row's background must come from table_bottom, checked through the resource id
		// the drawable was created from.
		assertEquals(R.drawable.table_bottom, shadowOf(prices.getAdapter().getView(2, null, prices).getBackground()).getCreatedFromResId());
		// The description is the payment note and the served-areas line, joined by a newline.
		assertEquals("代驾费用在行程结束后当面支付给司机。\n已开通地区：思明区、湖里区", ((TextView) main.findViewById(R.id.desc)).getText().toString());
	}

	@Test
	public void pausedScreensKeepOneReceiverEach() throws Exception {
		savedCustomer();
		MainActivity main = startMain();
		// After each pause and resume, the inherited receivers helper must count exactly one
		// receiver for the screen's action, so registering again on resume adds no duplicate.
		mainController.pause().resume();
		settle();
		assertEquals(1, receivers("RefreshCompanyListMsg"));
		main.findViewById(R.id.btnCoupon).performClick();
		waitFor(() -> shown(main) instanceof AdvertisementFragment);
		mainController.pause().resume();
		settle();
		assertEquals(1, receivers("RefreshADListMsg"));
		main.findViewById(R.id.btnRecord).performClick();
		waitFor(() -> shown(main) instanceof RecordFragment);
		mainController.pause().resume();
		settle();
		assertEquals(1, receivers("RefreshRecordInfo"));
	}

	@Test
	public void pullingAnEmptyRecordListEndsTheSpinner() throws Exception {
		savedCustomer();
		MainActivity main = startMain();
		main.findViewById(R.id.btnRecord).performClick();
		waitFor(() -> shown(main) instanceof RecordFragment);
		PullToRefreshListView records = (PullToRefreshListView) main.findViewById(R.id.lvRecord);
		// Pulling starts a refresh; with no records the spinner must stop and the no-record layout
		// appear.
		pull(records);
		waitFor(() -> !records.isRefreshing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.noRecLayout).getVisibility());
	}

	@Test
	public void unifiedHotlineWithoutACallCentreDialsTheAppHotline() throws Exception {
		savedCustomer();
		MainActivity main = startMain();
		main.findViewById(R.id.btnAppointment).performClick();
		waitFor(() -> shown(main) instanceof HotlineFragment);
		main.findViewById(R.id.btnHotline).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals("tel:" + app.getString(R.string.hotLinePhoneNo), shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void hotlineCallIsConfirmedBeforeDialling() throws Exception {
		MainActivity main = mainInRegion();
		main.findViewById(R.id.btnAppointment).performClick();
		waitFor(() -> shown(main) instanceof HotlineFragment);
		// The local line is labelled with the region name, and declining the confirmation starts
		// no activity.
		assertEquals("思明区地区服务热线", ((TextView) main.findViewById(R.id.txtLocalLine)).getText().toString());
		main.findViewById(R.id.btnLocalLine).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.confirmCall) + " 05925551234?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.btnLocalLine).performClick();
		// Confirming starts a tel: intent for the region's number.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals("tel:05925551234", shadowOf(main).getNextStartedActivity().getDataString());
	}
}
