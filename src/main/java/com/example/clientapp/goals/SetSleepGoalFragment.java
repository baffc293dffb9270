/*
 * Dialog that lets the user pick a sleep goal in hours, from 0 to 20, and reports each change to a
 * NewSleepGoalWizard. The caller passes itself and the current value through initFrag before
 * showing it. onCreateDialog then builds an AlertDialog around a number picker that starts at that
 * value, or at 8 if initFrag was not called.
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
import android.widget.TextView;

import com.example.clientapp.R;

public class SetSleepGoalFragment  extends DialogFragment{
	
	int nSleep = 8;
	NewSleepGoalWizard mNsgw;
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
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                   }
               });
        
        TextView tvTitle = (TextView)rootView.findViewById(R.id.tvCacheUpdateOptionsTitle);
        // "[h]" is appended to the shared goal title to show the unit is hours.
        tvTitle.setText(getResources().getString(R.string.set_your_goal) + "[h]");
        
        mNumberPicker = (NumberPicker)rootView.findViewById(R.id.npCacheUpdateRate);
		mNumberPicker.setMaxValue(20);
		mNumberPicker.setMinValue(0);
		mNumberPicker.setValue(nSleep);

		// Changes are pushed live, e.g. scrolling from 8 to 7 calls setNewSleep(7) at once, so the
		// empty OK handler only has to close the dialog.
		mNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mNsgw.setNewSleep(newVal);
			}
		});
		
        return builder.create();
    }
	
	public void initFrag(NewSleepGoalWizard nsgw, int sleep) {
		mNsgw = nsgw;
		nSleep = sleep;
		// mNumberPicker stays null until onCreateDialog runs, so an earlier call only stores the
		// value for that method to apply.
		if (mNumberPicker != null) {
			mNumberPicker.setValue(sleep);
		}
	}

}
