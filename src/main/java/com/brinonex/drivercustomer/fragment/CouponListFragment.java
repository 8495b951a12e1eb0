/*
 * Lists the coupons not yet marked used and opens a coupon's detail screen when one is tapped.
 * getUnusedCoupon filters PriceManager's coupons through SettingManager's used-ID check into
 * couponList, which is the same list object given to the adapter. Taps are refused with a toast
 * while a coupon is already in use.
 */
package com.brinonex.drivercustomer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.brinonex.adapter.CouponListItemAdapter;
import com.brinonex.drivercustomer.R;
import com.brinonex.drivercustomer.activity.MainActivity;
import com.brinonex.manager.PriceManager;
import com.brinonex.manager.SettingManager;
import com.brinonex.model.Coupon;

import java.util.ArrayList;

public class CouponListFragment extends BaseFragment implements OnClickListener {
	private Button btnBack = null;
	private ListView couponsListView;
	private CouponListItemAdapter listItemAdapter = null;
	/**
	 * Filtered subset of PriceManager's coupons; created on the first fill and then reused, so the
	 * adapter keeps the same reference across refills.
	 */
	private ArrayList<Coupon> couponList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	
	
    @Override  
    public void onActivityCreated(Bundle savedInstanceState) {  
        super.onActivityCreated(savedInstanceState);
    }    
    
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {  
        View view = inflater.inflate(R.layout.coupon_list_fragment, container, false); 
        
        fragmentTitle = getResources().getString(R.string.coupon);
        
        // An empty listener makes the root clickable so taps on the background are consumed.
        view.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {}
		});
   
		couponsListView = (ListView) view.findViewById(R.id.couponsListView);
		couponsListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Only one coupon may be in use at a time, so selection is blocked and a toast is
				// shown instead.
				if (SettingManager.getInstance().isUsingCoupon()) {
					Toast.makeText(getActivity(), getResources().getString(R.string.alreadyUsingCoupon), Toast.LENGTH_LONG).show();
				} else {
					// position indexes couponList, the list the adapter was built from, so it
					// matches the tapped row while both refer to the same object.
					Coupon selectedCoupon = couponList.get(position);
					((MainActivity)getActivity()).changeToCouponInfo(selectedCoupon);
				}
			}
		});
		
		// The list must be filled before the adapter is created from it.
		getUnusedCoupon();
		listItemAdapter = new CouponListItemAdapter(getActivity(), couponList);
		couponsListView.setAdapter(listItemAdapter);
		listItemAdapter.notifyDataSetChanged();
        
		btnBack = (Button) view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		return view;  
    }  
    
    private void getUnusedCoupon() {
    	// Clearing and refilling, rather than replacing, keeps the list object the adapter holds.
    	// Coupons whose ID is marked used are dropped, and an empty source leaves the list empty.
    	if (couponList == null) {
    		couponList = new ArrayList<Coupon>();
    	}
    	couponList.clear();
    	for (int i = 0; i < PriceManager.getInstance().couponList.size(); i++) {
    		Coupon coupon = PriceManager.getInstance().couponList.get(i);
    		if (!SettingManager.getInstance().isCouponIdUsed(coupon.couponID)) {
    			couponList.add(coupon);
    		}
    	}
    }
    
    @Override  
    public void onStart() {          
        super.onStart();  
    }    
    
    @Override  
    public void onResume() {   
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }   
    
	public void onClick(View v) {
		if (v == btnBack) {
			((MainActivity)getActivity()).back();
		}
	}
}
