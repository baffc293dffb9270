/*
 * Builds a dialog whose text field is pre-filled from any stored AG_ENTRY_POINT entry. The
 * layout's own button, not a dialog button, writes the field back under that key and then closes
 * the dialog, so leaving the dialog any other way saves nothing.
 */
package com.example.clientapp.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.example.clientapp.R;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;

/**
 * Aggregator entry point dialog: the server URL, saved as AG_ENTRY_POINT by the dialog's button.
 */
public class AggregatorEntryPointPreferenceFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.ag_entry_setting_layout, null);
        builder.setView(rootView);

        final EditText etEntryPoint = (EditText)rootView.findViewById(R.id.etAGEntryPoint);
		// The setting's text is read from value1. With no stored entry, the field keeps whatever
		// text the layout gives it.
		SettingsDBEntry sr = new Settings(inflater.getContext()).getSettingFromKey("AG_ENTRY_POINT");
		if (sr != null)
			etEntryPoint.setText(sr.value1);

		rootView.findViewById(R.id.btAGEntryPoint).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming drops spaces around the typed URL. An empty field is still stored, as
				// an empty string.
				new Settings(getActivity()).newSetting("AG_ENTRY_POINT", etEntryPoint.getText().toString().trim(), "");
				dismiss();
			}
		});

		return builder.create();
	}
}
