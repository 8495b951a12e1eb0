/*
 * Hotline screen with two call buttons, each of which asks for confirmation in an AlertDialog
 * before dialling with ACTION_CALL. refreshHotline runs on every onResume. It shows the local-line
 * label and button only when both a region name and a call-center number are stored, so values
 * changed elsewhere appear when the user returns.
 */
package com.brinonex.drivercustomer.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brinonex.drivercustomer.R;
import com.brinonex.manager.DriverManager;
import com.brinonex.manager.SettingManager;

/**
 * Shows a unified hotline and, when a region is known, a local line. Both buttons dial
 * SettingManager's callCenterNumber; without one the unified button dials the app's hotline.
 */
public class HotlineFragment extends BaseFragment implements View.OnClickListener
{
	private Button btnUnified;
	private TextView txtLocalLine;
	private Button btnLocal;
	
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
		DriverManager.getInstance().renewAvailableDriverList();
		View view = inflater.inflate(R.layout.hotline_fragment, container, false);
		fragmentTitle = getResources().getString(R.string.hotline); 
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) { }
		});
		
		txtLocalLine = (TextView) view.findViewById(R.id.txtLocalLine);
		
		btnLocal = (Button) view.findViewById(R.id.btnLocalLine);
		btnLocal.setOnClickListener(this);
		btnUnified = (Button) view.findViewById(R.id.btnHotline);
		btnUnified.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		refreshHotline();
	}
	
	public void refreshHotline()
	{
		// The local row is hidden if either value is null or empty. loadRegionName() is called
		// again for each check and for the label text.
		if(SettingManager.getInstance().loadRegionName() == null || SettingManager.getInstance().loadRegionName().equals("")
		|| SettingManager.getInstance().callCenterNumber == null || SettingManager.getInstance().callCenterNumber.equals(""))
		{
			txtLocalLine.setVisibility(View.GONE);
			btnLocal.setVisibility(View.GONE);
		}
		else
		{
			txtLocalLine.setVisibility(View.VISIBLE);
			btnLocal.setVisibility(View.VISIBLE);
			// Both texts are built from fixed literals around the region name and the raw number,
			// with any dashes kept.
			txtLocalLine.setText(SettingManager.getInstance().loadRegionName() + "地区服务热线");
			btnLocal.setText("代驾热线 : " + SettingManager.getInstance().callCenterNumber);
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	public void onClick(View v)
	{
		if(v==btnUnified)
		{
			// Falls back to the hotLinePhoneNo resource when no call-center number is stored. The
			// final copy lets the OK listener dial exactly the number shown in the message, dashes
			// included.
			final String number = SettingManager.getInstance().callCenterNumber == null || SettingManager.getInstance().callCenterNumber.equals("")
					? getString(R.string.hotLinePhoneNo) : SettingManager.getInstance().callCenterNumber;
			// Ask the user to confirm the call
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setMessage(getString(R.string.confirmCall) + " " + number + "?");
			// setButton2 supplies the negative button, whose empty listener just lets the dialog
			// close. setButton supplies the positive one.
			alertDialog.setButton2(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) { }
			}); 
			alertDialog.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					String uri = "tel:" + number;
					Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse(uri));
					// ACTION_CALL places the call directly, without stopping at the dialler, and
					// needs the CALL_PHONE permission.
					startActivity(intent);
				}
			}); 
			alertDialog.show();
		}
		// This button is only visible after refreshHotline found a non-empty callCenterNumber.
		if(v==btnLocal)
		{
			// Ask the user to confirm the call
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			// Dashes are stripped, so 12-34 is shown as 1234. The OK listener reads
			// callCenterNumber again when pressed instead of using a captured copy.
			alertDialog.setMessage(getString(R.string.confirmCall) + " " + SettingManager.getInstance().callCenterNumber.replace("-", "") + "?");
			alertDialog.setButton2(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) { }
			}); 
			alertDialog.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					String uri = "tel:" + SettingManager.getInstance().callCenterNumber.replace("-", "");
					Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse(uri));
					startActivity(intent);
				}
			}); 
			alertDialog.show();
		}
	}
}
