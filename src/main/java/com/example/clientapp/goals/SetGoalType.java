/*
 * First step of the goal wizard: lets the user pick a goal type from the goal_types array and
 * passes it on. The spinner reports picks to onItemSelected, which stores the label in
 * mSelectedtype. next finishes this screen and starts SetGoalMeasurement with that label as the
 * selected_type extra, while back returns to MainActivity.
 */
package com.example.clientapp.goals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.example.clientapp.MainActivity;
import com.example.clientapp.R;

public class SetGoalType extends Activity implements AdapterView.OnItemSelectedListener{
	
	Spinner mSelectionSpinner;
	String mSelectedtype;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setContentView(R.layout.new_goal_measurement_type);
		mSelectionSpinner = (Spinner)findViewById(R.id.goal_type_spinner);
		 ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.goal_types, R.layout.spinner_item);
        
        adapter
        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        mSelectionSpinner.setAdapter(adapter);
        mSelectionSpinner.setOnItemSelectedListener(SetGoalType.this);
	}
	
	public void back(View view) {
		finish();
		Intent in = new Intent(this, MainActivity.class);
    	startActivity(in);
	}
	
	/**
	 * SetGoalMeasurement compares this value with "Measured" to choose its list, so the labels in
	 * goal_types decide which branch the wizard takes.
	 */
	public void next(View view) {
		finish();
		Intent in = new Intent(this, SetGoalMeasurement.class);
		in.putExtra("selected_type", mSelectedtype);
    	startActivity(in);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		
		mSelectedtype = (String)parent.getItemAtPosition(position);
        if (mSelectedtype.equals("")) {
            return;
        }
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

}
