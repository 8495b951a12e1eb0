/*
 * Lets the user type a verification code and submit it to SettingManager, and reveals a hot-line
 * call button after a two-minute wait. onCreateView binds the views and posts the delayed reveal
 * on a Handler. onStop cancels that post and onStart posts it anew, so the wait restarts each time
 * the fragment starts. The fragment itself is the click listener for the submit button and, in the
 * end, for the root view.
 */
package com.brinonex.drivercustomer.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.brinonex.drivercustomer.R;
import com.brinonex.manager.SettingManager;
import com.brinonex.tool.LoadingView;

public class VerifyCodeFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
    // GUI Variables
    private View view;
    private Button btnSubmit;
    private EditText edVertificationCode;
    private Button hotLineCallBtn;

    /**
     * Holds the EditText that currently has focus, as set by onFocusChange; it is null once focus
     * leaves.
     */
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
        view = inflater.inflate(R.layout.verify_code_fragment, container, false);
        
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //swallow clicks on the background
            }
        });
        
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        
        edVertificationCode = (EditText)view.findViewById(R.id.edVertificationCode);
        
        hotLineCallBtn = (Button)view.findViewById(R.id.hotLineCallBtn);
        hotLineCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials straight away without showing the dialer first, which Android
                // allows only when the app holds the CALL_PHONE permission.
                String url = "tel:" + getResources().getString(R.string.hotLinePhoneNo);
                Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                startActivity(i);
            }
        });
        hotLineCallBtn.setVisibility(View.GONE);
        // The Handler is created on the thread running onCreateView, the main thread, so the
        // runnable may change the button's visibility.
        hotLineButtonHandler = new Handler();
        hotLineButtonRunnable = new Runnable() {
            @Override
            public void run() {
                VerifyCodeFragment.this.hotLineCallBtn.setVisibility(View.VISIBLE);
            }
        };
        // show the hot line button after two minutes
        hotLineButtonHandler.postDelayed(hotLineButtonRunnable, 120000);
        
        // Replaces the empty background listener set above; onClick ignores any view other than
        // the submit button, so background taps still do nothing.
        view.setOnClickListener(this);
        
        return view;
    }
    
    /**
     * Both are assigned in onCreateView, which runs before onStart and onStop, so those methods
     * find them non-null.
     */
    Handler hotLineButtonHandler = null;
    Runnable hotLineButtonRunnable = null;
    @Override
    public void onStart(){
        super.onStart();
        // A restart keeps the view but not the reveal that onStop cancelled, so it is posted again.
        hotLineButtonHandler.removeCallbacks(hotLineButtonRunnable);
        // Example: the post made in onCreateView is removed here and posted again, so the button
        // appears 120000 ms (two minutes) after onStart, not after view creation.
        hotLineButtonHandler.postDelayed(hotLineButtonRunnable, 120000);
    }

    @Override
    public void onStop(){
        super.onStop();
        // Cancels a pending reveal so the runnable does not run after stop; onStart posts it again.
        hotLineButtonHandler.removeCallbacks(hotLineButtonRunnable);
    }
    
    @Override
    public void onClick(View v) {
        if (v == btnSubmit) {
            //close the soft keyboard
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);        
            // Hides the keyboard using the code field's window token before the text is read.
            imm.hideSoftInputFromWindow(edVertificationCode.getWindowToken(),0);

            //check submitted verification code
            String vertifyCode = edVertificationCode.getText().toString();
            // The loading view is shown before submitting and is not hidden anywhere in this
            // class; an empty field is submitted as an empty string.
            LoadingView.showLoading(getActivity());
            SettingManager.getInstance().submitVerifyCode(vertifyCode);
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // The cast assumes only EditText views are registered with this listener; any other
            // view type would throw ClassCastException.
            this.focused = (EditText) v;
        } else {
            this.focused = null;
        }
        
    }
    
}
