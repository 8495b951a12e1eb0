/*
 * Builds the same screen as AboutUsFragment: it inflates the about-us layout and title, renews
 * DriverManager's available-driver list, and wires back, hotline and three share buttons through
 * the hosting MainActivity. The two classes share no code, so a change made in one is not picked
 * up by the other.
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

public class AdvertisementDetail extends BaseFragment implements OnClickListener, OnItemClickListener{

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
    	// Renews the shared driver list on each view creation, before inflation; onItemClick reads
    	// that list by position.
    	DriverManager.getInstance().renewAvailableDriverList();
        View view = inflater.inflate(R.layout.aboutus_fragment, container, false);
		// The title must be set before onResume, where BaseFragment starts page statistics with
		// it.
		fragmentTitle = getResources().getString(R.string.aboutus);
		// An empty handler makes the root clickable so touches stop here rather than passing to
		// views underneath.
		view.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
		
		btnBack = (Button)view.findViewById(R.id.btnBack);
		// The back button uses this fragment's onClick; the remaining buttons use their own
		// anonymous listeners.
		btnBack.setOnClickListener(this);
		
		Button hotLineCallBtn = (Button)view.findViewById(R.id.hotLineCallBtn);
		hotLineCallBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Places the call immediately through ACTION_CALL, which requires the CALL_PHONE
				// permission.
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

	@Override
	public void onClick(View view) {
		if(view == btnBack)
			((MainActivity)(getActivity())).back();
	}

	/**
	 * Reads availableDriverList at position minus one, so position 1 maps to index 0; a position
	 * of 0 would give index -1.
	 */
	@Override
	public void onItemClick(AdapterView<?> lv, View vw, int position, long id) {
		((MainActivity)(getActivity())).changeToDriverInfo(DriverManager.getInstance().availableDriverList.get(position - 1));	
	}
	 
}
