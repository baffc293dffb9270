/*
 * Collects a goal's target value, both for measured goals and after a workout or symptom is
 * chosen. It reuses the step-goal layout with a new title and keeps the number in nGoal, starting
 * at 0. SetTargetGoalFragment edits that number through setNewGoal. On save the screen finishes
 * and starts SetGoalInitialMeasurement with goal_measurement, goal_type and the target as a string
 * extra.
 */
package com.example.clientapp.goals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.clientapp.GoalsActivity;
import com.example.clientapp.R;

public class SetGoalTargetMeasurement extends Activity {
	
	int nGoal;
	String goal_measurement, goal_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.new_stepgoal_wizard);
		Button np = (Button)findViewById(R.id.btStepsGoal);
		ImageView iv = (ImageView)findViewById(R.id.ivStepGoal1);
		TextView tvTitle = (TextView)findViewById(R.id.tvSetYourGoal);
		iv.setImageDrawable(getResources().getDrawable(R.drawable.goal));
		tvTitle.setText("Set your target");	
		np.setText("0");
		nGoal = 0;
		goal_type = getIntent().getStringExtra("goal_type");
		goal_measurement = getIntent().getStringExtra("goal_measurement");
	}
	
	/**
	 * Callback for the picker dialog; keeps nGoal and the button text together, e.g. 40 sets both
	 * to 40.
	 */
	public void setNewGoal(int nGoalValue) {
		nGoal = nGoalValue;
		Button btSteps = (Button)findViewById(R.id.btStepsGoal);
		btSteps.setText(String.valueOf(nGoal));
	}
	
	public void steps(View view) {
		SetTargetGoalFragment sleepFragment = new SetTargetGoalFragment();
		sleepFragment.initFrag(this, nGoal);
		sleepFragment.show(getFragmentManager(), "SetGoalFragment");
	}
	
	public void back(View view) {
		finish();
		Intent in = new Intent(this, GoalsActivity.class);
    	startActivity(in);
	}
	
	public void save(View view) {
		finish();
		Intent in = new Intent(this, SetGoalInitialMeasurement.class);
		in.putExtra("goal_measurement", goal_measurement);
		in.putExtra("goal_type", goal_type);
		in.putExtra("goal_target_measurement", String.valueOf(nGoal));
    	startActivity(in);
	}

}
