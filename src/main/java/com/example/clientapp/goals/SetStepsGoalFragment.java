/*
 * Shows a dialog with a number picker of step goals from 500 to 15000 in steps of 500, and passes
 * each picked value straight to the NewStepsGoalWizard given to initFrag. The picker works on
 * indices, so a step count becomes an index with steps/500-1 and turns back into a count with
 * index*500+500. initFrag may run before or after the dialog is built. It always stores the wizard
 * and the count, and it moves the picker only once the picker exists. The OK button has no action
 * of its own, so nothing is saved when it is pressed.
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

public class SetStepsGoalFragment extends DialogFragment {
	
	/**
	 * Receives every picker change through setNewSteps, so initFrag must set it before the user
	 * turns the picker.
	 */
	NewStepsGoalWizard mNsgw;
	
	/**
	 * Step goal used to place the picker when the dialog is built; the default 10000 maps to index
	 * 19.
	 */
	int nSteps = 10000;
	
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
        
        mNumberPicker.setMinValue(0);
        // Picker index i shows the step count (i + 1) * 500
        final int nLow = 500;
        final int nHigh = 15000;
        final int delta = 500;
        // (15000-500)/500+1 gives 30 entries, so the indices run from 0 to 29.
        String[] valueSet = new String[(nHigh-nLow)/delta+1];
        for (int i = nLow; i <= nHigh; i+=delta)
        	valueSet[i/delta-1] = String.valueOf(i);
        
        // The maximum matches the last array index so that every index has a label to show.
        mNumberPicker.setMaxValue(valueSet.length-1);
        
        mNumberPicker.setDisplayedValues(valueSet);
        
        // Integer division truncates, so 10000 gives index 19 and 10250 also gives 19.
        mNumberPicker.setValue(nSteps/500-1);
        
        mNumberPicker.setOnValueChangedListener(new OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// Inverse of the index mapping: index 19 gives 19*500+500 = 10000 steps.
				mNsgw.setNewSteps((newVal)*500 + 500);				
			}       	
        });
        
        return builder.create();
    }
	
	public void initFrag(NewStepsGoalWizard nsgw, int steps)
	{
		mNsgw = nsgw;
		nSteps = steps;
		
		// Before onCreateDialog the picker is still null, and the stored count is applied when the
		// dialog is built.
		if (mNumberPicker!=null)
			mNumberPicker.setValue(nSteps/500-1);
	}

}
