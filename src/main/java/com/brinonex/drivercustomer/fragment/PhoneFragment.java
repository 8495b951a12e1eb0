/*
 * Lets the user type a phone number and submit it. Submitting hides the keyboard and requires
 * exactly 11 characters, otherwise it shows an error toast. A valid number shows the loading
 * overlay and is passed to SettingManager.submitPhoneNumber without being stored in the settings.
 */
package com.brinonex.drivercustomer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brinonex.drivercustomer.R;
import com.brinonex.manager.SettingManager;
import com.brinonex.tool.LoadingView;

public class PhoneFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener{
	private View view;
    private EditText edPhoneNumber;
    private LinearLayout submitLayout;
    private Button btnSubmit;
    EditText focused;
	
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
		view = inflater.inflate(R.layout.phone_fragment, container, false);
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
        });
		
		btnSubmit = (Button)view.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		
		edPhoneNumber = (EditText) view.findViewById(R.id.edPhoneNumber);
		// This replaces the empty listener set above; onClick ignores the root because it is not
		// btnSubmit, and the clickable root still consumes taps.
		view.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnSubmit) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edPhoneNumber.getWindowToken(), 0);
			// Only the length is validated; the content of an 11-character entry is not checked.
			if (edPhoneNumber.getText().toString().length() != 11) {
				Toast.makeText(getActivity(), R.string.phone_err, Toast.LENGTH_LONG).show();
			} else {
				LoadingView.showLoading(getActivity());
				SettingManager.getInstance().submitPhoneNumber(edPhoneNumber.getText().toString());
			}
		} 
    }
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus) {
			// This view has received focus
			focused = (EditText)v;
		} else {
			// This view has lost focus
			focused = null;
		}	
	}
}
