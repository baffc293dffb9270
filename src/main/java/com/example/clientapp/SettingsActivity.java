package com.example.clientapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.example.clientapp.dgh.DGHService;
import com.example.clientapp.dgh.DGHSettingsActivity;
import com.example.clientapp.dgh.DGHSleepMeasurementService;
import com.example.clientapp.preferences.AggregatorEntryPointPreferenceFragment;
import com.example.clientapp.preferences.CacheUpdateRatePreferenceFragment;
import com.example.clientapp.preferences.ReminderPreferencesFragment;
import com.example.clientapp.preferences.ReservedLabelFragment;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;
import com.evrizo.devices.EnvironmentSensorListener;
import com.evrizo.devices.IMUService;

/**
 * Switches for the recording and labeling options, each stored as "TRUE" or "FALSE" under its key
 * in the Settings table. Buttons here open the related preference dialogs.
 */
public class SettingsActivity extends Activity {
	
	public static String DATA_LABELING_MODE_SETTING = "DATA_LABELING"; // Label stored in the Settings table to manage the data labeling mode (on/off).
	public static String MUTUALLY_EXCLUSIVE_LABELS = "MUT_EXCL_LABELS"; // Label stored in the Settings table to manage mutually exclusive labels (on/off).
	public static String AUTO_SUSPEND = "AUTO_SUSPEND"; // Label stored in the Settings table to manage the automatic suspension (on/off).
	public static String RECORD_LIGHT_PRESSURE = "RECORD_LIGHT_PRESSURE"; // Label stored in the Settings table to manage light pressure recording (on/off).
	public static String RECORD_IMU = "RECORD_IMU"; // Label stored in the Settings table to manage IMU recording (on/off).
	
	/**
	 * Setting keys for the reserved labels. Only the first one has a handler in this class.
	 */
	public static String RESERVED_LABEL_1 = "RESERVED_LABEL_1";
	public static String RESERVED_LABEL_2 = "RESERVED_LABEL_2";
	public static String RESERVED_LABEL_3 = "RESERVED_LABEL_3";
	public static String RESERVED_LABEL_4 = "RESERVED_LABEL_4";
	public static String RESERVED_LABEL_5 = "RESERVED_LABEL_5";
	public static String RESERVED_LABEL_6 = "RESERVED_LABEL_6";
	public static String RESERVED_LABEL_7 = "RESERVED_LABEL_7";
	public static String RESERVED_LABEL_8 = "RESERVED_LABEL_8";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
    	setContentView(R.layout.settings_layout);
    	
    	// labeling mode switch handling.
    	
    	final Switch dataLabeling = (Switch)findViewById(R.id.btSettingLabelingMode);
    	
    	Settings st = new Settings(getApplicationContext());
    	
    	// A missing entry is created with its default at first display, so the key always exists
    	// once this screen has been opened.
    	SettingsDBEntry sdbe = st.getSettingFromKey(DATA_LABELING_MODE_SETTING);
    	
    	if (sdbe == null) {
    		st.newSetting(DATA_LABELING_MODE_SETTING, "TRUE", ""); // labeling mode is ON by default
    		dataLabeling.setChecked(true);    		
    	} else
    		if ("FALSE".equals(sdbe.value1) == false)
    			dataLabeling.setChecked(true);
    		else
    			dataLabeling.setChecked(false);
    	
    	// setting to setOnClickListener for the switch
    	
    	dataLabeling.setOnClickListener(new View.OnClickListener() {
    	
    		// Writes the switch state on each click rather than once when the screen closes.
    		public void onClick(View v) {
    			
    			Settings st = new Settings(getApplicationContext());
    				
    			if (dataLabeling.isChecked()) {    				
    				st.newSetting(DATA_LABELING_MODE_SETTING, "TRUE", "");
    			} else
    				st.newSetting(DATA_LABELING_MODE_SETTING, "FALSE", "");
    		}	
        });
    	
    	// mutually exclusive labels switch handling.
    	
    	final Switch mutuallyExclusive = (Switch)findViewById(R.id.btMutExclLabelingMode);
    	
    	sdbe = st.getSettingFromKey(MUTUALLY_EXCLUSIVE_LABELS);
    	
