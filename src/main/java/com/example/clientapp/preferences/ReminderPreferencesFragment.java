/*
 * Builds a dialog with a number picker from 0 to 1440 minutes, preset from the stored
 * REMINDER_EXPIRES entry. Every picker change is written to Settings through saveReminderExpiry,
 * so the last value picked persists however the dialog closes.
 */
package com.example.clientapp.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.example.clientapp.R;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;

/**
 * Reminder options dialog: a reminder notification expires after REMINDER_EXPIRES minutes (10 when unset, as
 * DGHNotificationManager reads it), 0 = never. The value is saved on change, and OK only closes.
 */
public class ReminderPreferencesFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.reminder_options_layout, null);

        builder.setView(rootView)
        	   .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                   @Override
				public void onClick(DialogInterface dialog, int id) {
                   }
               });

        Settings st = new Settings(inflater.getContext());

        NumberPicker np = (NumberPicker)rootView.findViewById(R.id.npRmExpiresMin);
        // A minimum of 0 lets the picker reach zero. The bounds come before setValue because
        // NumberPicker clamps to its range, so a stored 2000 would show as 1440.
        np.setMinValue(0);
        np.setMaxValue(1440);
		SettingsDBEntry sr = st.getSettingFromKey("REMINDER_EXPIRES");
		// With no stored entry the picker starts at 10. Text that is not a whole number makes
		// parseInt throw NumberFormatException.
		np.setValue(sr != null ? Integer.parseInt(sr.value1) : 10);

		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				saveReminderExpiry(newVal);
			}
		});

		return builder.create();
	}

	/**
	 * Writes the minutes as decimal text, for example 0 as "0", matching what onCreateDialog
	 * parses.
	 */
	protected void saveReminderExpiry(int minutes)
	{
        Settings st1 = new Settings(getActivity());
		st1.newSetting("REMINDER_EXPIRES", String.valueOf(minutes), "");
	}
}
