/*
 * Shows the about-us screen: it inflates the layout, sets the title that BaseFragment uses for
 * page statistics, and wires buttons to go back, dial the hotline, or pass a fixed sharing text to
 * the hosting MainActivity for Sina Weibo, WeChat or WeChat Moments. Every action except the call
 * goes through a cast to MainActivity, so the fragment must be hosted by that activity or the cast
 * throws ClassCastException. Each time the view is built it also asks DriverManager to renew its
 * available-driver list.
 */
package com.brinonex.drivercustomer.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;

import com.brinonex.drivercustomer.R;
import com.brinonex.drivercustomer.activity.MainActivity;
import com.brinonex.manager.DriverManager;

public class AboutUsFragment extends BaseFragment implements OnClickListener, OnItemClickListener {

    private Button btnBack;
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
    	// Runs on every view creation, before the layout is inflated; onItemClick later indexes
    	// the same availableDriverList.
    	DriverManager.getInstance().renewAvailableDriverList();
        View view = inflater.inflate(R.layout.aboutus_fragment, container, false);
		// Set before onResume so BaseFragment can start page tracking under this title; a null
		// title would skip tracking.
		fragmentTitle = getResources().getString(R.string.aboutus);
		// The empty listener makes the root view clickable, so taps are consumed here instead of
		// reaching views stacked beneath this fragment.
		view.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
		
		btnBack = (Button)view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		Button hotLineCallBtn = (Button)view.findViewById(R.id.hotLineCallBtn);
		hotLineCallBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// ACTION_CALL dials at once with no confirmation step and needs the CALL_PHONE
				// permission; the number is a string resource with a tel: prefix.
				String phone_number = "tel:"+getResources().getString(R.string.hotLinePhoneNo) ; 
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phone_number));  
				startActivity(intent); 
			}
		});
		
		Button btnSinaweibo = (Button)view.findViewById(R.id.btnSinaweibo);
		btnSinaweibo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).shareToSinaWeibo(getResources().getString(R.string.sharing_content_app));
			}
		});
		
		Button btnWechat = (Button)view.findViewById(R.id.btnWechat);
		btnWechat.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).shareToWechat(getResources().getString(R.string.sharing_content_app));
			}
		});
		
		Button btnWechatmoments = (Button)view.findViewById(R.id.btnWechatmoments);
		btnWechatmoments.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).shareToWechatMoments(getResources().getString(R.string.sharing_content_app));
			}
		});
			
		
		return view; 
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	/**
	 * Only the back button is routed here; the other buttons have their own anonymous listeners.
	 */
	@Override
	public void onClick(View view) {
		if(view == btnBack)
			((MainActivity)(getActivity())).back();
	}

	/**
	 * The position is shifted down by one, so position 1 reads index 0 of availableDriverList;
	 * position must be at least 1 and at most the list size.
	 */
	@Override
	public void onItemClick(AdapterView<?> lv, View vw, int position, long id) {
		((MainActivity)(getActivity())).changeToDriverInfo(DriverManager.getInstance().availableDriverList.get(position - 1));	
	}
}
