/*
 * Lets the user choose miles or kilometres for distances and keeps the choice in Settings under
 * "DISTANCE_UOM", as "km" or "mi". When the dialog is built, the stored value decides which radio
 * button is checked, with kilometres when nothing is stored. After that, each change of the radio
 * group is written straight to Settings, so the OK button only closes the dialog.
 */
package com.example.clientapp.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.clientapp.R;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;

public class DistancePreferenceFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.distance_preference_layout, null);

        builder.setView(rootView)
        	   .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                   @Override
				public void onClick(DialogInterface dialog, int id) {
                   }
               });
                
        Settings st = new Settings(inflater.getContext());
        
        RadioButton rbMiles = (RadioButton)rootView.findViewById(R.id.rbMiles);
        RadioButton rbKm = (RadioButton)rootView.findViewById(R.id.rbKm);
		// A missing entry and an entry holding some other text lead to different buttons, as the
		// branches below show.
		SettingsDBEntry srDistanceUoM = st.getSettingFromKey("DISTANCE_UOM");
		if (srDistanceUoM!=null)
		{
			// Only the exact text "km" checks kilometres; any other stored value checks miles, and
			// value1 must not be null.
			if (srDistanceUoM.value1.equals("km"))
			{
				rbMiles.setChecked(false);
				rbKm.setChecked(true);
			}
			else
			{
				rbMiles.setChecked(true);
				rbKm.setChecked(false);
			}
		}
		else
		{
			// With no stored entry, kilometres is shown, but nothing is written unless the user
			// changes the choice.
			rbMiles.setChecked(false);
			rbKm.setChecked(true);
		}
		
		RadioGroup rg = (RadioGroup)rootView.findViewById(R.id.radioGroup1);
		// The listener is attached after the initial check state is set, so showing the stored
		// choice does not write it again.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Settings st = new Settings(getActivity());
				// Only the two known button ids write a value; any other id leaves Settings as it
				// is.
				if (checkedId==R.id.rbKm)
				{
					st.newSetting("DISTANCE_UOM", "km", "");
				}
				else if (checkedId==R.id.rbMiles)
				{
					st.newSetting("DISTANCE_UOM", "mi", "");
				}					
			}
		});
        
		return builder.create();
	}
}
