package com.brinonex.drivercustomer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.brinonex.drivercustomer.R;
import com.brinonex.manager.SettingManager;

/**
 * First-run terms of service. Agreeing saves the status, so LandingActivity stops opening this
 * screen.
 */
public class TermsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_activity);
		findViewById(R.id.btnAgree).setOnClickListener(this);
	}

	public void onClick(View v) {
		SettingManager.getInstance().saveTermsAgreementStatus(SettingManager.TERMS_AGREEMENT_STATUS_AGREED);
		finish();
	}
}
