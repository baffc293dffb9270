/*
 * Final step of the generic goal wizard: builds a Goal from the values collected by earlier steps
 * plus a frequency chosen here, then saves it. The intent extras and the spinner choice are kept
 * in fields. next() assembles the Goal, and addGoal either sends it through UserManager when
 * online or stores it in GoalsDB with a pending ADD operation. An online success or any offline
 * save closes this screen and starts GoalsActivity; in the online case the inner callbacks own the
 * progress dialog.
 */
package com.example.clientapp.goals;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.clientapp.GoalsActivity;
import com.example.clientapp.MainActivity;
import com.example.clientapp.R;
import com.example.clientapp.StyleUtils;
import com.example.clientapp.dgh.DGHConnectivityChangeListener;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.GoalStruct;
import com.valtazo.RESTLayer.cache.persistence.GoalsDB;
import com.valtazo.RESTLayer.cache.persistence.PendingOperation;
import com.valtazo.RESTLayer.cache.persistence.PendingOperationsDB;
import com.valtazo.RESTLayer.callbacks.AddGoalCallback;
import com.valtazo.RESTLayer.callbacks.ModifyGoalCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Goal;
import com.valtazo.RESTLayer.marshalling.model.Goals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SetGoalFrequency extends Activity implements AdapterView.OnItemSelectedListener 
{
	Spinner mSelectedtype;
	/**
	 * Text of the frequency chosen in the spinner; it is null until onItemSelected runs.
	 */
	String goal_frequency;
	
	String goal_type;
	String goal_measurement;
	String goal_target_measurement;
	String goal_initial_measurement;
	/**
	 * Holds the goal_end_date extra from SetGoalEndDate, an ISO 8601 string.
	 */
	String goal_end_measurement;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_goal_measurement_type);
		
		mSelectedtype = (Spinner) findViewById(R.id.goal_type_spinner);
		
		goal_type = getIntent().getStringExtra("goal_type");
		goal_measurement = getIntent().getStringExtra("goal_measurement");
		goal_target_measurement = getIntent().getStringExtra("goal_target_measurement");
		goal_initial_measurement = getIntent().getStringExtra("goal_initial_measurement");
		// getStringExtra returns null for a missing extra, and that null is copied into the Goal
		// as it is.
		goal_end_measurement = getIntent().getStringExtra("goal_end_date");
		
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		
		tvTitle.setText("Set Goal Frequency");
		
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.goal_frequencies, R.layout.spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Apply the adapter to the spinner
		mSelectedtype.setAdapter(adapter);
		// With this activity as the listener, goal_frequency follows each change of the spinner.
		mSelectedtype.setOnItemSelectedListener(this);
	}

	public void back(View view)
	{
		this.finish();
		
		Intent in = new Intent(this, MainActivity.class);
		startActivity(in);
	}
	
	/**
	 * The start date is now, in the same ISO 8601 format the previous step used for the end date.
	 */
	public void next(View view)
	{
		Calendar c = Calendar.getInstance();
		String startDate = DateUtils.toFormat( c.getTime(), DateUtils.getISO8601DateFormat() );
		
		// The name and importance are fixed; type, unit, target, initial value and end date come
		// straight from the intent extras.
		Goal g = new Goal();
		g.setImportance("1");
		g.setName("Generic Goal");
		g.setStartDate(startDate);
		g.setEndDate(goal_end_measurement);
		g.setTargetMeasurement(goal_target_measurement);
		g.setType(goal_type);
		g.setMeasurementUnit(goal_measurement);
		g.setInitialMeasurement(goal_initial_measurement);
		g.setStatus("ACTIVE");
		g.setProgress("0");
		g.setDescription("");
		// One spinner value fills both the frequency and the notification frequency.
		g.setFrequency(goal_frequency);
		g.setNotificationFrequency(goal_frequency);
		
		addGoal(g);
	}

	/**
	 * Leaves this wizard and starts NewSleepGoalWizard instead.
	 */
	public void sleepClick(View view)
	{
		this.finish();
		
		Intent in = new Intent(this, NewSleepGoalWizard.class);
		startActivity(in);
	}
	
	/**
	 * Shows a modal progress dialog and wraps the goal in a Goals list; online, the callback
	 * dismisses the dialog, and offline, this method does.
	 */
	public void addGoal (Goal goal)
	{
		ProgressDialog progress = ProgressDialog.show(this, getResources().getString(R.string.adding_goal), 
	            getResources().getString(R.string.please_wait), true);
		StyleUtils.progressDialogRestyling(getApplicationContext(), progress);
	
		Goals goals = new Goals();
		goals.getGoals().add(goal);
		
		if( DGHConnectivityChangeListener.isOnline(getApplicationContext()) ) 
		{
			UserManager um = UserManager.getInstance_2();
			um.addGoals(getApplicationContext(), goals, new SetGoalFrequency.ActualAddGoalCallback(progress));
		}
		else 
		{
			GoalsDB gdb = new GoalsDB(getApplicationContext());
			// The returned local row id becomes the entity_ID of the pending ADD, which ties the
			// queued operation to this row.
			long local_id = gdb.newGoal(goal);
			
			//Add it to pending operations
			PendingOperationsDB poDB = new PendingOperationsDB(this);
			
			PendingOperation po = new PendingOperation();
			po.entity_name = "goal";
			po.entity_ID = String.valueOf(local_id);
			po.operation = "ADD";
			
			List<PendingOperation> ops = new ArrayList<PendingOperation>();
			ops.add(po);
			poDB.addPendingOperations(ops);
			
			Toast toast = Toast.makeText(this, "Goal saved on local cache.", Toast.LENGTH_LONG);
			toast.show();
			
			Log.d("TEST", "Goal Added" );
			
			// When offline, the screen closes at once, and GoalsActivity is started before the
			// dialog is dismissed.
			this.finish();
		    
		    Intent in = new Intent(this, GoalsActivity.class);
			startActivity(in);
		    
			progress.dismiss();
		}
	}

	/**
	 * Online, sends the GoalStruct's Goal through UserManager; offline, it queues a MODIFY keyed
	 * by localID and updates the cached row.
	 */
	public void modifyGoal (GoalStruct goal)
	{
		ProgressDialog progress = ProgressDialog.show(this, getResources().getString(R.string.modifying_goal), 
	            getResources().getString(R.string.please_wait), true);
		StyleUtils.progressDialogRestyling(getApplicationContext(), progress);
	
		if( DGHConnectivityChangeListener.isOnline(getApplicationContext()) ) 
		{
			UserManager um = UserManager.getInstance_2();
			um.modifyGoal(getApplicationContext(), goal.goal, new SetGoalFrequency.ActualModifyGoalCallback(progress));
		}
		else 
		{
			//Add it to pending operations
			PendingOperationsDB poDB = new PendingOperationsDB(this);
			
			PendingOperation po = new PendingOperation();
			po.entity_name = "goal";
			po.entity_ID = String.valueOf(goal.localID);
			po.operation = "MODIFY";
			
			List<PendingOperation> ops = new ArrayList<PendingOperation>();
			ops.add(po);
			poDB.addPendingOperations(ops);
			
			GoalsDB gdb = new GoalsDB(getApplicationContext());
			gdb.updateGoal(goal);
			
			Toast toast = Toast.makeText(this, "Report saved on local cache.", Toast.LENGTH_LONG);
			toast.show();
			
			Log.d("TEST", "Goal Updated" );
			
			this.finish();
		    
		    Intent in = new Intent(this, GoalsActivity.class);
			startActivity(in);
		    
			progress.dismiss();
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
	{
		// Takes the item text from the goal_frequencies array at the chosen position.
		goal_frequency = (String) parent.getItemAtPosition(pos);
	}

	/**
	 * When nothing is selected, goal_frequency keeps its last value.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	/**
	 * Carries the progress dialog from addGoal so that success and both error paths can dismiss
	 * it.
	 */
	final class ActualAddGoalCallback extends AddGoalCallback 
	{
		ProgressDialog progress;
		
		public ActualAddGoalCallback(ProgressDialog pd) {
			progress = pd;
		}
		
	    @Override
	    public void onAddGoalSuccess() {
	        Log.d("TEST", "onAddGoalSuccess");
	        
	        GoalsDB gdb = new GoalsDB( getApplicationContext() );
	        // On success the whole local goal table is cleared before GoalsActivity is started.
	        gdb.deleteAllGoals();
	        
	        SetGoalFrequency.this.finish();
	        
	        Intent in = new Intent(SetGoalFrequency.this, GoalsActivity.class);
			startActivity(in);
	        
	        progress.dismiss();
	        Toast.makeText(getApplicationContext(), "Goal Succesfully Added!", Toast.LENGTH_SHORT).show();
	    }

	    @Override
	    public void onAddGoalHTTPError(final HTTPException exception) {
	        Log.d("ACT_SECRET", "onAddGoalHTTPError");
	        progress.dismiss();
	        Toast.makeText(getApplicationContext(), "Adding Goal Failed. " + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
	    }

	    @Override
	    public void onAddGoalError(final Exception exception) {
	        Log.d("ACT_SECRET", "onAddGoalError");
	        progress.dismiss();
	        Toast.makeText(getApplicationContext(), "Adding Goal Failed.", Toast.LENGTH_SHORT).show();
	    }
	}
	
	/**
	 * Does for modifyGoal what ActualAddGoalCallback does for addGoal: dismisses the dialog on
	 * every outcome and clears the local goal table on success.
	 */
	final class ActualModifyGoalCallback extends ModifyGoalCallback 
	{
		ProgressDialog progress;
		
		public ActualModifyGoalCallback(ProgressDialog pd) {
			progress = pd;
		}
		
	    @Override
	    public void onModifyGoalSuccess() {
	        Log.d("TEST", "onModifyGoalSuccess");
	        
	        GoalsDB gdb = new GoalsDB( getApplicationContext() );
	        gdb.deleteAllGoals();
	        
	        SetGoalFrequency.this.finish();
	        
	        Intent in = new Intent(SetGoalFrequency.this, GoalsActivity.class);
			startActivity(in);
	        
	        progress.dismiss();
	        Toast.makeText(getApplicationContext(), "Goal Succesfully Modified!", Toast.LENGTH_SHORT).show();
	    }

	    @Override
	    public void onModifyGoalHTTPError(final HTTPException exception) {
	        Log.d("ACT_SECRET", "onModifyGoalHTTPError");
	        progress.dismiss();
	        Toast.makeText(getApplicationContext(), "Adding Goal Failed. " + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
	    }

	    @Override
	    public void onModifyGoalError(final Exception exception) {
	        Log.d("ACT_SECRET", "onModifyGoalError");
	        progress.dismiss();
	        Toast.makeText(getApplicationContext(), "Adding Goal Failed.", Toast.LENGTH_SHORT).show();
	    }
	}
}
