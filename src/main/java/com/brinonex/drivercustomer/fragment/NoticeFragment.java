/*
 * Shows a text notice: the view starts with whatever visibility its layout gives it, and show sets
 * the message and makes the view visible.
 */
package com.brinonex.drivercustomer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinonex.drivercustomer.R;

/**
 * Notice placed in LandingActivity's layout. It stays hidden until show() is given a message.
 */
public class NoticeFragment extends Fragment {

	private TextView txtNotice;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.notice_fragment, container, false);
		txtNotice = (TextView) view.findViewById(R.id.txtNotice);
		return view;
	}

	/**
	 * Only valid after onCreateView; before that, txtNotice and getView() are null.
	 */
	public void show(String msg) {
		txtNotice.setText(msg);
		getView().setVisibility(View.VISIBLE);
	}
}
