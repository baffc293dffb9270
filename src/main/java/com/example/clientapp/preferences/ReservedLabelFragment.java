/*
 * Edits eight custom labels held in Settings under the keys SettingsActivity.RESERVED_LABEL_1 to
 * RESERVED_LABEL_8. onCreateDialog fills one text field per label from Settings, using the key
 * itself as the text when no entry exists. The OK button then writes all eight fields back through
 * saveReservedLabel. Unlike the other preference dialogs, nothing is saved while the user types,
 * so closing the dialog without OK leaves Settings unchanged.
 */
package com.example.clientapp.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.clientapp.R;
import com.example.clientapp.SettingsActivity;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;

public class ReservedLabelFragment extends DialogFragment {

	/**
	 * Field k shows and saves the label under RESERVED_LABEL_k. onCreateDialog sets these fields,
	 * and saveReservedLabel depends on them being set.
	 */
	EditText _etLabel1, _etLabel2, _etLabel3, _etLabel4, _etLabel5, _etLabel6, _etLabel7, _etLabel8;

	TextView _tvTitle;
	
	View rootView;
	
	/**
	 * Set to "Custom Labels" each time the dialog is built, then copied into the title view.
	 */
	String title = "";
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        rootView = inflater.inflate(R.layout.reserved_label_preferences_layout, null);
        // Opened once and shared by all eight reads below.
        Settings st = new Settings(inflater.getContext());
        
        title = "Custom Labels";
        
		_etLabel1 = (EditText)rootView.findViewById(R.id.etReservedLabel1);
		_etLabel2 = (EditText)rootView.findViewById(R.id.etReservedLabel2);
		_etLabel3 = (EditText)rootView.findViewById(R.id.etReservedLabel3);
		_etLabel4 = (EditText)rootView.findViewById(R.id.etReservedLabel4);
		_etLabel5 = (EditText)rootView.findViewById(R.id.etReservedLabel5);
		_etLabel6 = (EditText)rootView.findViewById(R.id.etReservedLabel6);
		_etLabel7 = (EditText)rootView.findViewById(R.id.etReservedLabel7);
		_etLabel8 = (EditText)rootView.findViewById(R.id.etReservedLabel8);
		
		_tvTitle = (TextView)rootView.findViewById(R.id.tvReservedLabelTitle1);		
		
		// Indices 1 to 8 select the keys RESERVED_LABEL_1 to RESERVED_LABEL_8 inside
		// getSettingDBEntryValue.
		_etLabel1.setText(getSettingDBEntryValue(1, st));
		_etLabel2.setText(getSettingDBEntryValue(2, st));
		_etLabel3.setText(getSettingDBEntryValue(3, st));
		_etLabel4.setText(getSettingDBEntryValue(4, st));
		_etLabel5.setText(getSettingDBEntryValue(5, st));
		_etLabel6.setText(getSettingDBEntryValue(6, st));
		_etLabel7.setText(getSettingDBEntryValue(7, st));
		_etLabel8.setText(getSettingDBEntryValue(8, st));
		
		_tvTitle.setText(title);

        builder.setView(rootView)
        	   .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                   @Override
				public void onClick(DialogInterface dialog, int id) {
					// Writes all eight fields, including unchanged and empty ones.
					saveReservedLabel();
                   }
               });
        
		return builder.create();
	}

	/**
	 * Returns the stored text for the label at the given index. When no entry exists, it returns
	 * the key itself, so index 3 with no entry shows the text of RESERVED_LABEL_3. Indices outside
	 * 0 to 8 throw ArrayIndexOutOfBoundsException.
	 */
	protected String getSettingDBEntryValue(int index, Settings st)
	{
		// The filler "0" at position 0 lets label k sit at index k; index 0 therefore looks up the
		// key "0".
		String [] labels = { "0", SettingsActivity.RESERVED_LABEL_1, SettingsActivity.RESERVED_LABEL_2, SettingsActivity.RESERVED_LABEL_3, SettingsActivity.RESERVED_LABEL_4, SettingsActivity.RESERVED_LABEL_5, SettingsActivity.RESERVED_LABEL_6, SettingsActivity.RESERVED_LABEL_7, SettingsActivity.RESERVED_LABEL_8 };
		
		SettingsDBEntry entry = st.getSettingFromKey(labels[index]);
		if (entry!=null)
		{
			return entry.value1;
		}
		else
		{
			return labels[index];
		}	
	}
	
	/**
	 * Each field's current text is passed on, so an emptied field is sent as an empty string
	 * rather than skipped.
	 */
	protected void saveReservedLabel()
	{
		Settings st = new Settings(getActivity());
		
		st.newSetting(SettingsActivity.RESERVED_LABEL_1, _etLabel1.getText().toString(), "");
		st.newSetting(SettingsActivity.RESERVED_LABEL_2, _etLabel2.getText().toString(), "");
		st.newSetting(SettingsActivity.RESERVED_LABEL_3, _etLabel3.getText().toString(), "");
		st.newSetting(SettingsActivity.RESERVED_LABEL_4, _etLabel4.getText().toString(), "");
		st.newSetting(SettingsActivity.RESERVED_LABEL_5, _etLabel5.getText().toString(), "");
		st.newSetting(SettingsActivity.RESERVED_LABEL_6, _etLabel6.getText().toString(), "");
		st.newSetting(SettingsActivity.RESERVED_LABEL_7, _etLabel7.getText().toString(), "");
		st.newSetting(SettingsActivity.RESERVED_LABEL_8, _etLabel8.getText().toString(), "");
	}
}
