/*
 * Shows the terms layout inside MainActivity under the terms title; its back button asks
 * MainActivity to go back.
 */
package com.brinonex.drivercustomer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brinonex.drivercustomer.R;
import com.brinonex.drivercustomer.activity.MainActivity;

/**
 * The terms of service inside MainActivity, with a back button.
 */
public class TermsFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.terms_fragment, container, false);
		fragmentTitle = getResources().getString(R.string.terms);
		// The empty listener makes the view clickable, so taps stop here and don't reach views
		// underneath.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		Button btnBack = (Button) view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		return view;
	}

	/**
	 * The cast requires MainActivity as the host.
	 */
	public void onClick(View v) {
		((MainActivity) getActivity()).back();
	}
}
