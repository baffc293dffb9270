/*
 * Shows a dialog with a number picker from 0 to 15000 in steps of one, and forwards each picked
 * value unchanged to the SetGoalTargetMeasurement given to initFrag, through setNewGoal. initFrag
 * stores the receiver and the starting value, and it moves the picker directly if the dialog
 * already exists; otherwise onCreateDialog applies the value. The OK button has no action of its
 * own, because every change is passed on as soon as it happens.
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

public class SetTargetGoalFragment extends DialogFragment {
	
	/**
	 * Receives every picker change, so initFrag must set it before the user turns the picker.
	 */
	SetGoalTargetMeasurement mNsgw;
	
	/**
	 * Starting value. It is shown as it stands because picker positions equal goal values here.
	 */
	int nSteps = 0;
	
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
        
    	final int high = 15000;
        final int low = 0;
        
        // Positions are the goal values themselves, so no index mapping is needed, unlike the
        // 500-step indices of SetStepsGoalFragment.
        mNumberPicker.setMaxValue(high);
        mNumberPicker.setMinValue(low);
        
        mNumberPicker.setValue(nSteps);
        
        mNumberPicker.setOnValueChangedListener(new OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// The picked value is forwarded with no scaling; position 7200 means a goal of
				// 7200.
				mNsgw.setNewGoal(newVal);				
			}       	
        });
        
        return builder.create();
    }
	
	public void initFrag(SetGoalTargetMeasurement nsgw, int steps)
	{
		mNsgw = nsgw;
		nSteps = steps;
		// Covers the case where initFrag is called after the dialog has been built.
		if (mNumberPicker!=null)
			mNumberPicker.setValue(nSteps);
	}
}
