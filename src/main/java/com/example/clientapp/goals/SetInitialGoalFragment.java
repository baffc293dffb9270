package com.example.clientapp.goals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.clientapp.R;

/**
 * Number-picker dialog for the initial measurement. Each change is pushed to the activity at once;
 * OK only closes the dialog.
 */
public class SetInitialGoalFragment  extends DialogFragment{
	
	int nSteps = 0;
	SetGoalInitialMeasurement mNsgw;
	NumberPicker mNumberPicker = null;
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
        //Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        final View rootView = inflater.inflate(R.layout.cache_update_pref_layout, null);

        builder.setView(rootView)
        // Add action buttons
               .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                   // Intentionally empty: values were already applied as the picker changed.
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                   }
               });
        
        TextView tvTitle = (TextView)rootView.findViewById(R.id.tvCacheUpdateOptionsTitle);
        tvTitle.setText(getResources().getString(R.string.set_your_goal));
        
        mNumberPicker = (NumberPicker)rootView.findViewById(R.id.npCacheUpdateRate);
		// Allowed range is 0 to 15000, inclusive.
		mNumberPicker.setMaxValue(15000);
		mNumberPicker.setMinValue(0);
		// nSteps comes from initFrag(), which must run before the dialog is shown; the change
		// listener relies on mNsgw.
		mNumberPicker.setValue(nSteps);

		mNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mNsgw.setNewGoal(newVal);
			}
		});
		
        return builder.create();
    }
	
	public void initFrag(SetGoalInitialMeasurement nsgw, int steps) {
		mNsgw = nsgw;
		nSteps = steps;
		if (mNumberPicker != null) {
			// Only applies once the picker exists; the value is used as raw steps, e.g.
			// 2500 shows as 2500.
			mNumberPicker.setValue(steps);
		}
	}

}
