/*
 * First step after the goal target: this screen collects the goal's starting value and passes it
 * on with the earlier choices. onCreate reuses the step-goal layout with a new title and reads
 * goal_type, goal_measurement and goal_target_measurement from the launching intent. steps opens a
 * SetInitialGoalFragment picker, which reports each change back through setNewGoal. save then
 * finishes this screen and starts SetGoalEndDate with all four values as string extras.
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

public class SetGoalInitialMeasurement extends Activity {
	
	int nStepsGoal;
	String goal_measurement, goal_type, goal_target_measurement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.new_stepgoal_wizard);
		Button np = (Button)findViewById(R.id.btStepsGoal);
		ImageView iv = (ImageView)findViewById(R.id.ivStepGoal1);
		TextView tvTitle = (TextView)findViewById(R.id.tvSetYourGoal);
		iv.setImageDrawable(getResources().getDrawable(R.drawable.goal));
		tvTitle.setText("Set your initial measurement");	
		np.setText("0");
		nStepsGoal = 0;
		goal_type = getIntent().getStringExtra("goal_type");
		goal_measurement = getIntent().getStringExtra("goal_measurement");
		goal_target_measurement = getIntent().getStringExtra("goal_target_measurement");
	}
	
	/**
	 * Called by the picker dialog on each value change, so nStepsGoal and the button label stay
	 * equal; e.g. scrolling to 2500 sets both to 2500.
	 */
	public void setNewGoal(int nSteps) {
		nStepsGoal = nSteps;
		Button btSteps = (Button)findViewById(R.id.btStepsGoal);
		btSteps.setText(String.valueOf(nStepsGoal));
	}
	
	public void steps(View view) {
		SetInitialGoalFragment sleepFragment = new SetInitialGoalFragment();
		sleepFragment.initFrag(this, nStepsGoal);
		sleepFragment.show(getFragmentManager(), "SetSleepGoalFragment");
	}
	
	public void back(View view) {
		finish();
		Intent in = new Intent(this, GoalsActivity.class);
    	startActivity(in);
	}
	
	/**
	 * The initial value travels as a string, e.g. 2500 becomes "2500", the same form in which the
	 * target value arrived.
	 */
	public void save(View view) {
		finish();
		Intent in = new Intent(this, SetGoalEndDate.class);
		in.putExtra("goal_measurement", goal_measurement);
		in.putExtra("goal_type", goal_type);
		in.putExtra("goal_target_measurement", goal_target_measurement);
		in.putExtra("goal_initial_measurement", String.valueOf(nStepsGoal));
    	startActivity(in);
	}

}
