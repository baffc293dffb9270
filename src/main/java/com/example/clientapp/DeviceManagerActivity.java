/*
 * Shows whether a device is linked and lets the user link one. onCreate asks DeviceManager for a
 * text description and treats any non-empty text as a linked device, which sets bDevPresent and
 * the label. addDevice uses that flag: with no device it asks whether to import past data, then
 * writes the import flag and four last-measure timestamps through Settings. It then closes this
 * screen and opens AddDeviceActivity; with a device already present it only shows a toast. back
 * returns to MainActivity.
 */
package com.example.clientapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.devices.DeviceManager;

public class DeviceManagerActivity extends Activity {
	/**
	 * Set only in onCreate and read by addDevice to choose between the import dialog and the
	 * "already added" toast.
	 */
	boolean bDevPresent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.device_manager);
		
		final TextView device = (TextView)findViewById(R.id.tvDevice1);

		bDevPresent = false;
		String devices = DeviceManager.getInstance(getApplicationContext()).toText();
		// A null description returns early, so the flag stays false and the label keeps its layout
		// text; an empty string has the same result through the else-if.
		if (devices == null) {
			return;
		}
		else if (!devices.equals("")) {
			bDevPresent = true;
			device.setText("Withings Device Linked");
		}
		
	}
    
	
	public void addDevice(View view) {
		if (!bDevPresent) {
			// if it's the first time that we add the device, ask if we should import past data
			final Settings s = new Settings(this);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(R.string.import_past_data);
			alertDialogBuilder.setMessage(R.string.do_you_want_to_import_past_data).setCancelable(true)
			.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					s.newSetting("IMPORT_PAST_DATA","true","");
					// Yes stores "0" as every last-measure timestamp. No stores the current time
					// in seconds instead.
					s.newSetting("devices.WITHINGS.BODY_LAST_MEASURE_TIMESTAMP","0","");
					s.newSetting("devices.WITHINGS.ACTIVITY_LAST_MEASURE_TIMESTAMP","0","");
					s.newSetting("devices.WITHINGS.SLEEP_LAST_MEASURE_TIMESTAMP","0","");
					s.newSetting("devices.WITHINGS.SLEEP_SUMMARY_LAST_MEASURE_TIMESTAMP","0","");
					// Finishing before starting the next activity takes this screen off the back
					// stack, so leaving AddDeviceActivity does not come back here.
					finish();
					// request the device and import past data
					Intent in = new Intent(DeviceManagerActivity.this, AddDeviceActivity.class);
					startActivity(in);
				}
			})
			.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					s.newSetting("IMPORT_PAST_DATA","false","");
					// Integer division drops the milliseconds, for example 1700000000123 ms
					// becomes "1700000000" seconds.
					String now = String.valueOf(System.currentTimeMillis() / 1000);
					s.newSetting("devices.WITHINGS.BODY_LAST_MEASURE_TIMESTAMP",now,"");
					s.newSetting("devices.WITHINGS.ACTIVITY_LAST_MEASURE_TIMESTAMP",now,"");
					s.newSetting("devices.WITHINGS.SLEEP_LAST_MEASURE_TIMESTAMP",now,"");
					s.newSetting("devices.WITHINGS.SLEEP_SUMMARY_LAST_MEASURE_TIMESTAMP",now,"");
					finish();
					// request the device and do not import past data
					Intent in = new Intent(DeviceManagerActivity.this, AddDeviceActivity.class);
					startActivity(in);
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			// Runs after show(), when the dialog's views have been built and can be restyled.
			StyleUtils.progressDialogRestyling(getApplicationContext(), alertDialog);
		}
		else {
			// if an already present device is detected, an error message is reported
			Toast.makeText(this, "Withings device already added", Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Closes this screen and opens MainActivity explicitly instead of relying on the back stack.
	 */
	public void back(View view) {
		finish();
		Intent in = new Intent(this, MainActivity.class);
		startActivity(in);
	}
	
}
