/*
 * Shows either a pull-to-refresh list of drivers or, when the stored region ID equals "-1", a list
 * of driver companies, with a fallback layout when the chosen list is empty. onCreateView inflates
 * the views, fires driver-renewal and coupon requests, and builds the driver adapter from the
 * current record's drivers or the available drivers. onResume sets visibility, registers three
 * broadcast receivers and wires the list listeners; onPause unregisters the receivers. Pulling a
 * list stores the pulled view in refreshBase and fires a manager request. The RefreshRecordInfo
 * and RefreshCompanyListMsg broadcasts call refresh, which rebuilds adapters, ends the pull
 * spinner and hides the loading overlay.
 */
package com.brinonex.drivercustomer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinonex.adapter.DriverCompanyItemAdapter;
import com.brinonex.adapter.DriverListItemAdapter;
import com.brinonex.drivercustomer.R;
import com.brinonex.drivercustomer.activity.MainActivity;
import com.brinonex.manager.DriverCompanyManager;
import com.brinonex.manager.DriverManager;
import com.brinonex.manager.PriceManager;
import com.brinonex.manager.RecordManager;
import com.brinonex.manager.SettingManager;
import com.brinonex.tool.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DriverListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

	private Button btnMap,btnCoupon; 
	private DriverListItemAdapter listItemAdapter;
	private DriverCompanyItemAdapter companyListAdapter;
	private TextView txtTitle,txtCompanyMsg;
	private RelativeLayout noDriverLayout,companyLayout;
	/**
	 * Each receiver is replaced with a new instance on every onResume, so onPause always
	 * unregisters the instance registered by the latest resume.
	 */
	private BroadcastReceiver mMessageReceiver1 = null,mMessageReceiver2=null,mMessageReceiver3=null;
	private PullToRefreshListView lv,lvCompany;
	/**
	 * Holds whichever list was pulled last, either lv or lvCompany, so refresh can end that list's
	 * spinner; it stays null until the first pull.
	 */
	private PullToRefreshBase refreshBase;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

	    super.onActivityCreated(savedInstanceState);
	}
	  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
		// These requests are made before the view is inflated, so whatever they produce is read
		// later by onResume or refresh rather than here.
		DriverManager.getInstance().renewAvailableDriverList();
		PriceManager.getInstance().getEnabledCouponListRequest();
		
		View view=inflater.inflate(R.layout.driver_list_fragment, container, false);
		
		fragmentTitle=getResources().getString(R.string.searchDriver);

		// Swallow clicks so they don't reach views underneath
		view.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){}}); 
		
		txtTitle=(TextView)view.findViewById(R.id.txtTitle);
		noDriverLayout=(RelativeLayout)view.findViewById(R.id.noDriverLayout);
		noDriverLayout.setVisibility(View.GONE);
		btnMap=(Button)view.findViewById(R.id.btnMap);
		btnMap.setOnClickListener(this);
		
		btnCoupon=(Button)view.findViewById(R.id.btnCoupon);
		btnCoupon.setText(getResources().getString(R.string.cooperationAD));
		btnCoupon.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).changeToADList();
				
			}
			
		});
		
		// A non-empty current record list switches the whole screen to the record's drivers;
		// onItemClick and refresh test the same condition so that a row index maps into the list
		// that backs the adapter.
		if(RecordManager.getInstance().currentRecordList.size()>0)
		{
			txtTitle.setText(getResources().getString(R.string.allocatingDriver));
			listItemAdapter=new DriverListItemAdapter(getActivity(),RecordManager.getInstance().currentDriverList);
		}
		else
		{
			txtTitle.setText(getResources().getString(R.string.searchDriver));
			listItemAdapter=new DriverListItemAdapter(getActivity(),DriverManager.getInstance().availableDriverList);
		}
		
		// When the company list is null or empty the adapter stays null here, and setupRefreshList
		// attaches that null until refresh builds an adapter from a non-empty list.
		if(DriverCompanyManager.getInstance().driverCompanyList!=null&&DriverCompanyManager.getInstance().driverCompanyList.size()>0)
			companyListAdapter=new DriverCompanyItemAdapter(getActivity(),DriverCompanyManager.getInstance().driverCompanyList);
		
		

		Button hotLineCallBtn=(Button)view.findViewById(R.id.hotLineCallBtn);
		hotLineCallBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String url = "tel:"+getResources().getString(R.string.hotLinePhoneNo);
				// ACTION_CALL places the call directly instead of opening the dialer, which on
				// Android requires the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
				startActivity(intent);
			}
			
		});
		
		lv=(PullToRefreshListView)view.findViewById(R.id.lvDriver);
		lvCompany=(PullToRefreshListView)view.findViewById(R.id.lvCompany);
		companyLayout=(RelativeLayout)view.findViewById(R.id.companyLayout);
		
		txtCompanyMsg=(TextView)view.findViewById(R.id.txtCompanyMsg);
		txtCompanyMsg.setText(getResources().getString(R.string.localDriverCompanyMsg));

		txtCompanyMsg.setOnClickListener(this);
		return view;
	}

	/**
	 * Called from every onResume, so listeners and adapters are reattached each time the fragment
	 * returns to the foreground, using whichever adapter objects the fields hold at that moment.
	 */
	private void setupRefreshList() {

		lv.setOnItemClickListener(this);
		lv.setAdapter(listItemAdapter);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){

			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				
				LoadingView.showLoading(getActivity());
				// Both lists write to the same field, so if both are pulled before a refresh
				// arrives, only the later one gets onRefreshComplete from refresh.
				refreshBase=refreshView;
				DriverManager.getInstance().getAllDriverRequest(); 
				
				// The label shows the time the pull started, not the time the data arrives.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getCurrentTime());
			}
		});

		lvCompany.setAdapter(companyListAdapter);
		lvCompany.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){

			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				
				LoadingView.showLoading(getActivity());
				refreshBase=refreshView;
				DriverCompanyManager.getInstance().getLocalDriverCompanyRequest();
				
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getCurrentTime());
			}
		});
		
	}

	/**
	 * Splits a "yyyy-MM-dd HH:mm" string into five parts and feeds them, in the order year, month,
	 * day, hour, minute, to the localized pattern as positional String arguments. For example, "-"
	 * gives year, month and "dd HH:mm"; the space then separates the day from "HH:mm"; ":" splits
	 * hour and minute.
	 */
	private String getCurrentTime(){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String currentTime=df.format(new Date());
		
		String[] dateSub=currentTime.split("-");
		String[] daySub=dateSub[2].split(" ");
		String[] timeSub=daySub[1].split(":");
		
		// The localized pattern uses 'a' as its placeholder marker; turn it into format specifiers
		String format=getString(R.string.dateFormat).replace("a", "%");
		
		return String.format(format, 
				dateSub[0],dateSub[1],daySub[0],timeSub[0],timeSub[1]);  
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// With any region other than "-1", the driver list shows only when availableDriverList is
		// non-empty; with "-1", the company layout shows only when the company list is non-null
		// and non-empty. Every other case shows noDriverLayout alone.
		if(!SettingManager.getInstance().loadRegionID().equals("-1")){
			if(DriverManager.getInstance().availableDriverList.size()>0)
			{
				noDriverLayout.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				companyLayout.setVisibility(View.GONE);
			}
			else 
			{
				noDriverLayout.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
				companyLayout.setVisibility(View.GONE);
			}
		}
		else if(SettingManager.getInstance().loadRegionID().equals("-1"))
		{
			if(DriverCompanyManager.getInstance().driverCompanyList!=null&&DriverCompanyManager.getInstance().driverCompanyList.size()>0)
			{
				noDriverLayout.setVisibility(View.GONE);
				lv.setVisibility(View.GONE);
				companyLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				noDriverLayout.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
				companyLayout.setVisibility(View.GONE);
			}
		}
		
		// Receivers are created and registered on every resume and unregistered in onPause. This
		// one only issues a record request and does not touch the view itself.
		mMessageReceiver1 = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().compareTo("RefreshDriverList")==0)
				{
					RecordManager.getInstance().getOwnRecordRequest(); 
				}
			}};
		
		mMessageReceiver2 = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().compareTo("RefreshRecordInfo")==0)
				{
					refresh();
				}
			}};
		
		mMessageReceiver3 = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().compareTo("RefreshCompanyListMsg")==0)
				{
					refresh();
				}
			}};
		
		IntentFilter mFilter01 = new IntentFilter("RefreshDriverList");
		getActivity().registerReceiver(mMessageReceiver1, mFilter01);
		IntentFilter mFilter02 = new IntentFilter("RefreshRecordInfo");
		getActivity().registerReceiver(mMessageReceiver2, mFilter02);
		IntentFilter mFilter03 = new IntentFilter("RefreshCompanyListMsg");
		getActivity().registerReceiver(mMessageReceiver3, mFilter03);
		
		// Runs after the receivers are registered, so a broadcast that arrives straight away can
		// reach refresh before the list listeners and adapters are rewired.
		setupRefreshList();
	}
	
	@Override
    public void onPause()
    {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; each call is wrapped separately so one failure does not skip the other two.
        try{
        	getActivity().unregisterReceiver(mMessageReceiver1);
        }catch(IllegalArgumentException e){
        }
        try{
        	getActivity().unregisterReceiver(mMessageReceiver2);
        }catch(IllegalArgumentException e){
        }
        try{
        	getActivity().unregisterReceiver(mMessageReceiver3);
        }catch(IllegalArgumentException e){
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

	@Override
	public void onClick(View clickedView) {
		// Clicks are matched by identity against the stored views, so only btnMap and
		// txtCompanyMsg are handled; any other view passed here does nothing.
		if(btnMap==clickedView){
			((MainActivity)getActivity()).changeToDriverMap();
		}
		else if(txtCompanyMsg==clickedView)
		{
			((MainActivity)getActivity()).changeToTerms();
		}
	}

	/**
	 * For example, tapping the first driver row arrives as position 1 and selects index 0 of the
	 * list chosen by the same record-list test used in onCreateView.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) { 
		
		// The pull-to-refresh header occupies position 0
		if(RecordManager.getInstance().currentRecordList.size()>0)
			((MainActivity)getActivity()).changeToDriverInfo(RecordManager.getInstance().currentDriverList.get(position-1)); 
		else
			((MainActivity)getActivity()).changeToDriverInfo(DriverManager.getInstance().availableDriverList.get(position-1)); 
	}  
	
	/**
	 * Runs from the broadcast receivers. Region "-1" shows the driver company list; any other
	 * region shows drivers. The spinner and loading overlay are ended in every branch.
	 */
	public void refresh(){
		if(!SettingManager.getInstance().loadRegionID().equals("-1")){ 
			// The available list is renewed before the adapter is notified, so the notification
			// below sees the renewed data in the adapter that is still attached.
			DriverManager.getInstance().renewAvailableDriverList();
			if(refreshBase!=null){
				refreshBase.onRefreshComplete(); 
			} 
			LoadingView.hideLoading();
			listItemAdapter.notifyDataSetChanged();
			
			if(RecordManager.getInstance().currentRecordList.size()>0)
			{
				txtTitle.setText(getResources().getString(R.string.allocatingDriver));
				listItemAdapter=new DriverListItemAdapter(getActivity(),RecordManager.getInstance().currentDriverList);
				// This local lv finds the same R.id.lvDriver view as the field of that name and
				// hides the field inside this block.
				PullToRefreshListView lv=(PullToRefreshListView)getView().findViewById(R.id.lvDriver);
				lv.setAdapter(listItemAdapter); 
				noDriverLayout.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
			}
			else
			{
				txtTitle.setText(getResources().getString(R.string.searchDriver));
				if(DriverManager.getInstance().availableDriverList.size()==0)
				{
					noDriverLayout.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
				}
				else
				{
					noDriverLayout.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
					listItemAdapter=new DriverListItemAdapter(getActivity(),DriverManager.getInstance().availableDriverList);
					PullToRefreshListView lv=(PullToRefreshListView)getView().findViewById(R.id.lvDriver);
					lv.setAdapter(listItemAdapter);
				}
			}
			companyLayout.setVisibility(View.GONE);
		} 
		else
		{
			// The spinner is ended and the overlay hidden in both branches, so a pull on lvCompany
			// never stays stuck when the company list comes back empty.
			if(DriverCompanyManager.getInstance().driverCompanyList!=null&&DriverCompanyManager.getInstance().driverCompanyList.size()!=0)
			{
				noDriverLayout.setVisibility(View.GONE);
				lv.setVisibility(View.GONE);
				companyLayout.setVisibility(View.VISIBLE);  
				
				if(refreshBase!=null)
					refreshBase.onRefreshComplete();  
				LoadingView.hideLoading();
				if(companyListAdapter!=null)
					companyListAdapter.notifyDataSetChanged();
				
				// A fresh adapter is built on the current company list and attached below,
				// replacing the one created in onCreateView or by an earlier refresh.
				companyListAdapter=new DriverCompanyItemAdapter(getActivity(),DriverCompanyManager.getInstance().driverCompanyList);

				noDriverLayout.setVisibility(View.GONE);
				lv.setVisibility(View.GONE); 
				companyLayout.setVisibility(View.VISIBLE);
				
				lvCompany.setAdapter(companyListAdapter); 
			}
			else
			{
				if(refreshBase!=null)
					refreshBase.onRefreshComplete();
				LoadingView.hideLoading();
				noDriverLayout.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
				companyLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Static, so it holds no reference to the fragment, only to the refreshed view; it sleeps four
	 * seconds on a background thread and then ends that view's spinner on the UI thread. An
	 * interrupt ends the sleep early and still completes the refresh.
	 */
	private static class GetDataTask extends AsyncTask<Void, Void, Void> { 

		PullToRefreshBase<?> mRefreshedView;

		public GetDataTask(PullToRefreshBase<?> refreshedView) {
			mRefreshedView = refreshedView;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			mRefreshedView.onRefreshComplete();
			super.onPostExecute(result);
		}
	} 
 }
