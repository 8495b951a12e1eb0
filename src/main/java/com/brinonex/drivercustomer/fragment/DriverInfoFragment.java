/*
 * Shows one driver's profile, rating stars and comments, and lets the user send that driver an
 * order through the call button. The public driver field must be set before the view is created.
 * onCreateView finds the views, fills them through refresh(), then asks DriverManager for the
 * driver's details and comments. A "RefreshDriverInfo" broadcast reruns refresh(), while the
 * send-order success and failure broadcasts switch the call button between its waiting and
 * callable looks. The receivers are registered only between onResume and onPause.
 */
package com.brinonex.drivercustomer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinonex.adapter.CommentListItemAdapter;
import com.brinonex.drivercustomer.R;
import com.brinonex.drivercustomer.activity.MainActivity;
import com.brinonex.image_loader.DownloadBitmap;
import com.brinonex.image_loader.ImageLoader;
import com.brinonex.manager.DriverManager;
import com.brinonex.manager.RecordManager;
import com.brinonex.manager.SettingManager;
import com.brinonex.model.Driver;
import com.brinonex.model.Record;
import com.brinonex.tool.LoadingView;

import java.util.ArrayList;

public class DriverInfoFragment extends BaseFragment implements OnClickListener, OnItemClickListener {
	/**
	 * Must be set before onCreateView; refresh() and onClick read it without null checks.
	 */
	public Driver driver;
	private Button btnBack;
	/**
	 * Six star icons in layout order; setDriverStar shows a leading run of them.
	 */
	public ArrayList<ImageView> driverStarList;
	public ListView lvComments;
	private CommentListItemAdapter listItemAdapter;
	private ImageLoader imageLoader;
	private View view;
	private TextView txtTitle;
	/**
	 * Background is call_a when a call can be placed, call_b while waiting for the driver's reply,
	 * and call_c when the driver is not both online and free; refresh() and the receivers switch
	 * among them.
	 */
	public View btnCall;
	
	public ImageView imgState;
	public TextView txtState;
	
