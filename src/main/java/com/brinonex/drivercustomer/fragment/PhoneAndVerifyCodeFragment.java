/*
 * Collects a phone number, requests a verification code for it, and then submits the code the user
 * types. Clicking get-code checks that the number is 11 characters long, stores it in
 * SettingManager and submits it. Clicking login cancels both timers, restores the get-code button
 * and submits the code. The "WaitingForVerifyCode" and "EnteringPhoneNumber" broadcasts switch the
 * buttons between the waiting state and the entry state, and they are received only between
 * onResume and onPause. The waiting state runs two main-thread timers: a 60-second reset back to
 * phone entry, and a one-second countdown that drives verifyCounter and the waiting button's
 * label.
 */
package com.brinonex.drivercustomer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

public class PhoneAndVerifyCodeFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener{
	private View view;
    private EditText edPhoneNumber, edVertificationCode;
    private LinearLayout submitLayout;
    private Button btnGetVerifyCode;
    private Button btnWaitingVerifyCode;
    private Button btnLogin;
    /**
     * Pending 60-second reset to the phone-entry state. It is kept so that login or a later
     * waiting call can cancel it with removeCallbacks; both fields stay null until the first
     * waiting state.
     */
    Handler verifyHandler;
    Runnable verifyRunnable;
    /**
     * One-second countdown timer and the seconds it has left; verifyCounter is 0 whenever no
     * countdown is running.
     */
    Handler verifyCounterHandler = null;
    Runnable verifyCounterRunnable = null;
    int verifyCounter = 0;
    
    /**
     * Created anew in each onResume and unregistered in onPause; both stay null before the first
     * resume.
     */
    private BroadcastReceiver mMessageReceiverForWaitingForVerifyCode = null;
    private BroadcastReceiver mMessageReceiverForEnteringPhoneNumber = null;
	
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
		view = inflater.inflate(R.layout.phone_and_verify_code_fragment, container, false);
		
