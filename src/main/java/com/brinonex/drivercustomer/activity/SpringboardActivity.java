package com.brinonex.drivercustomer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Where logout goes: it starts LandingActivity afresh, which asks for a phone number again.
 */
public class SpringboardActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, LandingActivity.class));
		finish();
	}
}
