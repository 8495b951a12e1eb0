/*
 * Lists the user's driving records from RecordManager's shared recordList in a pull-to-refresh
 * list, or shows a no-record layout when that list is empty. Pulling shows the loading overlay and
 * calls DriverManager.getAllDriverRequest. A "RefreshDriverList" broadcast requests the user's
 * records, and a "RefreshRecordInfo" broadcast calls refresh. refresh ends the pull animation,
 * hides the loading overlay and rebinds the list. Both receivers exist only from onResume to
 * onPause, and tapping a record opens its driver in MainActivity.
 */
package com.brinonex.drivercustomer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.brinonex.adapter.RecordListItemAdapter;
import com.brinonex.drivercustomer.R;
import com.brinonex.drivercustomer.activity.MainActivity;
import com.brinonex.manager.DriverManager;
import com.brinonex.manager.RecordManager;
import com.brinonex.tool.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	private PullToRefreshListView lv;
	private RecordListItemAdapter listItemAdapter;
	/**
	 * The view that started the most recent pull; it is null until the first pull, then kept so
	 * that refresh can end its animation.
	 */
	private PullToRefreshBase refreshBase;
	private BroadcastReceiver mMessageReceiver1 = null;
	private BroadcastReceiver mMessageReceiver2 = null;
	private RelativeLayout noRecLayout;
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
		  View view = inflater.inflate(R.layout.record_fragment, container, false);
		  
		  fragmentTitle = getResources().getString(R.string.driverRecord);
		  
		  view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
	      });

		  // The adapter wraps the same shared recordList that the empty checks read.
		  listItemAdapter = new RecordListItemAdapter(getActivity(),  RecordManager.getInstance().recordList);
		  
		  noRecLayout = (RelativeLayout)view.findViewById(R.id.noRecLayout);
		  
		  // Looked up here so that onResume can set its visibility before setupRefreshList runs.
		  lv = (PullToRefreshListView)view.findViewById(R.id.lvRecord);
		  
		  return view;
	    }
	  
		/**
		 * Uses getView, so it works only after onCreateView. It runs on every resume and rebinds
		 * the click listener, adapter and refresh listener each time.
		 */
		private void setupRefreshList() {
	        lv = (PullToRefreshListView)this.getView().findViewById(R.id.lvRecord);
	        lv.setOnItemClickListener(this);
	        lv.setAdapter(listItemAdapter);
	        
	        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
		
	            @Override
	            public void onRefresh(PullToRefreshBase refreshView) {
	            	// Do work to refresh the list here.
	            	LoadingView.showLoading(getActivity());
	            	
	            	refreshBase = refreshView;
	            	
	            	DriverManager.getInstance().getAllDriverRequest();
	            	// The last-updated label is set when the pull starts, not when the data
	            	// arrives.
	            	refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getCurrentTime());
	            }
	        });
	    }
	  
	  @Override
	  public void onResume() {
		  super.onResume();
		  
		  // Visibility reflects the list as it stands at resume; it changes again only through
		  // refresh.
		  if (RecordManager.getInstance().recordList.size() == 0) {
			  noRecLayout.setVisibility(View.VISIBLE);
			  lv.setVisibility(View.GONE);
		  } else {
			  noRecLayout.setVisibility(View.GONE);
			  lv.setVisibility(View.VISIBLE);
		  }
		  
	        // Both receivers are created on every resume; onPause unregisters them and ignores the
	        // exception for one that is not registered.
	        mMessageReceiver1 = new BroadcastReceiver() {
	        	@Override
				public void onReceive(Context context, Intent intent) {
					if(intent.getAction().compareTo("RefreshDriverList") == 0) {
						RecordManager.getInstance().getOwnRecordRequest();
					}
				}
	        };
	        
	        mMessageReceiver2 = new BroadcastReceiver() {
	        	@Override
				public void onReceive(Context context, Intent intent) {
					if(intent.getAction().compareTo("RefreshRecordInfo") == 0) {
						refresh();
					}
				}
	        };
	        
	    	IntentFilter mFilter01 = new IntentFilter("RefreshDriverList");
	    	getActivity().registerReceiver(mMessageReceiver1, mFilter01);
	    	IntentFilter mFilter02 = new IntentFilter("RefreshRecordInfo");
	    	getActivity().registerReceiver(mMessageReceiver2, mFilter02);
	        
	        setupRefreshList();
	  }
	  
	  @Override
	  public void onPause() {
	    super.onPause();
		try {
			getActivity().unregisterReceiver(mMessageReceiver1);
		} catch (IllegalArgumentException ex) {
			
		}
		
		try {
			getActivity().unregisterReceiver(mMessageReceiver2);
		} catch (IllegalArgumentException ex) {
			
		}
	  }
	  
	  @Override
	  public void onStop(){
		super.onStop();
	  }

	  @Override
	  public void onDestroy() {
	    super.onDestroy();
	  }
	  
		@Override
		public void onClick(View arg0) {
		}
		
		/**
		 * The host activity must be MainActivity; any other host throws a ClassCastException.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// The pull-to-refresh header takes the first list position
			((MainActivity)getActivity()).changeToDriverInfo(RecordManager.getInstance().recordList.get(position - 1).driver);
		}

		public void refresh()
		{
			// Both branches end the pull animation and hide the loading overlay; only the
			// non-empty branch rebinds the list.
			if (RecordManager.getInstance().recordList.size() == 0) {
				  noRecLayout.setVisibility(View.VISIBLE);
				  lv.setVisibility(View.GONE);
				  if (refreshBase != null) {
					  refreshBase.onRefreshComplete();
				  }
				  LoadingView.hideLoading();
			  } else {
				  noRecLayout.setVisibility(View.GONE);
				  lv.setVisibility(View.VISIBLE);
				  
				if (refreshBase != null) {
					refreshBase.onRefreshComplete();
				}
				LoadingView.hideLoading();
				// The old adapter is notified and then replaced with a new one over the same list.
				// renewAvailableDriverList is called between the two steps.
				listItemAdapter.notifyDataSetChanged();
				DriverManager.getInstance().renewAvailableDriverList();
				listItemAdapter = new RecordListItemAdapter(getActivity(),  RecordManager.getInstance().recordList);
				
				// getView must be non-null here, so this works only while the fragment's view
				// exists.
				lv = (PullToRefreshListView)getView().findViewById(R.id.lvRecord);
		        lv.setAdapter(listItemAdapter);
			  }
		}
		
		/**
		 * Formats the current time as year-month-day hour:minute, then splits it into year, month,
		 * day, hour and minute strings. The dateFormat resource, with each "a" replaced by "%",
		 * must take these five strings in that order.
		 */
		private String getCurrentTime() {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String[] date = df.format(new Date()).split("-");
			String[] dateTime = date[2].split(" ");
			String[] time = dateTime[1].split(":");
			
			String format = getString(R.string.dateFormat).replace("a", "%");
			
			return String.format(format, date[0], date[1], dateTime[0], time[0], time[1]);
		}
}
