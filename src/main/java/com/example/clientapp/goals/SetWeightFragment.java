/*
 * Shows a dialog with a number picker from 0 to 500 and passes each picked value unchanged to the
 * NewWeightGoalWizard given to initFrag, through setNewWeight. The starting value comes from
 * nWeight. It is 80 unless initFrag sets another value before the dialog is built; if initFrag
 * runs afterwards, it moves the existing picker directly. The OK button only closes the dialog,
 * since every change has already been passed on.
 */
package com.example.clientapp.goals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.TextView;

import com.example.clientapp.R;

public class SetWeightFragment extends DialogFragment {
	
	/**
	 * Receives every picker change, so initFrag must set it before the user turns the picker.
	 */
	NewWeightGoalWizard mNwgw;
	
	/**
	 * Starting weight, placed on the picker as it stands because picker positions equal weight
	 * values.
	 */
	int nWeight = 80;
	
	NumberPicker mNumberPicker=null;
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.cache_update_pref_layout, null);
        
        builder.setView(rootView)
               .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                   @Override
                public void onClick(DialogInterface dialog, int id) {
                   }
               });
        
        TextView tvTitle = (TextView)rootView.findViewById(R.id.tvCacheUpdateOptionsTitle);
        tvTitle.setText(this.getResources().getString(R.string.set_your_goal));
        
        mNumberPicker = (NumberPicker)rootView.findViewById(R.id.npCacheUpdateRate);
        
        mNumberPicker.setMaxValue(500);
        mNumberPicker.setMinValue(0);
        // Applied after the range is set so that the value falls within 0 to 500.
        mNumberPicker.setValue(nWeight);
        
        mNumberPicker.setOnValueChangedListener(new OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// The value is passed on as it stands; position 80 means 80.
				mNwgw.setNewWeight(newVal);				
			}       	
        });
        
        return builder.create();
    }

	public void initFrag(NewWeightGoalWizard nwgw, int weight)
	{
		mNwgw = nwgw;
		nWeight = weight;
		
		// Needed only when initFrag runs after onCreateDialog has created the picker.
		if (mNumberPicker!=null)
				mNumberPicker.setValue(nWeight);
	}
	
}
