/*
 * Base class for the app's fragments. It reports page start and page end to Baidu StatService
 * under fragmentTitle as the fragment resumes and pauses. It also offers a logout confirmation
 * dialog that clears the saved phone number and restarts the app at SpringboardActivity.
 */
package com.brinonex.drivercustomer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.baidu.mobstat.StatService;
import com.brinonex.drivercustomer.R;
import com.brinonex.drivercustomer.activity.SpringboardActivity;
import com.brinonex.manager.SettingManager;

public class BaseFragment extends Fragment {
	private Activity baseActivity;
	/**
	 * Subclasses set this before onResume; while it is null no statistics are sent, and it must
	 * not change between resume and pause so start and end use the same page name.
	 */
	public String fragmentTitle; 

	public void showLogoutAlertDialog() {
		// Kept in a field so the dialog listener can still reach the activity when a button is
		// pressed later.
		baseActivity = getActivity();
		AlertDialog.Builder dialog = new AlertDialog.Builder(baseActivity);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(R.string.logoutConfirm);
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
	
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
		    // One listener serves both buttons and branches on which one was pressed.
		    if(which == DialogInterface.BUTTON_POSITIVE) {
				// The cleared phone number is persisted before the activity finishes, so the
				// logout survives a restart.
				SettingManager.getInstance().phoneNumber = null;
				SettingManager.getInstance().saveSetting();
	    	    Intent intent = new Intent();
	    	    intent.setClass(baseActivity, SpringboardActivity.class);
	    	    startActivity(intent);
				baseActivity.finish();
		    } else {
				dialog.dismiss();
		    }
		    }
		};
		dialog.setPositiveButton(baseActivity.getString(R.string.ok), OkClick);
		dialog.setNegativeButton(baseActivity.getString(R.string.cancel), OkClick);
		dialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (fragmentTitle != null)
			StatService.onPageStart(getActivity(), fragmentTitle);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (fragmentTitle != null)
			StatService.onPageEnd(getActivity(), fragmentTitle);
	}
}
