/*
 * Shows the price table for the user's region, built from the SettingManager and PriceManager
 * singletons. Each onResume calls refreshPrice. When every required value is present, it fills the
 * header, base-price line, price list and service-area text, then shows the scrolling content.
 * Otherwise it shows the no-price layout instead. getTotalHeightofListView lets the list sit
 * inside the ScrollView by fixing its height to the sum of its rows.
 */
package com.brinonex.drivercustomer.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinonex.adapter.PriceListItemAdapter;
import com.brinonex.drivercustomer.R;
import com.brinonex.manager.PriceManager;
import com.brinonex.manager.SettingManager;

public class PriceFragment extends BaseFragment {

	private ListView lv;
	private TextView tv, txtServiceArea, txtFirstDistance, txtTableHeader;
	private Button hotLineCallBtn;
	private ScrollView contentScrollView;
	private PriceListItemAdapter listItemAdapter;
	private RelativeLayout noPriceLayout;
	private String serviceAreaStr;
	private BroadcastReceiver userRegionChangedReceiver = null;
	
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
		  View view = inflater.inflate(R.layout.price_fragment, container, false);
		  
		  // Sets the inherited fragmentTitle to the price-list string.
		  fragmentTitle = getResources().getString(R.string.priceList);
		  view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
	      });	  
		  txtTableHeader = (TextView)view.findViewById(R.id.tableHeader);
		  txtFirstDistance = (TextView)view.findViewById(R.id.txtFirstDistance);
    	
		  lv = (ListView)view.findViewById(R.id.lvPrice);
		  tv = (TextView)view.findViewById(R.id.desc);
		  
		  contentScrollView = (ScrollView)view.findViewById(R.id.contentScrollView);
		  
		  // Default service-area text, which refreshPrice replaces when data is present.
		  serviceAreaStr = getActivity().getString(R.string.service_area);
		  
		  hotLineCallBtn = (Button)view.findViewById(R.id.hotLineCallBtn);
		  hotLineCallBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 String url = "tel:" + getResources().getString(R.string.hotLinePhoneNo);
				        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
				        startActivity(intent);
				}
			});
		  
		  noPriceLayout = (RelativeLayout)view.findViewById(R.id.noPriceLayout);
		  
		  return view;
	    }
	
    @Override
    public void onResume() {
    	super.onResume();
    	
    	refreshPrice();
    }
    
    public void refreshPrice()
    {
    	// All ten checks must pass. A null or empty region name, first distance or payment
    	// agreement, or an empty price or area list, shows the no-price layout instead.
    	if (SettingManager.getInstance().loadRegionName() != null
    			&& !SettingManager.getInstance().loadRegionName().equals("")
    			&& SettingManager.getInstance().firstDistance != null
    			&& !SettingManager.getInstance().firstDistance.equals("")
    			&& PriceManager.getInstance().priceList != null
    			&& PriceManager.getInstance().priceList.size() != 0
    			&& SettingManager.getInstance().paymentAgreement != null
    			&& !SettingManager.getInstance().paymentAgreement.equals("")
    			&& SettingManager.getInstance().areaList != null
    			&& SettingManager.getInstance().areaList.size() != 0) {
    		txtTableHeader.setText("星河出行" + SettingManager.getInstance().loadRegionName() + "地区服务价格表");
    		// The basePrice string's "$$" placeholder is replaced with the first-distance value.
    		txtFirstDistance.setText(getResources().getString(R.string.basePrice).replace("$$", SettingManager.getInstance().firstDistance));
    		
	    	// A fresh adapter is built on each refresh, over PriceManager's current list.
	    	listItemAdapter = new PriceListItemAdapter(getActivity(), PriceManager.getInstance().priceList);
	    	lv.setAdapter(listItemAdapter);
	    	// This must follow setAdapter, because the height is computed from the adapter's rows.
	    	getTotalHeightofListView(lv);
	    			
	    	// Builds the text: the payment agreement, a newline, the service-area label, then the
	    	// area names joined by "、" with none after the last. For areas [A, B, C] the tail
	    	// reads "A、B、C".
	    	serviceAreaStr = SettingManager.getInstance().paymentAgreement
		    					+ "\n" + getActivity().getString(R.string.service_area);
	    	for (int i = 0; i < SettingManager.getInstance().areaList.size(); i++) {
	    		serviceAreaStr += SettingManager.getInstance().areaList.get(i);
	    		if (i < SettingManager.getInstance().areaList.size() - 1) {
	    			serviceAreaStr += "、";
	    		}
	    	}
	    	tv.setText(serviceAreaStr);
	    	contentScrollView.setVisibility(View.VISIBLE);
	    	noPriceLayout.setVisibility(View.GONE);
    	} else {
    		contentScrollView.setVisibility(View.GONE);
    		noPriceLayout.setVisibility(View.VISIBLE);
    	}
    }
	
    @Override
    public void onPause() {
        super.onPause();
        
    }
    
    // Sizes the list to the full height of its items so it can sit inside a ScrollView
    public static void getTotalHeightofListView(ListView listView) {    

        // The list must already have an adapter; a null adapter throws a NullPointerException on
        // getCount.
        ListAdapter mAdapter = listView.getAdapter();    

        int totalHeight = 0;   

        for (int i = 0; i < mAdapter.getCount(); i++) {    
            // Each row is built fresh, with no recycled view, and measured with unconstrained
            // width and height; the measured heights are summed.
            View mView = mAdapter.getView(i, null, listView);    

            mView.measure(        
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),     
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));    

            totalHeight += mView.getMeasuredHeight();   
        }    

        ViewGroup.LayoutParams params = listView.getLayoutParams();    
        // Dividers fall between rows, so there are count - 1 of them. For example, 3 rows of 100
        // px with a 2 px divider give 300 + 2 × 2 = 304. refreshPrice only calls this with a
        // non-empty list.
        params.height = totalHeight + (listView.getDividerHeight() * (mAdapter.getCount() - 1));    
        listView.setLayoutParams(params);   
        listView.requestLayout();
    }  

}
