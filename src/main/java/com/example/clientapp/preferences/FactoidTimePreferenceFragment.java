/*
 * Lets the user pick a daily time in 24-hour form for the factoid presentation, stored in Settings
 * under "FACTOID_PRESENTATION_TIME" with the hour in value1 and the minute in value2. The picker
 * starts at the stored time, or at 19:00 when nothing is stored. Each time change saves the new
 * hour and minute and then asks DGHFactoidAlarmReceiver to update the alarm, so the change takes
 * effect without waiting for OK.
 */
package com.example.clientapp.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.example.clientapp.R;
import com.example.clientapp.dgh.DGHFactoidAlarmReceiver;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;

public class FactoidTimePreferenceFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.factoid_pref_layout, null);
        
        builder.setView(rootView)
        	   .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                   @Override
				public void onClick(DialogInterface dialog, int id) {
                   }
               });
        
        Settings st = new Settings(inflater.getContext());
        
        TimePicker np = (TimePicker)rootView.findViewById(R.id.tpFactoidTime);
		np.setIs24HourView(true);
        
		SettingsDBEntry sr = st.getSettingFromKey("FACTOID_PRESENTATION_TIME");
		if (sr!=null)
		{
			// Integer.parseInt throws NumberFormatException on text that is not a number.
			// saveCacheUpdateRate writes these values with String.valueOf.
			int hour = Integer.parseInt(sr.value1);
			int min = Integer.parseInt(sr.value2);
			np.setCurrentHour(hour);
			np.setCurrentMinute(min);
		}
		else
		{
			// The 19:00 default is only displayed; it is not saved until the user changes the
			// time.
			np.setCurrentHour(19);
			np.setCurrentMinute(0);
		}
		
		// Attached after the initial hour and minute are set, so that showing the stored time does
		// not save it or update the alarm.
		np.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		        saveCacheUpdateRate(hourOfDay, minute);
			}
		});      
        
		return builder.create();
	}
	
	/**
	 * The setting is written before the alarm update is requested; picking 7:05 stores "7" and
	 * "5", with no zero padding.
	 */
	protected void saveCacheUpdateRate(int hour, int min)
	{
        Settings st1 = new Settings(getActivity());
		st1.newSetting("FACTOID_PRESENTATION_TIME", String.valueOf(hour), String.valueOf(min));
		DGHFactoidAlarmReceiver.updateFactoidAlarm(getActivity());
	}
}