		fragmentTitle = getResources().getString(R.string.login);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
        });
		btnGetVerifyCode = (Button)view.findViewById(R.id.btnGetVerifyCode);
		btnGetVerifyCode.setOnClickListener(this);
		btnWaitingVerifyCode = (Button)view.findViewById(R.id.btnWaitingVerifyCode);
		btnLogin = (Button)view.findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		edPhoneNumber = (EditText) view.findViewById(R.id.edPhoneNumber);
		edVertificationCode = (EditText) view.findViewById(R.id.edVertificationCode);
		
		// Root clicks now go to onClick, which matches neither button and does nothing, but the
		// clickable root still consumes the taps.
		view.setOnClickListener(this);
    	
		Button btnCall = (Button) view.findViewById(R.id.hotLineCallBtn);
		btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // ACTION_CALL places the call directly and needs the CALL_PHONE permission;
				 // without it, startActivity throws a SecurityException.
				 String url = "tel:" +getResources().getString(R.string.hotLinePhoneNo);
			        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
			        startActivity(intent);
			}
        });
		
		edVertificationCode.addTextChangedListener(
				new TextWatcher() {
					@Override
					public void afterTextChanged(Editable arg0) {
						
					}

					@Override
					public void beforeTextChanged (CharSequence s, int start, int count, int after) {}
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
						// The login button follows whether the code field has any text, so
						// clearing the field hides it again.
						if (s.length() > 0) {
							btnLogin.setVisibility(View.VISIBLE);
						} else {
							btnLogin.setVisibility(View.INVISIBLE);
						}
					}
				}
			);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == btnGetVerifyCode) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edPhoneNumber.getWindowToken(), 0);
			// Only the length is checked, so any 11-character text passes; anything else shows a
			// toast and submits nothing.
			if (edPhoneNumber.getText().toString().length() != 11) {
				Toast.makeText(getActivity(), R.string.phone_err, Toast.LENGTH_LONG).show();
			} else {
				LoadingView.showLoading(getActivity());
				
				// The number is stored and persisted in SettingManager before it is submitted.
				SettingManager.getInstance().phoneNumber = edPhoneNumber.getText().toString();
				SettingManager.getInstance().saveSetting();
				
				SettingManager.getInstance().submitPhoneNumber(edPhoneNumber.getText().toString());
			}
		} else if (v == btnLogin) {
			// Both timers are cancelled so that neither the reset nor a countdown tick changes the
			// buttons after the code is sent.
			if (verifyCounterHandler != null) {
				verifyCounterHandler.removeCallbacks(verifyCounterRunnable);
			}
			if (verifyHandler != null) {
				verifyHandler.removeCallbacks(verifyRunnable);
			}
			
			verifyCounter = 0;
			
			// The label goes back to the get-code text and the buttons return to the entry state;
			// the login button's visibility is left as it is.
			btnWaitingVerifyCode.setText(getResources().getString(R.string.gettingVerifyCode));
			btnWaitingVerifyCode.setVisibility(View.INVISIBLE);
			btnGetVerifyCode.setVisibility(View.VISIBLE);
			
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edVertificationCode.getWindowToken(), 0);
			// The code is sent exactly as typed; its only guard is that the login button shows
			// only while the field is non-empty.
			String vertifyCode = edVertificationCode.getText().toString();
			LoadingView.showLoading(getActivity());
			SettingManager.getInstance().submitVerifyCode(vertifyCode);
			
		}
    }
	@Override
	public void onResume() {
		super.onResume();
		
		 // New receivers are created on every resume. onPause unregisters them.
		 mMessageReceiverForWaitingForVerifyCode = new BroadcastReceiver() {
	        	@Override
				public void onReceive(Context context, Intent intent) {
					// compareTo returning 0 means an exact match of the action string.
					if(intent.getAction().compareTo("WaitingForVerifyCode") == 0) {
						waitingForVerifyCode();
					}
				}
	        };	
	        
	        mMessageReceiverForEnteringPhoneNumber = new BroadcastReceiver() {
	        	@Override
				public void onReceive(Context context, Intent intent) {
					if(intent.getAction().compareTo("EnteringPhoneNumber") == 0) {
						enteringPhoneNumber();
					}
				}
	        };	
	        
	    	IntentFilter mFilterForWaitingForVerifyCode = new IntentFilter("WaitingForVerifyCode");
	    	// Both receivers are registered on the host activity, so onPause must unregister them
	    	// from that same activity.
	    	getActivity().registerReceiver(mMessageReceiverForWaitingForVerifyCode, mFilterForWaitingForVerifyCode);
	    	IntentFilter mFilterForEnteringPhoneNumber = new IntentFilter("EnteringPhoneNumber");
	    	getActivity().registerReceiver(mMessageReceiverForEnteringPhoneNumber, mFilterForEnteringPhoneNumber);
	}
	
	@Override
	public void onPause(){
		
		super.onPause();
		
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. That exception is ignored so onPause always completes.
		try {
			getActivity().unregisterReceiver(mMessageReceiverForWaitingForVerifyCode);
		} catch (IllegalArgumentException ex) {
			
		}
		
		try {
			getActivity().unregisterReceiver(mMessageReceiverForEnteringPhoneNumber);
		} catch (IllegalArgumentException ex) {
			
		}
	}
	
	/**
	 * Holds the EditText that currently has focus, or null. The cast assumes this listener is only
	 * attached to EditText views; any other view throws a ClassCastException.
	 */
	EditText focused;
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
	
	/**
	 * Enters the waiting state and hides get-code. If a code is already typed, login shows instead
	 * of the waiting button. It then restarts the 60-second reset and the countdown.
	 */
	public void waitingForVerifyCode()
	{
		btnGetVerifyCode.setVisibility(View.INVISIBLE);
		if (edVertificationCode.getText().length() > 0) {
			btnWaitingVerifyCode.setVisibility(View.INVISIBLE);
			btnLogin.setVisibility(View.VISIBLE);
		} else {
			btnWaitingVerifyCode.setVisibility(View.VISIBLE);
			btnLogin.setVisibility(View.INVISIBLE);
		}
		
		// A reset still pending from an earlier code request would end this countdown early
		if (verifyHandler != null) {
			verifyHandler.removeCallbacks(verifyRunnable);
		}
		// new Handler() binds to the calling thread's looper; receivers registered without a
		// handler run onReceive on the main thread.
		verifyHandler = new Handler();
		verifyRunnable = new Runnable() {
			@Override 
			public void run() {
				enteringPhoneNumber();
			}
		};
		
		// After 60000 ms, enteringPhoneNumber restores the entry buttons whatever the countdown
		// label shows.
		int miniSecondToReset = 60 * 1000;
		verifyHandler.postDelayed(verifyRunnable, miniSecondToReset);
		
		Toast.makeText(getActivity(), getResources().getString(R.string.getVerifyCodeAgain), Toast.LENGTH_LONG).show();
		
		// Starting at 60 matches the 60-second reset, so the label reaches the get-code text at
		// about the time the reset fires.
		verifyCounter = 60;
		if (verifyCounterHandler != null) {
			verifyCounterHandler.removeCallbacks(verifyCounterRunnable);
		}
		verifyCounterHandler = new Handler();
		verifyCounterRunnable = new Runnable() {
			@Override 
				public void run() {
					// getResources throws IllegalStateException once the fragment is detached;
					// catching it ends the countdown quietly, because no repost happens.
					try {
						verifyCounter--;
						
						// Clamped so the label never shows a negative number; at zero the label
						// goes back to the get-code text.
						if (verifyCounter <= 0) {
							verifyCounter = 0;
							
							btnWaitingVerifyCode.setText(getResources().getString(R.string.gettingVerifyCode));
						} else {
							btnWaitingVerifyCode.setText(String.valueOf(verifyCounter) + " " + getResources().getString(R.string.second));
						}
						// The runnable reposts itself each second while the counter is positive.
						// Starting at 60, the first tick after 1 s shows 59 and the tick at 60 s
						// puts the get-code text back, which ends it.
						if (verifyCounter > 0) {
							verifyCounterHandler.postDelayed(verifyCounterRunnable, 1000);
						}
					} catch (IllegalStateException ex) {
						
					}
				}
		};
		// The first tick comes one second later, so the label keeps its previous text for that
		// first second.
		verifyCounterHandler.postDelayed(verifyCounterRunnable, 1000);
	}
	
	/**
	 * Restores the entry state. It does not cancel the timers or reset the label; a running
	 * countdown keeps updating the hidden waiting button.
	 */
	public void enteringPhoneNumber()
	{
		btnLogin.setVisibility(View.INVISIBLE);
		btnGetVerifyCode.setVisibility(View.VISIBLE);
		btnWaitingVerifyCode.setVisibility(View.INVISIBLE);
	}
}
