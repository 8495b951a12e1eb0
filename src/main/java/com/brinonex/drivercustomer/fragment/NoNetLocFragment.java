/*
 * Full-screen notice for when the app cannot serve the user. onResume picks a title and message
 * for the first failing check among network connection, GPS and a known region. The buttons either
 * call the app hotline or restart network, region and driver-company detection through the
 * managers. show() and hide() toggle the root view, so they rely on onCreateView having run.
 */
package com.brinonex.drivercustomer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinonex.drivercustomer.R;
import com.brinonex.listener.NetworkListener;
import com.brinonex.manager.DriverCompanyManager;
import com.brinonex.manager.LocationManager;
import com.brinonex.manager.NetworkManager;
import com.brinonex.manager.SettingManager;

public class NoNetLocFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Set only through setActivity.
	 */
	public Context mainContext;
	public NetworkListener networkListener;
	public Activity activity;
	
	private RelativeLayout noNetLocLayout;
	private Button btHotline;
	private Button btRefresh;
	private TextView txtMsg;
	private TextView txtTitle;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		View view = inflater.inflate(R.layout.no_net_loc_fragment, container, false);
		
		noNetLocLayout = (RelativeLayout)view.findViewById(R.id.noNetLocLayout);
		
		btHotline = (Button) view.findViewById(R.id.btHotline);
		btHotline.setOnClickListener(this);
		
		txtMsg = (TextView) view.findViewById(R.id.txtMsg);
		
		btRefresh = (Button) view.findViewById(R.id.btRefresh);
		btRefresh.setOnClickListener(this);
		
		txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		
		return view;
	}
	
	@Override
	public void onResume()
	{
		// The checks below run in order, and only the first failure sets the text. If all of them
		// pass, the text from the previous state stays as it was.
		super.onResume();
		
		// check network
		if (!NetworkManager.getInstance().isNetworkConnected())
		{
			txtMsg.setText("抱歉，网络无连接，请确定使用已经开启网络连接");
			txtTitle.setText("网络无连接");
		}
		// check gps enabled
		else if (!LocationManager.getInstance().isGPSEnable())
		{
			txtMsg.setText("抱歉，无法确定您的位置，请确认是否已经开启定位服务");
			txtTitle.setText("未开启位置服务");
		}
		// check region
		else if (SettingManager.getInstance().loadRegionID().equals("-1"))
		{
			// A region ID of "-1" means no region was found. The message then adds a line listing
			// the known areas after the service_area label, joined like A、B. When the list is
			// empty, the message is the first sentence only. Either way the title is cleared.
			if(SettingManager.getInstance().areaList == null || SettingManager.getInstance().areaList.size() <= 0)
				txtMsg.setText("抱歉，您所在区域暂未提供代驾服务");
			else
			{
				String areaStr = getActivity().getString(R.string.service_area);
				for(int i=0;i<SettingManager.getInstance().areaList.size();i++)
				{
					areaStr += SettingManager.getInstance().areaList.get(i);
					
					if(i<SettingManager.getInstance().areaList.size()-1)
						areaStr += "、";
				}
				
				txtMsg.setText("抱歉，您所在区域暂未提供代驾服务\n" + areaStr);
			}
			txtTitle.setText("");
		}
	}
	
	public void onClick(View v)
	{		
		if(v == btHotline)
		{
			// Dials the bundled hotline number at once, with no confirmation dialog.
			String uri = "tel:" + getResources().getString(R.string.hotLinePhoneNo);
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse(uri));
			startActivity(intent);
		}
		else if(v == btRefresh)
		{
			System.out.println("click refresh");
			refresh();
		}
	}
	
	public void refresh()
	{
		// Only starts the three requests. This method does not change the displayed title or
		// message itself.
		NetworkManager.getInstance().checkNetworkConnected();
    	LocationManager.getInstance().detectRegionRequest();
	    DriverCompanyManager.getInstance().getLocalDriverCompanyRequest();
	}
	
	public void setActivity(Context context)
	{
		mainContext = context;
	}
	
	public void show()
	{
		refresh();
		// show() runs refresh before revealing the view, so every reappearance starts a new round
		// of checks.
		getView().setVisibility(View.VISIBLE);
	}
	
	public void hide()
	{
		getView().setVisibility(View.GONE);
	}
}
