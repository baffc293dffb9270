/*
 * Lets the user set a single weight target and saves it as a goal, either creating a new goal or
 * updating the existing one. onCreate reads any stored weight goal and the WEIGHT_UOM setting,
 * converts the kg target into the display unit and shows it on a button. weight() opens a picker
 * seeded with that value, and setNewWeight writes the choice back. save converts the value back to
 * kg and hands it to modifyGoal or addGoal, which call the server through UserManager when online
 * and otherwise write to the local GoalsDB and queue a pending operation. Both paths end by
 * finishing this screen and starting GoalsActivity; online, the inner callbacks do this and also
 * own the progress dialog.
 */
package com.example.clientapp.goals;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.clientapp.GoalsActivity;
import com.example.clientapp.R;
import com.example.clientapp.StyleUtils;
import com.example.clientapp.dgh.DGHConnectivityChangeListener;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.EventStruct;
import com.valtazo.RESTLayer.cache.persistence.EventsDB;
import com.valtazo.RESTLayer.cache.persistence.GoalStruct;
import com.valtazo.RESTLayer.cache.persistence.GoalsDB;
import com.valtazo.RESTLayer.cache.persistence.PendingOperation;
import com.valtazo.RESTLayer.cache.persistence.PendingOperationsDB;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;
import com.valtazo.RESTLayer.callbacks.AddGoalCallback;
import com.valtazo.RESTLayer.callbacks.ModifyGoalCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.EntryValue;
import com.valtazo.RESTLayer.marshalling.model.Goal;
import com.valtazo.RESTLayer.marshalling.model.Goals;
import com.valtazo.devices.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NewWeightGoalWizard extends Activity 
{
	/**
	 * Target as shown to the user, in the display unit rather than kg; save converts it back
	 * before storing.
	 */
	int nWeightGoal;
	/**
	 * Display unit taken from the WEIGHT_UOM setting; it stays "kg" when that setting is absent.
	 */
	String mSelectedUoM = "kg";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_weightgoal_wizard);
		
		// Default shown when no stored goal has the "weight" measurement unit.
		nWeightGoal = 80;
		
		TextView tvTitle = (TextView) findViewById(R.id.tvSetYourWeightGoal);
		Button btWeight = (Button) findViewById(R.id.btWeightGoal);
		
		GoalsDB gdb = new GoalsDB(getApplicationContext());
		List<GoalStruct> goals = gdb.getAllGoals();
		
		if (goals != null && goals.isEmpty() == false)
		{
			for (GoalStruct goal : goals)
			{
				// Goals are matched by measurement unit, ignoring case; the loop has no break, so
				// the last matching goal in the list wins.
				if ("weight".equals(goal.goal.getMeasurementUnit().toLowerCase())) 
				{
					// The stored target must be an integer string, or Integer.valueOf throws
					// NumberFormatException.
					nWeightGoal = Integer.valueOf(goal.goal.getTargetMeasurement());
				}
			}
		}
		
		SettingsDBEntry sdbe = new Settings(getApplicationContext()).getSettingFromKey("WEIGHT_UOM");
		if (sdbe != null) 
		{
			mSelectedUoM = sdbe.value1;
			// Stored targets are in kg, so any other unit is converted before display; for
			// example, a converted value of 176.4 becomes 176 after Math.round.
			if (mSelectedUoM.equals("kg") == false) {
		        EntryValue progressValue = new EntryValue();
		        progressValue.setValue(String.valueOf(nWeightGoal));
		        progressValue.setDescriptor("kg");
		                                
		        // Utils.convertValue works on the EntryValue itself, and the result is read back
		        // from getValue and parsed as a double.
		        Utils.convertValue(progressValue, sdbe.value1);
		        double dProgressValue = Double.parseDouble( progressValue.getValue() );
		        nWeightGoal = (int)Math.round( dProgressValue );
		        
		        // All three branches add the unit in brackets to the title, for example " [kg]".
		        tvTitle.setText(tvTitle.getText() + " [" + sdbe.value1 + "]");
			}
			else
			{
				tvTitle.setText(tvTitle.getText() + " [kg]");
			}
		}
		else
			tvTitle.setText(tvTitle.getText() + " [kg]");
		
		btWeight.setText( String.valueOf(nWeightGoal)  );
	}

	/**
	 * Stores a new value in the display unit and refreshes the button; nothing is saved until save
	 * runs.
	 */
	public void setNewWeight(int nWeight)
	{
		nWeightGoal = nWeight;
		
		Button btWeight = (Button) findViewById(R.id.btWeightGoal);
		btWeight.setText( String.valueOf(nWeightGoal)  );
	}
	
	public void weight(View view)
	{
		// The fragment receives this activity and the current value, so the picker opens on what
		// the button shows.
		SetWeightFragment weightFragment = new SetWeightFragment();
		weightFragment.initFrag(this, nWeightGoal);
		weightFragment.show(getFragmentManager(), "SetWeightFragment");
	}
	
	/**
	 * Finishes before starting GoalsActivity so this screen is not left on the back stack.
	 */
	public void back(View view) 
	{
		this.finish();
		
		Intent in = new Intent(this, GoalsActivity.class);
		startActivity(in);
	}

	/**
	 * Converts the displayed value to kg, then either modifies the stored weight goal, if there is
	 * one, or builds a new goal; the network or local cache work happens in modifyGoal or addGoal.
	 */
	public void save(View view) 
	{
		//Convert from selected UoM to kg
		SettingsDBEntry sdbe = new Settings(getApplicationContext()).getSettingFromKey("WEIGHT_UOM");
		int nWeightGoalKg = nWeightGoal;
		// Runs the conversion the other way from onCreate: the descriptor is the display unit, the
		// target is kg, and the result is rounded to a whole number again.
		if (sdbe != null && sdbe.value1.equals("kg") == false)
		{
	        EntryValue progressValue = new EntryValue();
	        progressValue.setValue(String.valueOf(nWeightGoal));
	        progressValue.setDescriptor(sdbe.value1);
	                                
	        Utils.convertValue(progressValue, "kg");
	        double dProgressValue = Double.parseDouble( progressValue.getValue() );
	        nWeightGoalKg = (int)Math.round( dProgressValue );
		}
		
		Log.d("TESTSTEPSGOAL", "Steps: " + String.valueOf(nWeightGoalKg) );
		
		GoalsDB gdb = new GoalsDB(getApplicationContext());
		List<GoalStruct> goals = gdb.getAllGoals();
		GoalStruct gNewGoal = null;
		
		if (goals != null && goals.isEmpty() == false)
		{
			for (GoalStruct goal : goals)
			{
				// Uses the same matching rule as onCreate, so the goal edited here is the one
				// whose target was shown; the new target is set in place on that GoalStruct.
				if ("weight".equals(goal.goal.getMeasurementUnit().toLowerCase())) 
				{
					gNewGoal = goal;
					gNewGoal.goal.setTargetMeasurement( String.valueOf(nWeightGoalKg) );
					
					Log.d("TESTSTEPSGOAL", "Modify steps goal");
				}
			}
		}
		
		// gNewGoal is non-null only when the loop above found a weight goal.
		if (gNewGoal != null)
			modifyGoal(gNewGoal);
		else
		{
			Goal g = new Goal();
			// A new goal starts now and runs for ten years; both dates are sent as ISO 8601
			// strings.
			Calendar c = Calendar.getInstance();
			Date startDate = c.getTime();

			g.setStartDate( DateUtils.toISO8601(startDate) );
			
			c.add(Calendar.YEAR, 10);		//end date ten years ahead

			Date endDate = c.getTime();
			g.setEndDate( DateUtils.toISO8601(endDate) );
			
			g.setName("Weight");
			g.setTargetMeasurement( String.valueOf(nWeightGoalKg) );
			g.setStatus("ACTIVE");
			//Get from local db
			EventStruct ev = new EventsDB( getApplicationContext() ).getEventFromKey( "Weight" );
			// The initial measurement is the cached "Weight" event value when one exists;
			// otherwise it is left unset.
			if (ev != null) 
				g.setInitialMeasurement( ev.value );
			// onCreate and save look for "Weight" as the measurement unit, ignoring case, so later
			// edits find this goal.
			g.setMeasurementUnit("Weight");
			g.setNotificationFrequency("");
			g.setProgress("0");
			g.setDescription("");
			g.setFrequency("");
			g.setImportance("1");
			
			addGoal(g);
		}
	}
	
	/**
	 * Shows a modal progress dialog and wraps the goal in a Goals list, then either posts it
	 * through UserManager or, when offline, stores it locally.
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
			// The callback receives the dialog so it can dismiss it when the request completes.
			um.addGoals(getApplicationContext(), goals, new NewWeightGoalWizard.ActualAddGoalCallback(progress));
		}
		else 
		{
			GoalsDB gdb = new GoalsDB(getApplicationContext());
			// The pending ADD operation refers to the local row id returned here.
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
			
			// When offline, the screen closes at once, and the dialog is dismissed last, after
			// GoalsActivity has been started.
			this.finish();
		    
		    Intent in = new Intent(this, GoalsActivity.class);
			startActivity(in);
		    
			progress.dismiss();
		}
	}

	/**
	 * Follows the same pattern as addGoal but sends the whole Goal from the GoalStruct; when
	 * offline it queues a MODIFY keyed by the goal's localID and updates the local row.
	 */
	public void modifyGoal (GoalStruct goal)
	{
		ProgressDialog progress = ProgressDialog.show(this, getResources().getString(R.string.modifying_goal), 
	            getResources().getString(R.string.please_wait), true);
		StyleUtils.progressDialogRestyling(getApplicationContext(), progress);
	
		if( DGHConnectivityChangeListener.isOnline(getApplicationContext()) ) 
		{
			UserManager um = UserManager.getInstance_2();
			um.modifyGoal(getApplicationContext(), goal.goal, new NewWeightGoalWizard.ActualModifyGoalCallback(progress));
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
			// The local copy already carries the new target that save set.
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
	
	/**
	 * Holds the progress dialog opened in addGoal so that every outcome can dismiss it.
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
	        // On success the whole local goal table is cleared before returning to GoalsActivity.
	        gdb.deleteAllGoals();
	        
	        NewWeightGoalWizard.this.finish();
	        
	        Intent in = new Intent(NewWeightGoalWizard.this, GoalsActivity.class);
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
	 * Counterpart of ActualAddGoalCallback for modifyGoal, with the same dialog handling and the
	 * same clearing of the local goal table on success.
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
	        
	        NewWeightGoalWizard.this.finish();
	        
	        Intent in = new Intent(NewWeightGoalWizard.this, GoalsActivity.class);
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
