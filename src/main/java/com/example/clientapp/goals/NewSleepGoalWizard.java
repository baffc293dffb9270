/*
 * Lets the user set a daily sleep goal in whole hours and saves it as a single "sleep" goal whose
 * target is stored in seconds. On creation it shows 8 h, or the hours of an existing cached sleep
 * goal. save() either updates that cached goal through modifyGoal or builds a new one for addGoal.
 * Online, both send to the server and the inner callbacks handle the reply; offline, they write
 * the local cache plus a pending operation and return to GoalsActivity.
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

public class NewSleepGoalWizard extends Activity
{
	/**
	 * Chosen goal in hours. It is converted to seconds (x3600) only when written into a Goal.
	 */
	int nSleepGoal;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView(R.layout.new_sleepgoal_wizard);
		
		Button np = (Button) findViewById(R.id.btSleepGoal);
		// Default of 8 hours, kept when no cached goal has unit "sleep".
		nSleepGoal = 8;
		np.setText(String.valueOf(nSleepGoal) + " [h]");
		
		GoalsDB gdb = new GoalsDB( getApplicationContext() );
		List<GoalStruct> goals = gdb.getAllGoals();
		
		if( goals != null && goals.isEmpty() == false )
		{
			// Each cached goal whose unit is exactly "sleep" (case-sensitive here) overrides the
			// default; if several match, the last one wins.
			for( GoalStruct goal : goals )
			{
				if( "sleep".equals( goal.goal.getMeasurementUnit() ) )
				{
					// The stored target is in seconds and integer division truncates, e.g. "28800"
					// gives 8 hours while "27000" gives 7.
					nSleepGoal = Integer.parseInt( goal.goal.getTargetMeasurement() );
					nSleepGoal /= 3600;
					np.setText( String.valueOf(nSleepGoal) );
					Log.d("TESTSTEPSGOAL", "Modify steps goal" );
				}
			}
		}

	}
	
	/**
	 * Updates both the value save() will use and the button label, so what is shown matches what
	 * gets saved.
	 */
	public void setNewSleep( int nSleep )
	{
		nSleepGoal = nSleep;
		Button btSleep = (Button)findViewById(R.id.btSleepGoal);
		btSleep.setText( String.valueOf( nSleepGoal ) );		
	}

	public void sleep( View view )
	{
		// The dialog receives this activity and the current hours as its starting value.
		SetSleepGoalFragment sleepFragment = new SetSleepGoalFragment();
		sleepFragment.initFrag( this, this.nSleepGoal );
		sleepFragment.show( getFragmentManager(), "SetSleepGoalFragment" );
	}
	
	public void back( View v )
	{
		// finish() does not stop this method, so GoalsActivity is still started and takes the
		// wizard's place.
		this.finish();
		Intent in = new Intent( this, GoalsActivity.class );
		startActivity(in);
	}
	
	public void save( View v )
	{
		Log.d("TESTSTEPSGOAL", "Steps: " + String.valueOf( nSleepGoal ) );
		
		GoalsDB gdb = new GoalsDB( getApplicationContext() );
		List<GoalStruct> goals = gdb.getAllGoals();
		GoalStruct gNewGoal = null;
		
		if( goals != null && goals.isEmpty() == false )
		{
			// Every matching goal gets the new target set in memory, but only the last match is
			// handed to modifyGoal. Nothing is written to the database or server until that call.
			for( GoalStruct goal : goals )
			{
				if( "sleep".equals( goal.goal.getMeasurementUnit() ) )
				{
					gNewGoal = goal;
					// Hours back to seconds, e.g. 8 h becomes 8*60*60 = 28800.
					gNewGoal.goal.setTargetMeasurement( String.valueOf( nSleepGoal*60*60 ) );
					Log.d("TESTSTEPSGOAL", "Modify steps goal" );
				}
			}
		}		
		
		if( gNewGoal != null )
			modifyGoal(gNewGoal);
		else
		{
			// No cached sleep goal, so one is built from scratch: start now, end ten years later,
			// initial value 0, importance "1" and daily notifications.
			Goal g = new Goal();
						
			// Add Start Date
			Calendar c = Calendar.getInstance();
			Date startDate = c.getTime(); 
			g.setStartDate( DateUtils.toISO8601( startDate ) );		
			
			g.setName( "Sleep" );
			g.setDescription( "" );
			g.setImportance( "1" );
			
			// Add End Date
			c.add( Calendar.YEAR, 10 );
			Date endDate = c.getTime();
			g.setEndDate( DateUtils.toISO8601( endDate ) );	
			
			// e.g. 7 h gives 7*60*60 = 25200 seconds.
			long targetMeasurement = nSleepGoal * 60 * 60;
			g.setTargetMeasurement( String.valueOf( targetMeasurement ) );
					
			g.setStatus( "ACTIVE" );
			
			g.setInitialMeasurement( "0" );
			// The unit "sleep" is the key that onCreate and save() look for, so later visits find
			// and modify this goal instead of adding another.
			g.setMeasurementUnit( "sleep" );
			g.setNotificationFrequency( "DAILY" );
						
			addGoal(g);
		}
	}
	
	public void addGoal( Goal goal )
	{
		// The indeterminate dialog stays up until a callback or the offline branch dismisses it.
		ProgressDialog progress = ProgressDialog.show( this, getResources().getString( R.string.adding_goal ),
        		getResources().getString( R.string.please_wait ), true );
        
        // Restyling
        StyleUtils.progressDialogRestyling( this.getApplicationContext(), progress );
        		
	    // The server call takes a Goals batch, so the single goal is wrapped in one.
	    Goals goals = new Goals();
	    goals.getGoals().add( goal );
	    
	    if( DGHConnectivityChangeListener.isOnline( this.getApplicationContext() ))
		{
			UserManager um = UserManager.getInstance_2();
			um.addGoals( this.getApplicationContext(), goals, new ActualAddGoalCallback( progress ) );
		}
	    else
		{		    
        	// Offline, the goal is written to the local cache first, because the pending ADD
        	// operation refers to it by the local row id that newGoal returns.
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
			progress.dismiss();
		}
	}
	
	
    public void modifyGoal( GoalStruct gs )
    {
	    ProgressDialog progress = ProgressDialog.show( this, getResources().getString( R.string.modifying_goal ),
	    		getResources().getString( R.string.please_wait ), true );
	    
	    // Restyling
        StyleUtils.progressDialogRestyling( this.getApplicationContext(), progress );
	    
	    // Online sends the changed goal at once. Offline records a MODIFY pending operation keyed
	    // by the goal's local id, then writes the new target into the cached row.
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
     * Receives the server's answer to addGoals. It holds the progress dialog so that each outcome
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
			
			GoalsDB gdb = new GoalsDB( NewSleepGoalWizard.this.getApplicationContext() );
			// Clears the whole local goal cache, not just this goal, once the add has succeeded.
			gdb.deleteAllGoals();
			
			NewSleepGoalWizard.this.finish();
			Intent in = new Intent( NewSleepGoalWizard.this, GoalsActivity.class );
			NewSleepGoalWizard.this.startActivity(in);	
			progress.dismiss();
			
			Toast.makeText(NewSleepGoalWizard.this.getApplicationContext(),"Goal Succesfully Added!", Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * Both error handlers leave the wizard open with the chosen value, so save can be pressed
		 * again.
		 */
		@Override
		public void onAddGoalHTTPError( HTTPException exception )
		{
			Log.d("ACT_SECRET", "onAddGoalHTTPError" );
			progress.dismiss();
			Toast.makeText(NewSleepGoalWizard.this.getApplicationContext(),"Adding Goal Failed. " + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onAddGoalError( Exception exception )
		{
			Log.d("ACT_SECRET", "onAddGoalError" );
			progress.dismiss();
			Toast.makeText(NewSleepGoalWizard.this.getApplicationContext(),"Adding Goal Failed.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same pattern for modifyGoal replies: success clears all cached goals and moves to
	 * GoalsActivity, while errors only dismiss the dialog and show a toast.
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
			
			GoalsDB gdb = new GoalsDB( NewSleepGoalWizard.this.getApplicationContext() );
			// As in the add callback, the entire goal cache is emptied, not only the modified
			// goal.
			gdb.deleteAllGoals();
			
			NewSleepGoalWizard.this.finish();
			Intent in = new Intent( NewSleepGoalWizard.this, GoalsActivity.class );
			NewSleepGoalWizard.this.startActivity(in);	
			progress.dismiss();
			
			Toast.makeText(NewSleepGoalWizard.this.getApplicationContext(),"Goal Succesfully Modified!", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onModifyGoalHTTPError( HTTPException exception )
		{
			Log.d("ACT_SECRET", "onModifyGoalHTTPError" );
			progress.dismiss();
			Toast.makeText(NewSleepGoalWizard.this.getApplicationContext(),"Adding Goal Failed. " + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onModifyGoalError( Exception exception )
		{
			Log.d("ACT_SECRET", "onModifyGoalError" );
			progress.dismiss();
			Toast.makeText(NewSleepGoalWizard.this.getApplicationContext(),"Adding Goal Failed.", Toast.LENGTH_SHORT).show();
		}
	}	    
}
