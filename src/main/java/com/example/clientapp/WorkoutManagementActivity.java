/*
 * Adds, modifies or deletes one workout of a clinical condition, chosen by the caller through two
 * intent extras: "workout" as JSON and "condition" as the condition name. onCreate parses the
 * workout and decides the mode: a non-null workout shows the Modify and Delete buttons and hides
 * Add, while a null one shows only Add. done, modify and delete each show a progress dialog, copy
 * the five form fields into the shared _workout, and call the matching ConditionManager operation
 * with a local callback that carries the dialog. Success clears the form and closes the screen;
 * failures only dismiss the dialog and show a message, so the screen stays open for another try.
 */
package com.example.clientapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.clientapp.dgh.DGHSettingsActivity;
import com.valtazo.RESTLayer.ConditionManager;
import com.valtazo.RESTLayer.callbacks.AddWorkoutCallback;
import com.valtazo.RESTLayer.callbacks.DeleteWorkoutCallback;
import com.valtazo.RESTLayer.callbacks.ModifyWorkoutCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Workout;

public class WorkoutManagementActivity extends Activity
{
	/**
	 * The workout being edited, shared by all three actions; it starts as the parsed intent extra
	 * or a blank Workout, and the actions overwrite its five text properties from the form before
	 * each request.
	 */
	Workout _workout;
	/**
	 * Name of the condition the workout belongs to; shown on screen and passed to every server
	 * call.
	 */
	String conditionName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	 
	    setContentView(R.layout.workout_management);
	    
	    try
	    {
	    	ConditionManager cm = ConditionManager.getInstance_2();
	    	// The JSON extra decides the mode below: a non-null result means an existing workout
	    	// is being edited.
	    	_workout = cm.workoutFromJSON(getIntent().getStringExtra("workout"));		    	
	    }
	    catch(Exception e)
	    {
	    	// A parse failure yields a blank but non-null workout, so the screen still opens in
	    	// modify/delete mode, with empty fields and Add hidden.
	    	_workout = new Workout();
	    	e.printStackTrace();
	    }
	    
	    // The "condition" extra is read with no fallback, so callers must always supply it.
	    conditionName = getIntent().getExtras().getString("condition");
	    TextView tvValue = (TextView) findViewById(R.id.tvAssociatedCondition);
	    tvValue.setText(conditionName);

