/*
 * Lists cooperation advertisements from AdvertisementManager in a pull-to-refresh list. A pull
 * shows a loading indicator and calls AdvertisementManager.getAllADRequest. A RefreshADListMsg
 * broadcast, caught by a receiver registered in onResume and removed in onPause, calls
 * refreshADList, which rebuilds the adapter or shows the empty-state layout. Tapping an item opens
 * its detail through MainActivity, and the back button switches to the driver list.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brinonex.adapter.ADListItemAdapter;
import com.brinonex.drivercustomer.R;
import com.brinonex.drivercustomer.activity.MainActivity;
import com.brinonex.manager.AdvertisementManager;
import com.brinonex.tool.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdvertisementFragment extends BaseFragment implements OnClickListener, OnItemClickListener{

    private Button btnBack;
	/**
	 * Built in onCreateView only when adList has entries, so it can still be null when
	 * setupRefreshList first attaches it.
	 */
	private ADListItemAdapter listItemAdapter = null;
	/**
	 * Remembered from the latest pull so refreshADList can end that pull's spinner; null until the
	 * first pull.
	 */
	private PullToRefreshBase refreshBase;
	private Button hotLineCallBtn;    
	private RelativeLayout noADLayout;
	private BroadcastReceiver mMessageReceiver1 = null;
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
        
        View view = inflater.inflate(R.layout.advertisement_fragment, container, false);
		fragmentTitle = getResources().getString(R.string.cooperationAD);
		view.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
		btnBack = (Button)view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
		 		((MainActivity)getActivity()).changeToDriverList();
			}
		});	
		
		noADLayout = (RelativeLayout)view.findViewById(R.id.noADLayout);
		// Hidden at first; the checks below and refreshADList decide whether the empty state
		// shows.
		noADLayout.setVisibility(RelativeLayout.GONE);
		
		hotLineCallBtn = (Button)view.findViewById(R.id.hotLineCallBtn);
		hotLineCallBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String phone_number = "tel:"+getResources().getString(R.string.hotLinePhoneNo) ; 
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phone_number));  
				startActivity(intent); 
			}
		});
				
		// A null list shows the empty state right away, while an empty but non-null list leaves
		// both the adapter null and noADLayout hidden until refreshADList runs.
		if (AdvertisementManager.getInstance().adList !=null) {
			if (AdvertisementManager.getInstance().adList.size() > 0) {
				listItemAdapter = new ADListItemAdapter(getActivity(), AdvertisementManager.getInstance().adList);
			} 
		} else {
			noADLayout.setVisibility(RelativeLayout.VISIBLE);
		}
		return view;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// A new receiver is created on every resume and unregistered in onPause, so only one is
    	// live at a time. The action string must match the sender's exactly.
    	mMessageReceiver1 = new BroadcastReceiver(){
    		
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().compareTo("RefreshADListMsg")==0){
					refreshADList();
				}
			}
    	};
 		IntentFilter mFilter01 = new IntentFilter("RefreshADListMsg");
 		getActivity().registerReceiver(mMessageReceiver1, mFilter01);

		// Runs here rather than in onCreateView because it finds the list through getView(), which
		// is set only after onCreateView returns; each resume reattaches the current adapter.
		setupRefreshList();
    }
    
	/**
	 * Uses getView(), so it must only run while the view exists. The receiver is registered only
	 * between onResume and onPause, which keeps that true.
	 */
	public void refreshADList() {
		// Ends the spinner of the pull that started the request; nothing happens if no pull has
		// happened yet.
		if (refreshBase != null)
			refreshBase.onRefreshComplete();
		
		// Hides the indicator shown in onRefresh.
		LoadingView.hideLoading();
		
		if (AdvertisementManager.getInstance().adList !=null) {
			if (AdvertisementManager.getInstance().adList.size() > 0) {
				noADLayout.setVisibility(RelativeLayout.GONE);
				// The old adapter is notified just before a new adapter over the same adList
				// replaces it on the list view.
				if (listItemAdapter != null) 
					listItemAdapter.notifyDataSetChanged();
				listItemAdapter = new ADListItemAdapter(getActivity(), AdvertisementManager.getInstance().adList);
				PullToRefreshListView lv = (PullToRefreshListView)this.getView().findViewById(R.id.lvAD);
				lv.setAdapter(listItemAdapter);
				lv.setVisibility(View.VISIBLE);
				noADLayout.setVisibility(RelativeLayout.GONE);
			} else {
				// An empty list and a null list both hide the list view and show noADLayout.
				noADLayout.setVisibility(RelativeLayout.VISIBLE);
				PullToRefreshListView lv = (PullToRefreshListView)this.getView().findViewById(R.id.lvAD);
				lv.setVisibility(View.GONE);			
			}
		} else {
			noADLayout.setVisibility(RelativeLayout.VISIBLE);
			PullToRefreshListView lv = (PullToRefreshListView)this.getView().findViewById(R.id.lvAD);
			lv.setVisibility(View.GONE);
		}
		
		
	}
	
    private void setupRefreshList()
    {
    	// Uses getView(), so it can only run once the view exists.
    	PullToRefreshListView lv = (PullToRefreshListView)this.getView().findViewById(R.id.lvAD);
    	lv.setOnItemClickListener(this);
    	lv.setAdapter(listItemAdapter);       
        
    	lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The indicator and refreshView stay active until the RefreshADListMsg broadcast
				// makes refreshADList hide it and call onRefreshComplete.
				LoadingView.showLoading(getActivity());
				refreshBase = refreshView;
				AdvertisementManager.getInstance().getAllADRequest();	
				// The label shows the time this pull started, not when data arrived.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getCurrentTime());
			}

    	});
    	
    	        
    }
    
    /**
     * Formats now as yyyy-MM-dd HH:mm, splits it into year, month, day, hour and minute, and
     * passes those five values in that order to the dateFormat resource. Every 'a' in that
     * resource becomes '%', so the resource may use 'a' only where a format specifier is meant.
     */
    private String getCurrentTime(){
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateStr = df.format(new Date());
        String[] date = dateStr.split("-");
        String[] dateTime = date[2].split(" ");
        String[] time = dateTime[1].split(":");
        String format = this.getString(R.string.dateFormat).replace("a", "%");
    	String currentTime = String.format(format, date[0], date[1], dateTime[0], time[0], time[1]);
    	return currentTime;
    }

	@Override
	public void onPause() {
		super.onPause();
        try {
        	// The catch absorbs the IllegalArgumentException raised when the receiver is not
        	// currently registered.
        	getActivity().unregisterReceiver(mMessageReceiver1);
        } catch(IllegalArgumentException ex) {}
	}
    @Override
    public void onStop() {
        super.onStop();
    }
   
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	@Override
	public void onClick(View view) {
	}

	/**
	 * Position 1 maps to adList index 0; the list must still hold the item that was tapped.
	 */
	@Override
	public void onItemClick(AdapterView<?> lv, View vw, int position, long id) {
		((MainActivity)(getActivity())).changeToADInfo(AdvertisementManager.getInstance().adList.get(position - 1));	
	}
	
	/**
	 * Waits four seconds on a background thread, then calls onRefreshComplete on the given view
	 * from onPostExecute on the main thread.
	 */
	private static class GetDataTask extends AsyncTask<Void, Void, Void> {

		PullToRefreshBase<?> mRefreshedView;

		public GetDataTask(PullToRefreshBase<?> refreshedView) {
			mRefreshedView = refreshedView;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Simulates a background job.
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
