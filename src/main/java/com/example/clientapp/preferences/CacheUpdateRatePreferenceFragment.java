/*
 * Builds a dialog with a number picker limited to 5 to 1440 minutes and preset from the stored
 * CACHE_UPDATE_EVERY_MINUTES entry. Each picker change goes through saveCacheUpdateRate to
 * Settings, so the last value picked persists however the dialog is closed.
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
 * Cache update rate dialog (minutes, CACHE_UPDATE_EVERY_MINUTES; DGHService takes at least 5, 60 when unset). The
 * value is saved on change, and OK only closes.
 */
public class CacheUpdateRatePreferenceFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.cache_update_pref_layout, null);

        builder.setView(rootView)
        	   .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                   @Override
				public void onClick(DialogInterface dialog, int id) {
                   }
               });

        Settings st = new Settings(inflater.getContext());

        NumberPicker np = (NumberPicker)rootView.findViewById(R.id.npCacheUpdateRate);
        // The bounds are set before setValue because NumberPicker clamps to its current range. A
        // stored 3 would show as 5 but stay 3 in Settings until the picker is moved.
        np.setMinValue(5);
        np.setMaxValue(1440);
		SettingsDBEntry sr = st.getSettingFromKey("CACHE_UPDATE_EVERY_MINUTES");
		// With no stored entry the picker starts at 60. Stored text that is not a whole number
		// makes parseInt throw NumberFormatException.
		np.setValue(sr != null ? Integer.parseInt(sr.value1) : 60);

		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				saveCacheUpdateRate(newVal);
			}
		});

		return builder.create();
	}

	/**
	 * Stores the minutes as decimal text, for example 90 as "90", which is the form onCreateDialog
	 * parses back.
	 */
	protected void saveCacheUpdateRate(int minutes)
	{
        Settings st1 = new Settings(getActivity());
		st1.newSetting("CACHE_UPDATE_EVERY_MINUTES", String.valueOf(minutes), "");
	}
}
