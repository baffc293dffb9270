/*
 * Lets the user set a daily step-count goal and saves it as one "steps" goal whose target is the
 * raw count. It starts at 10000, or the target of an existing cached steps goal; the picker dialog
 * and setNewSteps keep nStepsGoal and the button label aligned. save() reuses a matching cached
 * goal via modifyGoal or builds a new one for addGoal. Online, these go to the server and the
 * inner callbacks finish the flow. Offline, they are stored locally with a pending ADD or MODIFY
 * operation, and the wizard returns to GoalsActivity.
 */
package com.example.clientapp.goals;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.example.clientapp.GoalsActivity;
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
import java.util.Date;
import java.util.List;

public class NewStepsGoalWizard extends Activity
{
	/**
	 * Target step count, copied into the Goal as is with no unit conversion.
	 */
	int nStepsGoal;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView(R.layout.new_stepgoal_wizard);
		
		Button np = (Button) findViewById(R.id.btStepsGoal);
		// 10000 is both shown and held when no steps goal is cached.
		np.setText("10000");
		nStepsGoal = 10000;
		
		GoalsDB gdb = new GoalsDB( getApplicationContext() );
		List<GoalStruct> goals = gdb.getAllGoals();
		
		if( goals != null && goals.isEmpty() == false )
		{
			for( GoalStruct goal : goals )
			{
				// The unit is lower-cased before comparing, so "Steps" or "STEPS" also match; with
				// several matches the last one's target ends up shown.
				if( "steps".equals( goal.goal.getMeasurementUnit().toLowerCase() ) )
				{
					// The target is a whole number of steps, e.g. "12000" becomes 12000.
					nStepsGoal = Integer.parseInt( goal.goal.getTargetMeasurement() );
					np.setText( String.valueOf(nStepsGoal) );
					Log.d("TESTSTEPSGOAL", "Modify steps goal" );
				}
			}
		}
	}
	
	public void setNewSteps( int nSteps )
	{
		// Keeps the field that save() reads and the button label in step.
		nStepsGoal = nSteps;
		Button btSteps = (Button)findViewById(R.id.btStepsGoal);
		btSteps.setText( String.valueOf( nStepsGoal ) );		
	}

	public void steps( View view )
	{
		// Opens the picker seeded with the current count and hands it this activity.
		SetStepsGoalFragment sleepFragment = new SetStepsGoalFragment();
		sleepFragment.initFrag( this, this.nStepsGoal );
		sleepFragment.show( getFragmentManager(), "SetSleepGoalFragment" );
	}
	
	public void back( View v )
	{
		// finish() only marks this activity to close, so GoalsActivity is still started right
		// after.
		this.finish();
		Intent in = new Intent( this, GoalsActivity.class );
		startActivity(in);
	}
	
	/**
	 * An existing "steps" goal is reused and modified in place. Otherwise a new goal is added.
	 * Like the one in onCreate, this match ignores letter case.
	 */
	public void save( View v )
	{
		Log.d("TESTSTEPSGOAL", "Steps: " + String.valueOf( nStepsGoal ) );
		
		GoalsDB gdb = new GoalsDB( getApplicationContext() );
		List<GoalStruct> goals = gdb.getAllGoals();
		GoalStruct gNewGoal = null;
		
		// Every matching goal gets the new count in memory, but only the last one found goes to
		// modifyGoal. Nothing reaches the database or server before that call.
		if( goals != null && goals.isEmpty() == false )
		{
			for( GoalStruct goal : goals )
			{
				if( "steps".equalsIgnoreCase( goal.goal.getMeasurementUnit() ) )
				{
					gNewGoal = goal;
					gNewGoal.goal.setTargetMeasurement( String.valueOf( nStepsGoal ) );
					Log.d("TESTSTEPSGOAL", "Modify steps goal" );
				}
			}
		}		
		
		if( gNewGoal != null )
			modifyGoal(gNewGoal);
		else
		{
			// New goal: a window from now to ten years ahead, initial value 0, importance "1",
			// daily notifications and unit "steps", which the lookups in this class match on later
			// visits.
			Goal g = new Goal();
						
			// Add Start Date
			Calendar c = Calendar.getInstance();
			Date startDate = c.getTime(); 
			g.setStartDate( DateUtils.toISO8601( startDate ) );					
			
			g.setName( "Steps" );
			
			// Add End Date
			c.add( Calendar.YEAR, 10 );
			Date endDate = c.getTime();
			
			g.setDescription( "" );
			g.setImportance( "1" );
			
			g.setEndDate( DateUtils.toISO8601( endDate ) );
			g.setTargetMeasurement( String.valueOf( nStepsGoal ) );			
			g.setStatus( "ACTIVE" );
			
			g.setInitialMeasurement( "0" );
			g.setMeasurementUnit( "steps" );
			g.setNotificationFrequency( "DAILY" );
						
			addGoal(g);
		}
	}
	
	public void addGoal( Goal goal )
	{
		// The indeterminate dialog blocks the screen until a callback or the offline branch
		// dismisses it.
		ProgressDialog progress = ProgressDialog.show( this, getResources().getString( R.string.adding_goal ),
        		getResources().getString( R.string.please_wait ), true );
		
		// Restyling
        StyleUtils.progressDialogRestyling( this.getApplicationContext(), progress );
		        		
	    // addGoals takes a Goals batch, so the single goal is wrapped in one.
	    Goals goals = new Goals();
	    goals.getGoals().add( goal );
	    
	    if( DGHConnectivityChangeListener.isOnline( this.getApplicationContext() ))
		{
			UserManager um = UserManager.getInstance_2();
			um.addGoals( this.getApplicationContext(), goals, new ActualAddGoalCallback( progress ) );
		}
	    else
		{
		    // Offline, the goal is cached first, since the pending ADD is keyed by the local row
		    // id that newGoal returns.
		    GoalsDB gdb = new GoalsDB( this.getApplicationContext() );
        	long local_id = gdb.newGoal( goal );
        	
        	PendingOperationsDB poDB = new PendingOperationsDB( this );
        	PendingOperation po = new PendingOperation();
        	po.entity_name = "goal";
        	po.entity_ID = String.valueOf( local_id );
        	po.operation = "ADD";
        	
        	List<PendingOperation> ops = new ArrayList<PendingOperation>();
        	ops.add( po );
        	poDB.addPendingOperations( ops );
        	
    		Toast.makeText(this, "Goal saved on local cache.", Toast.LENGTH_LONG).show();

        	Log.d("TEST", "Goal Added" );
			this.finish();
			Intent in = new Intent( this, GoalsActivity.class );
			startActivity(in);
			// The dialog is dismissed after navigation has been started, in the same order the
			// success callbacks use.
			progress.dismiss();			
		}
	}
	
	
    public void modifyGoal( GoalStruct gs )
    {
	    ProgressDialog progress = ProgressDialog.show( this, getResources().getString( R.string.modifying_goal ),
	    		getResources().getString( R.string.please_wait ), true );	    
	    
	    // Restyling
        StyleUtils.progressDialogRestyling( this.getApplicationContext(), progress );	    
	    
	    // Online sends the edited goal right away. Offline queues a MODIFY keyed by the goal's
	    // local id, then saves the new count into the cached row.
	    if( DGHConnectivityChangeListener.isOnline( this.getApplicationContext() ))
		{
			UserManager um = UserManager.getInstance_2();
	    	um.modifyGoal(this.getApplicationContext(), gs.goal, new ActualModifyGoalCallback( progress ) );
		}
	    else
		{		    
        	PendingOperationsDB poDB = new PendingOperationsDB( this );
        	PendingOperation po = new PendingOperation();
        	po.entity_name = "goal";
        	po.entity_ID = String.valueOf( gs.localID );
        	po.operation = "MODIFY";
        	List<PendingOperation> ops = new ArrayList<PendingOperation>();
        	ops.add( po );
        	poDB.addPendingOperations( ops );
        	
        	GoalsDB gdb = new GoalsDB( this.getApplicationContext() );
        	gdb.updateGoal( gs );

    		Toast.makeText(this, "Report saved on local cache.", Toast.LENGTH_LONG).show();

        	Log.d("TEST", "Goal Updated" );
			this.finish();
			Intent in = new Intent( this, GoalsActivity.class );
			startActivity(in);
			progress.dismiss();			
		}
    }

    /**
     * Receives the server's answer to addGoals and owns the progress dialog so that each outcome
     * can dismiss it.
     */
    final class ActualAddGoalCallback extends AddGoalCallback
	{
	    ProgressDialog progress;
	    
	    public ActualAddGoalCallback( ProgressDialog pd )
	    {
	    	progress = pd;
	    }	    
		@Override
		public void onAddGoalSuccess()
		{
			Log.d("TEST", "onAddGoalSuccess" );
			
			GoalsDB gdb = new GoalsDB( NewStepsGoalWizard.this.getApplicationContext() );
			// On success the whole local goal cache is deleted, not only the goal just added.
			gdb.deleteAllGoals();
			
			NewStepsGoalWizard.this.finish();
			Intent in = new Intent( NewStepsGoalWizard.this, GoalsActivity.class );
			NewStepsGoalWizard.this.startActivity(in);	
			progress.dismiss();
			
			Toast.makeText(NewStepsGoalWizard.this.getApplicationContext(),"Goal Succesfully Added!", Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * Both error handlers only dismiss the dialog and show a toast, leaving the wizard open
		 * with the chosen count so save can be retried.
		 */
		@Override
		public void onAddGoalHTTPError( HTTPException exception )
		{
			Log.d("ACT_SECRET", "onAddGoalHTTPError" );
			progress.dismiss();
			Toast.makeText(NewStepsGoalWizard.this.getApplicationContext(),"Adding Goal Failed. " + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onAddGoalError( Exception exception )
		{
			Log.d("ACT_SECRET", "onAddGoalError" );
			progress.dismiss();
			Toast.makeText(NewStepsGoalWizard.this.getApplicationContext(),"Adding Goal Failed.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles modifyGoal replies the same way: success empties the goal cache and moves to
	 * GoalsActivity, while errors keep the user on this screen.
	 */
	final class ActualModifyGoalCallback extends ModifyGoalCallback
	{
	    ProgressDialog progress;
	    
	    public ActualModifyGoalCallback( ProgressDialog pd )
	    {
	    	progress = pd;
	    }	    
		@Override
		public void onModifyGoalSuccess()
		{
			Log.d("TEST", "onModifyGoalSuccess" );
			
			GoalsDB gdb = new GoalsDB( NewStepsGoalWizard.this.getApplicationContext() );
			// Removes every cached goal, not just the one that was modified.
			gdb.deleteAllGoals();
			
			NewStepsGoalWizard.this.finish();
			Intent in = new Intent( NewStepsGoalWizard.this, GoalsActivity.class );
			NewStepsGoalWizard.this.startActivity(in);	
			progress.dismiss();
			
			Toast.makeText(NewStepsGoalWizard.this.getApplicationContext(),"Goal Succesfully Modified!", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onModifyGoalHTTPError( HTTPException exception )
		{
			Log.d("ACT_SECRET", "onModifyGoalHTTPError" );
			progress.dismiss();
			Toast.makeText(NewStepsGoalWizard.this.getApplicationContext(),"Adding Goal Failed. " + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onModifyGoalError( Exception exception )
		{
			Log.d("ACT_SECRET", "onModifyGoalError" );
			progress.dismiss();
			Toast.makeText(NewStepsGoalWizard.this.getApplicationContext(),"Adding Goal Failed.", Toast.LENGTH_SHORT).show();
		}
	}
}
