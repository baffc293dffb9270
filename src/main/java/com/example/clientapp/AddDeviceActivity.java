package com.example.clientapp;

import android.app.Activity;
import android.os.Bundle;

/**
 * Links a Withings account: OAuth 1.0a in the WebView www.
 */
public class AddDeviceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_layout);
		// TODO(issue 12)
	}
}
