/*
 * Lets the user choose one workout or one symptom, depending on the goal_measurement extra, and
 * forwards its name. Online, getWorkouts or getSymptoms shows a progress dialog and asks
 * ConditionManager for the user's condition list; the callback dismisses the dialog, rebuilds the
 * local database cache from the reply and fills the spinner. Offline, the spinner is filled from
 * that cache instead. The shared adapter field is replaced by whichever path runs, and next sends
 * the selected name to SetGoalTargetMeasurement with goal_type fixed to Self-reported.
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

import com.example.clientapp.MainActivity;
import com.example.clientapp.R;
import com.example.clientapp.StyleUtils;
import com.example.clientapp.dgh.DGHConnectivityChangeListener;
import com.valtazo.RESTLayer.ConditionManager;
import com.valtazo.RESTLayer.cache.persistence.SymptomsDB;
import com.valtazo.RESTLayer.cache.persistence.UserDBEntry;
import com.valtazo.RESTLayer.cache.persistence.WorkoutsDB;
import com.valtazo.RESTLayer.callbacks.GetSymptomsCallback;
import com.valtazo.RESTLayer.callbacks.GetWorkoutsCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Symptom;
import com.valtazo.RESTLayer.marshalling.model.Symptoms;
import com.valtazo.RESTLayer.marshalling.model.Workout;
import com.valtazo.RESTLayer.marshalling.model.Workouts;

import java.util.ArrayList;
import java.util.List;

public class SetGoalWorkoutSymptom extends Activity implements AdapterView.OnItemSelectedListener{
	
	Spinner mSelectionSpinner;
	String mSelectedtype, goal_type;
	/**
	 * Replaced rather than updated: each load builds a new adapter from a fresh name list and sets
	 * it on the spinner.
	 */
	ArrayAdapter<CharSequence> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setContentView(R.layout.new_goal_measurement_type);
		mSelectionSpinner = (Spinner)findViewById(R.id.goal_type_spinner);
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		// Matched lower-cased, so "Workout" and "workout" both count; for a value that is neither,
		// this code sets no adapter at all.
		String workOrSympt = getIntent().getStringExtra("goal_measurement");
		if (workOrSympt.toLowerCase().equals("workout")) {
			tvTitle.setText("Select Workout");
			// Online, the list comes from the server and the spinner stays unfilled until the
			// callback runs; offline, the cached list is shown at once.
			if (DGHConnectivityChangeListener.isOnline(getApplicationContext())) {
				getWorkouts();
			} else {
		        
		        // Reads the workouts stored by an earlier successful online fetch; an empty cache
		        // gives an empty spinner.
		        WorkoutsDB rdb = new WorkoutsDB(getApplicationContext());
		        List<Workout> workouts = rdb.getAllWorkouts();
		        List<CharSequence> list = new ArrayList<CharSequence>();
		    	for (Workout rs : workouts) {
		    		list.add(rs.getName());
		    	}
		    	// Offline workouts use the spinner_item row layout, while the other three lists
		    	// use iplus_spinner.
		    	adapter = new ArrayAdapter<CharSequence>
		        (getApplicationContext(), R.layout.spinner_item,  list);
		       
		        adapter
		        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        
		        mSelectionSpinner.setAdapter(adapter);
		        adapter.notifyDataSetChanged();
			}
			
		} else if (workOrSympt.toLowerCase().equals("symptom")) {
			tvTitle.setText("Select Symptom");
			if (DGHConnectivityChangeListener.isOnline(getApplicationContext())) {
				getSymptoms();
			} else {
		        
		        SymptomsDB rdb = new SymptomsDB(getApplicationContext());
		        List<Symptom> symptoms = rdb.getAllSymptoms();
		        List<CharSequence> list = new ArrayList<CharSequence>();
		    	for (Symptom rs : symptoms) {
		    		list.add(rs.getName());
		    	}
		    	adapter = new ArrayAdapter<CharSequence>
		        (getApplicationContext(), R.layout.iplus_spinner,  list);
		       
		        adapter
		        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        
		        mSelectionSpinner.setAdapter(adapter);
		        adapter.notifyDataSetChanged();
			}
			
		}
		// Set on every path, since SetGoalMeasurement routes each non-measured goal type to this
		// screen.
		goal_type = "Self-reported";
        // The listener belongs to the spinner, not the adapter, so it still applies when a
        // callback later sets a new adapter.
        mSelectionSpinner.setOnItemSelectedListener(SetGoalWorkoutSymptom.this);
	}
	
	/**
	 * The progress dialog is shown before the login check, so both outcomes must dismiss it; a
	 * logged-out user only sees it close, with no message.
	 */
	public void getWorkouts() {
		final ProgressDialog progress = ProgressDialog.show(this, getResources().getString(R.string.getting_workouts), 
    			getResources().getString(R.string.please_wait), true);
		StyleUtils.progressDialogRestyling(getApplicationContext(), progress);
		UserDBEntry usr = new UserDBEntry(getApplicationContext());
		
        
        if (usr.isLoggedIn()==true) {
    		ConditionManager cm = ConditionManager.getInstance_2();
    		
    		// Local callback class; each of its three handlers dismisses the dialog it was given
    		// before showing a toast.
    		class ActualGetWorkoutsCallback extends GetWorkoutsCallback {

    			ProgressDialog progress;
    			
    			 public ActualGetWorkoutsCallback(ProgressDialog pd) {
	                this.progress = pd;
	             }
    			
    			@Override
    			public void onGetWorkoutsSuccess(Workouts arrayOf_Workout) {
    				// Only a non-null, non-empty reply touches the cache. For example, a reply of
    				// 3 workouts toasts "Workouts retrieved 3", deletes the cached workouts and
    				// stores those 3. An empty reply only toasts "No workouts found!" and keeps
    				// the old cache for offline use.
    				if (arrayOf_Workout!=null && arrayOf_Workout.getWorkouts().size()>0) {
    					progress.dismiss();
    					Toast.makeText(getApplicationContext(), "Workouts retrieved " + 
    					String.valueOf(arrayOf_Workout.getWorkouts().size()), 
    							Toast.LENGTH_LONG).show();
    					
    					Log.d("TEST", "Workouts list retrieved: ");
    					
    					WorkoutsDB wdb = new WorkoutsDB(getApplicationContext());
    					wdb.deleteAllWorkouts();
    					List<CharSequence> list = new ArrayList<CharSequence>();
						for (Workout workout : arrayOf_Workout.getWorkouts()) {
							
							wdb.newWorkout(workout);
							list.add(workout.getName());
							Log.d("TEST", workout.getName());
						}
						// The spinner lists the names in the order the server returned them.
						adapter = new ArrayAdapter<CharSequence>
				        (getApplicationContext(), R.layout.iplus_spinner,  list);
				       
				        adapter
				        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				        
				        mSelectionSpinner.setAdapter(adapter);
						adapter.notifyDataSetChanged();
    					
    				} else {
    					progress.dismiss();
    					Toast.makeText(getApplicationContext(), "No workouts found!", 
    					Toast.LENGTH_LONG).show();
    					
    					Log.d("TEST", "Workouts list empty");
    				}
    				
    			}
    			
    			/**
    			 * HTTP failures show the status code, e.g. "Error: 404"; the cache and spinner are
    			 * left unchanged.
    			 */
    			@Override
    			public void onGetWorkoutsHTTPError(HTTPException exception) {
    				progress.dismiss();
					Toast.makeText(getApplicationContext(), "Error: " + 
					String.valueOf(exception.getStatusCode()), 
							Toast.LENGTH_LONG).show();
					
					Log.d("TEST", "onGetWorkoutsHTTPError");
    				
    			}
    			
    			/**
    			 * Any other failure gets a generic toast and, like the HTTP case, leaves the cache
    			 * as it was.
    			 */
    			@Override
    			public void onGetWorkoutsError(Exception exception) {
    				progress.dismiss();
					Toast.makeText(getApplicationContext(), "An Error occured!", 
							Toast.LENGTH_LONG).show();
					
					Log.d("TEST", "onGetWorkoutsError");
    			}
    			
    		}
    		
	        // Passes the condition field of the stored user entry, so the list returned depends on
	        // that user's condition.
	        cm.getWorkouts(getApplicationContext(), usr.condition, 
	        		new ActualGetWorkoutsCallback(progress));
	        
    	} else {
    		progress.dismiss();
    	}
		
	}
	
	/**
	 * Same flow as getWorkouts, applied to symptoms: progress dialog, login check, then
	 * ConditionManager.getSymptoms with a callback that caches and displays the result.
	 */
	public void getSymptoms() {
		final ProgressDialog progress = ProgressDialog.show(this, getResources().getString(R.string.getting_symptoms), 
    			getResources().getString(R.string.please_wait), true);
		StyleUtils.progressDialogRestyling(getApplicationContext(), progress);
		UserDBEntry usr = new UserDBEntry(getApplicationContext());
		
        
        if (usr.isLoggedIn()==true) {
    		ConditionManager cm = ConditionManager.getInstance_2();
    		
    		class ActualGetSymptomsCallback extends GetSymptomsCallback {

    			ProgressDialog progress;
    			
    			 public ActualGetSymptomsCallback(ProgressDialog pd) {
	                this.progress = pd;
	             }
    			
    			@Override
    			public void onGetSymptomsSuccess(Symptoms arrayOf_Symptom) {
    				
    				// As with workouts, e.g. 5 symptoms toast "Symptoms retrieved 5" and replace
    				// the cached symptoms, while a null or empty reply only toasts "No symptoms
    				// found!".
    				if (arrayOf_Symptom!=null && arrayOf_Symptom.getSymptoms().size()>0) {
    					progress.dismiss();
    					Toast.makeText(getApplicationContext(), "Symptoms retrieved " + 
    					String.valueOf(arrayOf_Symptom.getSymptoms().size()), 
    							Toast.LENGTH_LONG).show();
    					
    					Log.d("TEST", "Symptoms list retrieved: ");
    					
    					SymptomsDB sdb = new SymptomsDB(getApplicationContext());
    					sdb.deleteAllSymptoms();
    					List<CharSequence> list = new ArrayList<CharSequence>();
						for (Symptom sympt : arrayOf_Symptom.getSymptoms()) {
							
							sdb.newSymptom(sympt);
							list.add(sympt.getName());
							Log.d("TEST", sympt.getName());
						}
						adapter = new ArrayAdapter<CharSequence>
				        (getApplicationContext(), R.layout.iplus_spinner,  list);
				       
				        adapter
				        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				        
				        mSelectionSpinner.setAdapter(adapter);
						adapter.notifyDataSetChanged();
    					
    				} else {
    					progress.dismiss();
    					Toast.makeText(getApplicationContext(), "No symptoms found!", 
    					Toast.LENGTH_LONG).show();
    					
    					Log.d("TEST", "Symptoms list empty");
    				}
    				
    			}
    			
    			/**
    			 * Shows the HTTP status code and leaves the symptom cache and spinner as they
    			 * were.
    			 */
    			@Override
    			public void onGetSymptomsHTTPError(HTTPException exception) {
    				progress.dismiss();
					Toast.makeText(getApplicationContext(), "Error: " + 
					String.valueOf(exception.getStatusCode()), 
							Toast.LENGTH_LONG).show();
					
					Log.d("TEST", "onGetSymptomsHTTPError");
    				
    			}
    			
    			@Override
    			public void onGetSymptomsError(Exception exception) {
    				progress.dismiss();
					Toast.makeText(getApplicationContext(), "An Error occured!", 
							Toast.LENGTH_LONG).show();
					
					Log.d("TEST", "onGetSymptomsError");
    			}
    			
    		}
    		
	        cm.getSymptoms(getApplicationContext(), usr.condition, 
	        		new ActualGetSymptomsCallback(progress));
	        
    	} else {
    		progress.dismiss();
    	}
		
	}
	
	public void back(View view) {
		finish();
		Intent in = new Intent(this, MainActivity.class);
    	startActivity(in);
	}
	
	/**
	 * The chosen workout or symptom name is sent as goal_measurement, so later steps receive that
	 * name rather than the word Workout or Symptom.
	 */
	public void next(View view) {
		finish();
		Intent in = new Intent(this, SetGoalTargetMeasurement.class);
		in.putExtra("goal_measurement", mSelectedtype);
		in.putExtra("goal_type", goal_type);
    	startActivity(in);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Keeps the label of the picked row. The spinner also reports its initial selection once
		// an adapter with items is set, so next can have a value without a tap.
		mSelectedtype = (String)parent.getItemAtPosition(position);
        if (mSelectedtype.equals("")) {
            return;
        }
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

}
