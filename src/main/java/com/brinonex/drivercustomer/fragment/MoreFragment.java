/*
 * Builds the More tab and sends each of its six buttons, by view id, to a MainActivity method.
 * Logout instead goes through showLogoutAlertDialog, which BaseFragment provides.
 */
package com.brinonex.drivercustomer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinonex.drivercustomer.R;
import com.brinonex.drivercustomer.activity.MainActivity;

/**
 * The More tab: FAQ, about us, version, sharing, coupons and logout.
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more_fragment, container, false);
		// fragmentTitle is inherited from BaseFragment and read there.
		fragmentTitle = getResources().getString(R.string.more);
		// An empty click listener makes the view clickable, so taps are consumed here instead of
		// reaching views beneath the fragment.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		view.findViewById(R.id.btnFAQ).setOnClickListener(this);
		view.findViewById(R.id.btnAboutUs).setOnClickListener(this);
		view.findViewById(R.id.btnVersion).setOnClickListener(this);
		view.findViewById(R.id.btnShare).setOnClickListener(this);
		view.findViewById(R.id.btnCoupon).setOnClickListener(this);
		view.findViewById(R.id.btnLogout).setOnClickListener(this);
		return view;
	}

	public void onClick(View v) {
		// Assumes the host is MainActivity; any other host fails with a ClassCastException.
		MainActivity activity = (MainActivity) getActivity();
		// Clicks from ids not listed here do nothing.
		switch (v.getId()) {
		case R.id.btnFAQ:
			activity.changeToFAQ();
			break;
		case R.id.btnAboutUs:
			activity.changeToAboutUs();
			break;
		case R.id.btnVersion:
			activity.changeToVersionChecking();
			break;
		case R.id.btnShare:
			activity.showSharingPopup(false);
			break;
		case R.id.btnCoupon:
			activity.changeToCouponList();
			break;
		case R.id.btnLogout:
			showLogoutAlertDialog();
			break;
		}
	}
}
