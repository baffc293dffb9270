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

/**
 * Weight unit dialog. The choice is saved immediately on change, and OK only closes.
 */
public class WeightPreferenceFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.weight_preference_layout, null);

        builder.setView(rootView)
        	   .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                   @Override
				public void onClick(DialogInterface dialog, int id) {
                   }
               });
                
        Settings st = new Settings(inflater.getContext());
        
        RadioButton rbKg = (RadioButton)rootView.findViewById(R.id.rbWeightKg);
        RadioButton rbLb = (RadioButton)rootView.findViewById(R.id.rbWeightLb);
		// Kilograms are the default when WEIGHT_UOM has never been stored.
		SettingsDBEntry srWeightUoM = st.getSettingFromKey("WEIGHT_UOM");
		if (srWeightUoM!=null)
		{
			// Only "lb" selects pounds; any other stored value shows kilograms.
			if (srWeightUoM.value1.equals("lb"))
			{
				rbKg.setChecked(false);
				rbLb.setChecked(true);
			}
			else
			{
				rbKg.setChecked(true);
				rbLb.setChecked(false);
			}
		}
		else
		{
			rbLb.setChecked(false);
			rbKg.setChecked(true);
		}
		
		RadioGroup rg = (RadioGroup)rootView.findViewById(R.id.rgWeight);
		// The listener is attached after the initial checks, so restoring the state writes
		// nothing.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Settings st = new Settings(getActivity());
				if (checkedId==R.id.rbWeightKg)
				{
					st.newSetting("WEIGHT_UOM", "kg", "");
				}
				else if (checkedId==R.id.rbWeightLb)
				{
					st.newSetting("WEIGHT_UOM", "lb", "");
				}					
			}
		});
        
		return builder.create();
	}
}
