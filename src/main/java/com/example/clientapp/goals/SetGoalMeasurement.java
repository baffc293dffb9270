/*
 * Second step of the goal wizard: offers a spinner of measurement kinds whose list depends on the
 * goal type picked earlier. onCreate chooses the string array from the selected_type extra, and
 * onItemSelected keeps the current choice in mSelectedType. next closes this screen and branches:
 * a measured goal goes on to SetGoalTargetMeasurement and any other type to SetGoalWorkoutSymptom,
 * both receiving goal_measurement and goal_type.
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

public class SetGoalMeasurement extends Activity implements AdapterView.OnItemSelectedListener {
	
	Spinner mTypeSelector;
	String mSelectedType, goal_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setContentView(R.layout.new_goal_measurement_type);
		mTypeSelector = (Spinner)findViewById(R.id.goal_type_spinner);
		goal_type = getIntent().getStringExtra("selected_type");
		ArrayAdapter<CharSequence> adapter;
		// The match is exact and case-sensitive, so only "Measured" loads goal_measurements; any
		// other type, e.g. "Self-reported", gets goal_reported.
		if (goal_type.equals("Measured")) {
			adapter = ArrayAdapter.createFromResource(this, R.array.goal_measurements, R.layout.spinner_item);
		} else {
			adapter = ArrayAdapter.createFromResource(this, R.array.goal_reported, R.layout.spinner_item);
		}
        
        adapter
        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        mTypeSelector.setAdapter(adapter);
        mTypeSelector.setOnItemSelectedListener(this);
	}
	
	public void back(View view) {
		finish();
		Intent in = new Intent(this, MainActivity.class);
    	startActivity(in);
	}
	
	public void next(View view) {
		finish();
		// Compared lower-cased here, unlike in onCreate, so both "Measured" and "measured" take
		// the measured branch.
		if (goal_type.toLowerCase().equals("measured")) {
			Intent in = new Intent(this, SetGoalTargetMeasurement.class);
			in.putExtra("goal_measurement", mSelectedType);
			in.putExtra("goal_type", goal_type);
	    	startActivity(in);
		} else {
			Intent in = new Intent(this, SetGoalWorkoutSymptom.class);
			in.putExtra("goal_measurement", mSelectedType);
			in.putExtra("goal_type", goal_type);
	    	startActivity(in);
		}
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Stores the label of the picked row; next sends whatever this holds when the button is
		// pressed.
		mSelectedType = (String)parent.getItemAtPosition(position);
        if (mSelectedType.equals("")) {
            return;
        }
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