    	if (sdbe == null) {
    		st.newSetting(MUTUALLY_EXCLUSIVE_LABELS, "TRUE", ""); // mutually exclusive labels are ON by default
    		mutuallyExclusive.setChecked(true);    		
    	} else
    		if ("FALSE".equals(sdbe.value1) == false)
    			mutuallyExclusive.setChecked(true);
    		else
    			mutuallyExclusive.setChecked(false);
    	
    	// setting to setOnClickListener for the switch
    	
    	mutuallyExclusive.setOnClickListener(new View.OnClickListener() {
    	
    		public void onClick(View v) {
    			
    			Settings st = new Settings(getApplicationContext());
    			
    			if (mutuallyExclusive.isChecked()) {    				
    				st.newSetting(MUTUALLY_EXCLUSIVE_LABELS, "TRUE", "");
    			} else
    				st.newSetting(MUTUALLY_EXCLUSIVE_LABELS, "FALSE", "");
    		}	
        });
    	
    	// light and pressure recording mode switch handling.
    	
    	final Switch recordLight = (Switch)findViewById(R.id.btRecordLightPressure);
    	
    	sdbe = st.getSettingFromKey(RECORD_LIGHT_PRESSURE);
    	
    	if (sdbe == null) {
    		st.newSetting(RECORD_LIGHT_PRESSURE, "TRUE", ""); // light and pressure recording is ON by default
    		recordLight.setChecked(true);    		
    	} else
    		if ("FALSE".equals(sdbe.value1) == false)
    			recordLight.setChecked(true);
    		else
    			recordLight.setChecked(false);
    	
    	// setting to setOnClickListener for the switch
    	
    	recordLight.setOnClickListener(new View.OnClickListener() {
    	
    		public void onClick(View v) {
    			
    			Settings st = new Settings(getApplicationContext());
    			
    			if (recordLight.isChecked()) {
    				
    				st.newSetting(RECORD_LIGHT_PRESSURE, "TRUE", "");
    			} else {
    				
    				// Switching off also stops the service if it is running. Switching on only
    				// stores the setting and does not start the service.
    				st.newSetting(RECORD_LIGHT_PRESSURE, "FALSE", "");
    				
    				if (isMyServiceRunning(EnvironmentSensorListener.class) == true) {
    					
    					Intent serv = new Intent(getApplicationContext(), EnvironmentSensorListener.class);
    					getApplicationContext().stopService(serv); // stopping the light and pressure recording background service.
    				}
    			}
    		}	
        });
    	
    	// IMU (Accelerometer and gyroscope) recording mode switch handling.
    	
    	final Switch recordACC = (Switch)findViewById(R.id.btRecordIMU);
    	
    	sdbe = st.getSettingFromKey(RECORD_IMU);
    	
    	if (sdbe == null) {    		
    		st.newSetting(RECORD_IMU, "TRUE", ""); // IMU recording is ON by default
    		recordACC.setChecked(true);    		
    	} else
    		if ("FALSE".equals(sdbe.value1) == false)
    			recordACC.setChecked(true);
    		else
    			recordACC.setChecked(false);
    	
    	// Setting to setOnClickListener for the switch.
    	
    	recordACC.setOnClickListener(new View.OnClickListener() {
    	
    		public void onClick(View v) {
    			
    			Settings st = new Settings(getApplicationContext());
    			
    			if (recordACC.isChecked()) {
    				
    				st.newSetting(RECORD_IMU, "TRUE", "");
    			} else {
    				
    				// Same pattern as light and pressure: turning this off stops IMUService if it
    				// is running, and turning it on starts nothing.
    				st.newSetting(RECORD_IMU, "FALSE", "");
    				
    				if (isMyServiceRunning(IMUService.class) == true) {
    					
    					Intent serv = new Intent(getApplicationContext(), IMUService.class);
    					getApplicationContext().stopService(serv); // stopping the IMU recording background service.
    				}
    			}
    		}	
        });
    	
    	// Implementation of auto-suspend feature handling: when true the data labeling is automatically stopped when pausing the
    	// activity (or turning off the screen).
    	