	    if(_workout != null)
    	{
		    EditText etName = (EditText) findViewById(R.id.etName);
		    EditText etText = (EditText) findViewById(R.id.etText);
		    EditText etDescription = (EditText) findViewById(R.id.etDescription);
		    EditText etUrlOfInstructionalContent = (EditText) findViewById(R.id.etUrlOfInstructionalContent);
		    EditText etType = (EditText) findViewById(R.id.etType);
		    		    
		    etName.setText(_workout.getName());
		    etText.setText(_workout.getText());
		    etDescription.setText(_workout.getDescription());
		    etType.setText(_workout.getType());
		    etUrlOfInstructionalContent.setText(_workout.getUrlOfInstructionalContent());
	    	
		    Button btAdd = (Button) findViewById(R.id.btAdd);
	    	// Existing workout: only Modify and Delete remain usable.
	    	btAdd.setVisibility(View.GONE);
    	}
    	else
    	{
    		// New workout: a blank object is created so done has something to fill.
    		_workout = new Workout();
    		
    		Button btModify = (Button) findViewById(R.id.btModify);
    		btModify.setVisibility(View.GONE);
    		
    		Button btDelete = (Button) findViewById(R.id.btDelete);
    		btDelete.setVisibility(View.GONE);
    	}
	}
		
	/**
	 * Add a workout to a given condition
	 * 
	 * @param view
	 */
	public void done(View view)
	{
		// Adds the form's workout to conditionName; the dialog is non-cancelable and is dismissed
		// by every callback branch.
		ProgressDialog progress;
	    progress = ProgressDialog.show(
	    this , getResources().getString(R.string.adding_workout), getResources().getString(R.string.please_wait), true);
	    StyleUtils.progressDialogRestyling(getApplicationContext(), progress);
	    
	    EditText etName = (EditText) findViewById(R.id.etName);
	    EditText etText = (EditText) findViewById(R.id.etText);
	    EditText etDescription = (EditText) findViewById(R.id.etDescription);
	    EditText etType = (EditText) findViewById(R.id.etType);
	    EditText etUrlOfInstructionalContent = (EditText) findViewById(R.id.etUrlOfInstructionalContent);
	    
	    // Only these five properties are written from the form; this code sets no other property
	    // of the workout.
	    _workout.setName(etName.getText().toString());
	    _workout.setText(etText.getText().toString());
	    _workout.setDescription(etDescription.getText().toString());
	    _workout.setType(etType.getText().toString());
	    _workout.setUrlOfInstructionalContent(etUrlOfInstructionalContent.getText().toString());
	    
	    ConditionManager cm = ConditionManager.getInstance_2();
	    
	    // Local callback keeping the dialog it has to dismiss.
	    final class ActualAddWorkoutCallback extends AddWorkoutCallback
	    {
			ProgressDialog progress;
			
			public ActualAddWorkoutCallback(ProgressDialog pd) {
				progress = pd;
			}

			@Override
			public void onAddWorkoutSuccess()
			{
				Log.d("TEST", "onAddWorkoutSuccess");
				
				// CLEAN FIELDS 
				EditText etName = (EditText) findViewById(R.id.etName);
			    EditText etText = (EditText) findViewById(R.id.etText);
			    EditText etDescription = (EditText) findViewById(R.id.etDescription);
			    EditText etType = (EditText) findViewById(R.id.etType);
			    EditText etUrlOfInstructionalContent = (EditText) findViewById(R.id.etUrlOfInstructionalContent);
			   
			    // The form is emptied before finish so the closing screen shows no stale entries.
			    etName.setText("");
			    etText.setText("");
			    etDescription.setText("");
			    etType.setText("");
			    etUrlOfInstructionalContent.setText("");
				
				progress.dismiss();
				// finish happens only on success; the error branches below keep the screen and its
				// entries so the user can retry.
				finish();
				Toast.makeText(getApplicationContext() , "Workout Succesfully Added!", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onAddWorkoutHTTPError(HTTPException exception)
			{
				Log.d("ACT_SECRET", "onAddWorkoutHTTPError");
				progress.dismiss();
				// The HTTP error message from the server is appended so the user sees why the
				// request was refused.
				Toast.makeText(getApplicationContext() , "Adding Workout Failed. " + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onAddWorkoutError(Exception exception)
			{
				Log.d("ACT_SECRET", "onAddWorkoutError");
				progress.dismiss();
				Toast.makeText(getApplicationContext() , "Adding Workout Failed.", Toast.LENGTH_SHORT).show();
			}
	    }
		// Sends the condition name and the filled workout.
		cm.addWorkoutToCondition(getApplicationContext(), conditionName, _workout, new ActualAddWorkoutCallback(progress));
	}
	
	
	/**
	 * Modify a workout for a given condition
	 * 
	 * @param view
	 */
	public void modify(View view)
	{
		// Same flow as done, but updates an existing workout, which reaches this path only when
		// onCreate found a workout.
		ProgressDialog progress;
	    progress = ProgressDialog.show(
	    this , getResources().getString(R.string.modifying_workout), getResources().getString(R.string.please_wait), true);
	    StyleUtils.progressDialogRestyling(getApplicationContext(), progress);
	    
	    EditText etName = (EditText) findViewById(R.id.etName);
	    EditText etText = (EditText) findViewById(R.id.etText);
	    EditText etDescription = (EditText) findViewById(R.id.etDescription);
	    EditText etType = (EditText) findViewById(R.id.etType);
	    EditText etUrlOfInstructionalContent = (EditText) findViewById(R.id.etUrlOfInstructionalContent);
	 
	    // The form overwrites what was loaded from JSON; the workout's other properties, such as
	    // the id, are left as onCreate set them.
	    _workout.setName(etName.getText().toString());
	    _workout.setText(etText.getText().toString());
	    _workout.setDescription(etDescription.getText().toString());
	    _workout.setType(etType.getText().toString());
	    _workout.setUrlOfInstructionalContent(etUrlOfInstructionalContent.getText().toString());
	    
	    ConditionManager cm = ConditionManager.getInstance_2();
	    
	    // Local callback with the same dismiss, clear and finish pattern as the add case.
	    final class ActualModifyWorkoutCallback extends ModifyWorkoutCallback
	    {
			ProgressDialog progress;
			
			public ActualModifyWorkoutCallback(ProgressDialog pd) {
				progress = pd;
			}

			@Override
			public void onModifyWorkoutSuccess()
			{
				Log.d("TEST", "onModifyWorkoutSuccess");
				
				// CLEAN FIELDS 
				EditText etName = (EditText) findViewById(R.id.etName);
			    EditText etText = (EditText) findViewById(R.id.etText);
			    EditText etDescription = (EditText) findViewById(R.id.etDescription);
			    EditText etType = (EditText) findViewById(R.id.etType);
			    EditText etUrlOfInstructionalContent = (EditText) findViewById(R.id.etUrlOfInstructionalContent);
			   
			    etName.setText("");
			    etText.setText("");
			    etDescription.setText("");
			    etType.setText("");
			    etUrlOfInstructionalContent.setText("");
				
				progress.dismiss();
				// As with adding, only success closes the screen.
				finish();
				Toast.makeText(getApplicationContext() , "Workout Succesfully Modified!", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onModifyWorkoutHTTPError(HTTPException exception)
			{
				Log.d("ACT_SECRET", "onModifyWorkoutHTTPError");
				progress.dismiss();
				// The server's error message is shown so the user can correct the entries and
				// press Modify again.
				Toast.makeText(getApplicationContext() , "Modifying Workout Failed. " + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onModifyWorkoutError(Exception exception)
			{
				Log.d("ACT_SECRET", "onModifyWorkoutError");
				progress.dismiss();
				Toast.makeText(getApplicationContext() , "Modifying Workout Failed.", Toast.LENGTH_SHORT).show();
			}
	    }
		// The condition name and the updated workout go to ConditionManager together.
		cm.modifyWorkout(getApplicationContext(), conditionName, _workout, new ActualModifyWorkoutCallback(progress));
	}
	
	/**
	 * Delete a given workout for a given condition
	 * 
	 * @param view
	 */
	public void delete(View view)
	{
		// Deletes the loaded workout from conditionName behind a non-cancelable dialog.
		ProgressDialog progress;
	    progress = ProgressDialog.show(
	    this , getResources().getString(R.string.deleting_workout), getResources().getString(R.string.please_wait), true);
	    StyleUtils.progressDialogRestyling(getApplicationContext(), progress);
	    
	    EditText etName = (EditText) findViewById(R.id.etName);
	    EditText etText = (EditText) findViewById(R.id.etText);
	    EditText etDescription = (EditText) findViewById(R.id.etDescription);
	    EditText etType = (EditText) findViewById(R.id.etType);
	    EditText etUrlOfInstructionalContent = (EditText) findViewById(R.id.etUrlOfInstructionalContent);
	 
	    // The form is copied into _workout here too, but the request below carries only the
	    // workout's id.
	    _workout.setName(etName.getText().toString());
	    _workout.setText(etText.getText().toString());
	    _workout.setDescription(etDescription.getText().toString());
	    _workout.setType(etType.getText().toString());
	    _workout.setUrlOfInstructionalContent(etUrlOfInstructionalContent.getText().toString());
	    
	    ConditionManager cm = ConditionManager.getInstance_2();
	    
	    // Local callback mirroring the add and modify ones.
	    final class ActualDeleteWorkoutCallback extends DeleteWorkoutCallback
	    {
			ProgressDialog progress;
			
			public ActualDeleteWorkoutCallback(ProgressDialog pd) {
				progress = pd;
			}

			@Override
			public void onDeleteWorkoutSuccess()
			{
				Log.d("TEST", "onDeleteWorkoutSuccess");
				
				// CLEAN FIELDS 
				EditText etName = (EditText) findViewById(R.id.etName);
			    EditText etText = (EditText) findViewById(R.id.etText);
			    EditText etDescription = (EditText) findViewById(R.id.etDescription);
			    EditText etType = (EditText) findViewById(R.id.etType);
			    EditText etUrlOfInstructionalContent = (EditText) findViewById(R.id.etUrlOfInstructionalContent);
			   
			    etName.setText("");
			    etText.setText("");
			    etDescription.setText("");
			    etType.setText("");
			    etUrlOfInstructionalContent.setText("");
				
				progress.dismiss();
				// finish closes the screen only after a confirmed deletion.
				finish();
				Toast.makeText(getApplicationContext() , "Workout Succesfully Deleted!", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onDeleteWorkoutHTTPError(HTTPException exception)
			{
				Log.d("ACT_SECRET", "onDeleteWorkoutHTTPError");
				progress.dismiss();
				// On failure the screen stays open, so the user can press Delete again.
				Toast.makeText(getApplicationContext() , "Deleting Workout Failed. " + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onDeleteWorkoutError(Exception exception)
			{
				Log.d("ACT_SECRET", "onDeleteWorkoutError");
				progress.dismiss();
				Toast.makeText(getApplicationContext() , "Deleting Workout Failed.", Toast.LENGTH_SHORT).show();
			}
	    }
		// The id is sent as text together with the condition name to identify which workout to
		// remove.
		cm.deleteWorkout(getApplicationContext(), conditionName, String.valueOf(_workout.getId()), new ActualDeleteWorkoutCallback(progress));
	}

	public void cancel(View view)
	{
		// Cancel returns to the settings screen rather than to MainActivity; nothing is sent.
		Intent in = new Intent(this, DGHSettingsActivity.class);
		startActivity(in);
		finish();
	}

}