	/**
	 * Each receiver updates views that refresh() assigns. refresh() runs in onCreateView, before
	 * onResume registers the receivers; onPause unregisters them.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};
	
	/**
	 * Shows the waiting-for-reply look, the same one refresh() picks for a pending order to this
	 * driver.
	 */
	private BroadcastReceiver sendOrderSuccessReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			btnCall.setBackgroundResource(R.drawable.call_b);
			imgState.setImageResource(R.drawable.call_b_icon);
			txtState.setText(getString(R.string.waitingReply));
		}
	};
	
	/**
	 * Restores the callable look without rechecking whether the driver is online and free.
	 */
	private BroadcastReceiver sendOrderFailedReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			btnCall.setBackgroundResource(R.drawable.call_a);
			imgState.setImageResource(R.drawable.call_a_icon);
			txtState.setText(getString(R.string.callDriver));
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	
	
    @Override  
    public void onActivityCreated(Bundle savedInstanceState) {  
        super.onActivityCreated(savedInstanceState);
        
        // onCreateView has already assigned txtTitle by this point in the lifecycle. The title
        // reads allocating while a current record exists, and searching otherwise.
        if (RecordManager.getInstance().currentRecordList.size() > 0) {
        	txtTitle.setText(getResources().getString(R.string.allocatingDriver));
        } else {
        	txtTitle.setText(getResources().getString(R.string.searchDriver));
        }
    }    
    
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {  
        view = inflater.inflate(R.layout.driver_info_fragment, container, false);
        
        fragmentTitle = getResources().getString(R.string.driverRecord);  
        
        view.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {}
        });
		
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		
		driverStarList = new ArrayList<ImageView>();
		ImageView driverStar1 = (ImageView) view.findViewById(R.id.driverStar1);
		ImageView driverStar2 = (ImageView) view.findViewById(R.id.driverStar2);
		ImageView driverStar3 = (ImageView) view.findViewById(R.id.driverStar3);
		ImageView driverStar4 = (ImageView) view.findViewById(R.id.driverStar4);
		ImageView driverStar5 = (ImageView) view.findViewById(R.id.driverStar5);
		ImageView driverStar6 = (ImageView) view.findViewById(R.id.driverStar6);
		driverStarList.add(driverStar1);
		driverStarList.add(driverStar2);
		driverStarList.add(driverStar3);
		driverStarList.add(driverStar4);
		driverStarList.add(driverStar5);
		driverStarList.add(driverStar6);
		
		lvComments = (ListView)view.findViewById(R.id.lvComments);
		// Hidden until refresh() finds a non-null comment list.
		lvComments.setVisibility(View.INVISIBLE);
		lvComments.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
			}
		});
		
		// refresh() runs before the requests below, so the screen first shows what the driver
		// object already holds.
		refresh();
		
		DriverManager.getInstance().getDriverInfo(driver.driverID);
		// Requests the driver's details and comments, passing 10 as the count argument.
		DriverManager.getInstance().getGetComments(driver.driverID, 10);

		return view;  
    }  
	
	/**
	 * Can run repeatedly: each call looks the views up again and overwrites their content,
	 * listeners and the call button's look from the driver and shared manager state.
	 */
	public void refresh() {
		imageLoader = ImageLoader.getInstance(getActivity());
		
		btnBack = (Button) view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		ImageView imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
		// 70 dp converted to pixels for the screen density, e.g. 140 px at density 2.0.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getActivity().getResources().getDisplayMetrics());
		imgPhoto.getLayoutParams().height = size;
		imgPhoto.getLayoutParams().width = size;
		TextView txtNameValue = (TextView) view.findViewById(R.id.txtNameValue);
		TextView txtLicenseValue = (TextView) view.findViewById(R.id.txtLicenseValue);
		TextView txtDriverAge = (TextView) view.findViewById(R.id.txtDriverAge);
		TextView txtHomeTown = (TextView) view.findViewById(R.id.txtHomeTown);
		TextView txtDriverTime = (TextView) view.findViewById(R.id.txtDriverTime);
		
		btnCall = view.findViewById(R.id.btnCall);
		
		imgState = (ImageView) view.findViewById(R.id.imgState);
		txtState =(TextView) view.findViewById(R.id.txtState);
		
		txtNameValue.setText(driver.name);
		
		StringBuilder b = new StringBuilder(driver.licenseNumber);  
		// Masks four characters and keeps the last two: "AB123456" (length 8) becomes "AB****56".
		// Numbers of six characters or fewer are shown in full.
		if (driver.licenseNumber.length() > 6) {
			b = b.replace(driver.licenseNumber.length() - 6, driver.licenseNumber.length() - 2, "****"); 
		}
		txtLicenseValue.setText(b.toString());
		txtDriverAge.setText(getActivity().getString(R.string.driverAge2) + " " + driver.experienceYear + " " + getActivity().getString(R.string.year));
		txtHomeTown.setText(getActivity().getString(R.string.homeTown) + " " + driver.homeTown);
		txtDriverTime.setText(getActivity().getString(R.string.driverTime) + " " + driver.completedOrder + " " + getActivity().getString(R.string.time));
		
		btnCall.setOnClickListener(this);
		
		Log.i("DriverProfile","DriverOnline"+Driver.ONLINE.DRIVER_ONLINE.ordinal());
		Log.i("DriverProfile"," driverstate"+Driver.STATE.DRIVER_FREE.ordinal());
		
		// Only an online, free driver gets the callable look. Any other driver gets the busy look,
		// with busyNow if the first current record is accepted and drivingToDestination otherwise,
		// including when there are no records.
		if (driver.isOnline == Driver.ONLINE.DRIVER_ONLINE.ordinal() && driver.state == Driver.STATE.DRIVER_FREE.ordinal()) {
			btnCall.setBackgroundResource(R.drawable.call_a);
			imgState.setImageResource(R.drawable.call_a_icon);
			txtState.setText(getString(R.string.callDriver));
		} else {
			btnCall.setBackgroundResource(R.drawable.call_c);
			imgState.setImageResource(R.drawable.call_c_icon);
			txtState.setText(getString(R.string.drivingToDestination));
			if (RecordManager.getInstance().currentRecordList.size() > 0) {
				Record currentRecord = RecordManager.getInstance().currentRecordList.get(0);
				if (currentRecord.state == Record.STATE.ORDER_ACCEPT.ordinal()) {
					txtState.setText(getString(R.string.busyNow));
				} else {
					txtState.setText(getString(R.string.drivingToDestination));
				}
			}
		}
		
		setDriverStar(driverStarList, driver.numberOfStars);
		
		// Overrides the look chosen above: if an order is recorded (currentOrderID not empty) for
		// this same driver and currentOrderState is 0, the button shows waiting for reply.
		if (!SettingManager.getInstance().currentOrderID.equals("")) {
			if (driver.driverID.equals(SettingManager.getInstance().currentDriverID)) {
				if (SettingManager.getInstance().currentOrderState == 0) {
					btnCall.setBackgroundResource(R.drawable.call_b);
					imgState.setImageResource(R.drawable.call_b_icon);
					txtState.setText(getString(R.string.waitingReply));
				}
			}
		}
		
		// Passes the photo URL and the target view to the image loader.
		DownloadBitmap db = new DownloadBitmap();
		db.Url = driver.photo; 
		db.imageview = imgPhoto;
		imageLoader.DisplayImage(db);
		
		// A null commentList leaves the list hidden; a non-null one, even an empty one, gets a new
		// adapter and is shown.
		if (driver.commentList != null) {
			listItemAdapter = new CommentListItemAdapter(getActivity(), driver.commentList);
			lvComments.setAdapter(listItemAdapter);
			listItemAdapter.notifyDataSetChanged();
			
			lvComments.setVisibility(View.VISIBLE);
		}
	}
	
    @Override
    public void onResume() {
        super.onResume();
        
		// These action names must match the ones the broadcasts are sent with.
		IntentFilter mFilter01 = new IntentFilter("RefreshDriverInfo");
		IntentFilter sendOrderSuccessFilter = new IntentFilter("SendOrderSuccess");
		IntentFilter sendOrderFailed = new IntentFilter("SendOrderFailed");
		getActivity().registerReceiver(mMessageReceiver, mFilter01);
		getActivity().registerReceiver(sendOrderSuccessReceiver, sendOrderSuccessFilter);
		getActivity().registerReceiver(sendOrderFailedReceiver, sendOrderFailed);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	
    	// Each receiver registered in onResume is unregistered here, so none of them run while
    	// paused.
    	getActivity().unregisterReceiver(mMessageReceiver);
    	getActivity().unregisterReceiver(sendOrderSuccessReceiver);
    	getActivity().unregisterReceiver(sendOrderFailedReceiver);
    }

	public void onClick(View v) {
		if (v == btnBack) {
			((MainActivity)getActivity()).back();
		} else if (v == btnCall) {			
			// Sends an order only to an online, free driver, and not again while an order to this
			// same driver waits at state 0. That pair of conditions is the one refresh() uses for
			// the waiting look.
			if (driver.isOnline == Driver.ONLINE.DRIVER_ONLINE.ordinal() && driver.state == Driver.STATE.DRIVER_FREE.ordinal()) {
				if (!driver.driverID.equals(SettingManager.getInstance().currentDriverID) || SettingManager.getInstance().currentOrderState != 0) {
					LoadingView.showLoading(getActivity(), "正在發送訂單給司機");
					RecordManager.getInstance().sendOrderToDriver(driver.driverID);
					// currentDriverID is recorded here, so later refresh() calls and this check
					// treat this driver as the one holding the order.
					RecordManager.getInstance().currentDriverPhoneNumber = driver.phoneNumber;					
					SettingManager.getInstance().currentDriverID = driver.driverID;
				}
			}
		}
	}
	
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}
	
	/**
	 * Shows the first noOfStars icons and hides the rest; for example, 3 of 6 shows three. If
	 * noOfStars is above the list size, or the list is null, the icons are left unchanged. A
	 * negative value hides them all.
	 */
	public void setDriverStar(ArrayList<ImageView> starList, int noOfStars) {
		if (starList == null || starList.size() < noOfStars) {
			return;
		}
		
		for (int i = 0; i < starList.size(); i++) {
			starList.get(i).setVisibility(View.INVISIBLE);
		}

		for (int i = 0; i < noOfStars; i++) {
			starList.get(i).setVisibility(View.VISIBLE);
		}
	}
}