    	final Switch autoSuspend = (Switch)findViewById(R.id.btAutoSuspend);
    	
    	sdbe = st.getSettingFromKey(AUTO_SUSPEND);
    	
    	if (sdbe == null) {
    		// This is the only switch here that defaults to off.
    		st.newSetting(AUTO_SUSPEND, "FALSE", ""); // auto-suspend is OFF by default
    		autoSuspend.setChecked(false);    		
    	} else
    		if ("FALSE".equals(sdbe.value1) == false)
    			autoSuspend.setChecked(true);
    		else
    			autoSuspend.setChecked(false);
    	
    	// setting to setOnClickListener for the switch
    	
    	autoSuspend.setOnClickListener(new View.OnClickListener() {
    	
    		public void onClick(View v) {
    			
    			Settings st = new Settings(getApplicationContext());
    			
    			if (autoSuspend.isChecked()) {
    				
    				st.newSetting(AUTO_SUSPEND, "TRUE", "");
    			} else
    				st.newSetting(AUTO_SUSPEND, "FALSE", "");
    		}	
        });
    }
   
    /**
     * Checks whether a background service is running, used before stopping a recording service.
     * In: serviceClass: class of the background service.
     * Returns true if the service is running, false otherwise.
     */
    protected boolean isMyServiceRunning(Class<?> serviceClass) {
    	
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        
        // Integer.MAX_VALUE asks for every running service. A service matches when its class name
        // equals the fully qualified name of the class passed in.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
        	
            if (serviceClass.getName().equals(service.service.getClassName())) {
            	
                return true;
            }
        }
        
        return false;
    }

    /**
     * Click action handler for the 'Back' button.
     */
    public void back(View view) {
    	
    	// finish does not return from this method, so the start below still runs. The new screen
    	// replaces this one.
    	finish(); //kill the current activity
    	
		Intent in = new Intent(this, MainActivity.class); 
		
		startActivity(in);
    }
    
    public void dghsettings(View view) {
    	
    	finish(); //kill the current activity
    	
		Intent in = new Intent(this, DGHSettingsActivity.class); // activity to configure the DGH driven data collection.
		
		startActivity(in);
    }
    
    /**
     * Handler for the settings reminder button, which activates the options (fragments) for a customized reminder notification.
     */
    public void reminderOptions (View view) {
    	
    	ReminderPreferencesFragment rmPref = new ReminderPreferencesFragment();
    	
    	rmPref.show(getFragmentManager(), "ReminderPreferencesFragment");
    }
    
    /**
     * Handler for the Aggregator entry point selection dialog.
     */
    public void aggregatorEntryPoint (View view) {
    	
    	AggregatorEntryPointPreferenceFragment agPref = new AggregatorEntryPointPreferenceFragment();
    	
    	agPref.show(getFragmentManager(), "AGEntryPointFragment");
    }

    /**
     * Click handler for the Cache Update Rate Preference Fragment shown when the user clicks on the corresponding button.
     */
    public void cacheUpdateRate (View view) {
    	
    	CacheUpdateRatePreferenceFragment cuPref = new CacheUpdateRatePreferenceFragment();
    	
    	cuPref.show(getFragmentManager(), "CacheUpdateRateFragment");
    }
    
    /**
     * Click handler to force an immediate execution of the DGH background service.
     */
    public void updateCacheNow (View view) {
    	
    	// change the recurring alarm to activate again the background service.
    	
    	DGHService.stopInvocationAlarm(getApplicationContext());
    	DGHService.startInvocationAlarm(getApplicationContext());
    	
        // stop and restart the sleep measurement data collection service.
    	
    	DGHSleepMeasurementService.stopSleepMeasurementInvocationAlarm(getApplicationContext());
    	DGHSleepMeasurementService.startSleepMeasurementInvocationAlarm(getApplicationContext());
    }
    
    /**
     * Click handler to display the first reserved label settings.
     */
    public void reservedLabel1 (View view) {
    	
    	ReservedLabelFragment rlPref = new ReservedLabelFragment();
    	
    	rlPref.show(getFragmentManager(), "ReservedLabelFragment");
    }
}
