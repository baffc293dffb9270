/*
 * Lets the user choose metres or feet for height and keeps the choice in Settings under
 * "HEIGHT_UOM", as "m" or "ft". When the dialog is built, the stored value decides which radio
 * button is checked, with metres when nothing is stored. After that, each change of the radio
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

public class HeightPreferenceFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.height_preference_layout, null);

        builder.setView(rootView)
        	   .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                   @Override
				public void onClick(DialogInterface dialog, int id) {
                   }
               });
                
        Settings st = new Settings(inflater.getContext());
        
        RadioButton rbMeter = (RadioButton)rootView.findViewById(R.id.rbHeightMeter);
        RadioButton rbFeet = (RadioButton)rootView.findViewById(R.id.rbHeightFeet);
		// The variable name says distance, but the entry read here is the height unit.
		SettingsDBEntry srDistanceUoM = st.getSettingFromKey("HEIGHT_UOM");
		if (srDistanceUoM!=null)
		{
			// Only the exact text "ft" checks feet; any other stored value, including "m", checks
			// metres, and value1 must not be null.
			if (srDistanceUoM.value1.equals("ft"))
			{
				rbMeter.setChecked(false);
				rbFeet.setChecked(true);
			}
			else
			{
				rbMeter.setChecked(true);
				rbFeet.setChecked(false);
			}
		}
		else
		{
			// With no stored entry, metres is shown, but nothing is written unless the user picks
			// a button.
			rbFeet.setChecked(false);
			rbMeter.setChecked(true);
		}
		
		RadioGroup rg = (RadioGroup)rootView.findViewById(R.id.rgHeight);
		// The listener is attached after the initial state is set, so showing the stored choice
		// does not write it again.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Settings st = new Settings(getActivity());
				// Only the two known button ids write a value; any other id leaves Settings as it
				// is.
				if (checkedId==R.id.rbHeightMeter)
				{
					st.newSetting("HEIGHT_UOM", "m", "");
				}
				else if (checkedId==R.id.rbHeightFeet)
				{
					st.newSetting("HEIGHT_UOM", "ft", "");
				}					
			}
		});
        
		return builder.create();
	}
}
