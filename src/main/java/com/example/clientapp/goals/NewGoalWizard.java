/*
 * Entry menu for creating a goal. Each button closes this screen and opens a dedicated sleep,
 * steps or weight wizard, or the generic goal-type screen with a pre-filled new Goal passed as
 * JSON. Back returns to the main screen.
 */
package com.example.clientapp.goals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.clientapp.MainActivity;
import com.example.clientapp.R;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.marshalling.model.Goal;

import java.util.Calendar;
import java.util.Date;

public class NewGoalWizard extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_goal_wizard);
	}
	
	public void back( View v )
	{
		this.finish();
		Intent in = new Intent( this, MainActivity.class );
		startActivity(in);
	}
	
	public void sleepClick( View v )
	{		
		// finish() only schedules this activity to close, so the startActivity call after it still
		// runs and the chosen wizard replaces this one.
		this.finish();
		Intent in = new Intent( this, NewSleepGoalWizard.class );
		startActivity( in );
	}
	
	public void stepsClick( View v )
	{		
		this.finish();
		Intent in = new Intent( this, NewStepsGoalWizard.class );
		startActivity( in );
	}
	
	public void weightClick( View v )
	{
		this.finish();
		Intent in = new Intent( this, NewWeightGoalWizard.class );
		startActivity( in );
	}
	
	/**
	 * Builds a Goal with only start date, end date and status preset. Every other field keeps
	 * Goal's defaults for the next screen to fill.
	 */
	public void goalClick( View v )
	{
		this.finish();
		Intent in = new Intent( this, SetGoalType.class );
		in.putExtra( "newGoal", true );
		
		Goal g = new Goal();
		
		// Add Start Date
		Calendar c = Calendar.getInstance();
		Date startDate = c.getTime(); 
		g.setStartDate( DateUtils.toISO8601( startDate ) );
		
		// Add End Date
		c.add( Calendar.YEAR, 10 );
		Date endDate = c.getTime();
		g.setEndDate( DateUtils.toISO8601( endDate ) );
				
		g.setStatus( "ACTIVE" );
		
		UserManager userManager = UserManager.getInstance_2();
		// startActivity sits inside the try, so the next screen opens only when goalToJSON
		// succeeds. On an exception the stack trace is printed and this already-finished wizard
		// simply closes.
		try
		{
			in.putExtra( "goal", userManager.goalToJSON( g ) );
			startActivity( in );
		} 
		catch( Exception e )
		{
			e.printStackTrace();
		} 
	}	
}
