/*
 * Edits a goal in a form and saves it to the server when the device is online, or to a local cache
 * with a queued pending operation when it is not. onCreate reads the intent to decide between a
 * new and an existing goal, fills the form, and wires the two date fields to a date-time picker.
 * The done handler sends the form to addGoal or modifyGoal, which copy every field into the shared
 * goal object before choosing the online or offline path. In the online path the inner callback
 * classes finish the work: on success they clear the form, empty the local goal cache and return
 * to the goals list, and on error they only dismiss the progress dialog.
 */
package com.example.clientapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.clientapp.dgh.DGHConnectivityChangeListener;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.GoalStruct;
import com.valtazo.RESTLayer.cache.persistence.GoalsDB;
import com.valtazo.RESTLayer.cache.persistence.PendingOperation;
import com.valtazo.RESTLayer.cache.persistence.PendingOperationsDB;
import com.valtazo.RESTLayer.cache.persistence.UserDBEntry;
import com.valtazo.RESTLayer.callbacks.AddGoalCallback;
import com.valtazo.RESTLayer.callbacks.ModifyGoalCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Goal;
import com.valtazo.RESTLayer.marshalling.model.Goals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddUserGoalActivity extends Activity implements View.OnFocusChangeListener {

	/**
	 * Both date fields only display a readable form of the date; the value that is saved lives in
	 * fromDate and toDate.
	 */
	private EditText fromDateEtxt;
	private EditText toDateEtxt;
	/**
	 * Holds ISO 8601 strings, which addGoal and modifyGoal copy into the goal; the picker
	 * callbacks and onCreate keep them in step with the display fields.
	 */
	private String fromDate;
	private String toDate;
	/**
	 * Replaced each time a date field gains focus, so it only ever refers to the most recently
	 * shown picker.
	 */
	DateTimePickerFragment dateTimePickerFragment;
	/**
	 * A single instance edited in place: addGoal and modifyGoal overwrite its fields from the form
	 * and then send it or cache it.
	 */
	Goal goal;
	/**
	 * The GoalsDB row id used by the offline modify path; it stays 0 if the intent has no
	 * "goal_local_id" extra or if parsing the goal throws first.
	 */
	long goal_local_id;
	/**
	 * Chooses between addGoal and modifyGoal in done; it is true when the intent has no "newGoal"
	 * extra.
	 */
	boolean newGoal;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UserManager um = UserManager.getInstance_2();

		newGoal = getIntent().getBooleanExtra("newGoal", true);
		
		// If goalFromJSON throws, the exception is only printed and goal stays null, so the code
		// below falls into the new-goal branch with default dates.
		try {
			goal = um.goalFromJSON(getIntent().getStringExtra("goal"));
			goal_local_id = getIntent().getLongExtra("goal_local_id", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setContentView(R.layout.goal_management);
		
		// The name of the user stored in UserDBEntry is shown as the associated label on the form.
		UserDBEntry usr = new UserDBEntry(getApplicationContext());
		TextView tvValue = (TextView) findViewById(R.id.tvAssociatedCondition);
		tvValue.setText(usr.firstName + " " + usr.lastName);
		
		fromDateEtxt = (EditText) findViewById(R.id.etStartDate);
		toDateEtxt = (EditText) findViewById(R.id.etEndDate);
		
		// With no input type the soft keyboard does not edit these fields, so gaining focus serves
		// only to open the picker in onFocusChange.
		fromDateEtxt.setInputType(InputType.TYPE_NULL); 
		toDateEtxt.setInputType(InputType.TYPE_NULL);
		
		fromDateEtxt.setOnFocusChangeListener(this);
		toDateEtxt.setOnFocusChangeListener(this);
		
		Spinner sImportance = (Spinner) findViewById(R.id.importance_spinner);
		// Both spinners are filled from string-array resources, so the labels saved into the goal
		// are exactly those array entries.
		ArrayAdapter<CharSequence> importance_adapter = ArrayAdapter.createFromResource(this, R.array.importance_labels, R.layout.iplus_spinner);
		importance_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sImportance.setAdapter(importance_adapter);
		
		Spinner sStatus = (Spinner) findViewById(R.id.status_spinner);
		ArrayAdapter<CharSequence> status_adapter = ArrayAdapter.createFromResource(this, R.array.status_labels, R.layout.iplus_spinner);
		status_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sStatus.setAdapter(status_adapter);
		
		if(goal != null) {
			EditText etName = (EditText) findViewById(R.id.etName);
			EditText etDescription = (EditText) findViewById(R.id.etDescription);
			EditText etMeasUnits = (EditText) findViewById(R.id.etMeasurementUnits);
			EditText etInitialMeas = (EditText) findViewById(R.id.etInitialMeasurement);
			EditText etTargetMeas = (EditText) findViewById(R.id.etTargetMeasurement);
			EditText etFrequency = (EditText) findViewById(R.id.etFrequency);
			
			etName.setText(goal.getName());
			etDescription.setText(goal.getDescription());
			fromDate = goal.getStartDate();
			fromDateEtxt.setText(DateUtils.toFormat(fromDate, DateUtils.getYearMonthDayHoursMinutesFormat()));
			toDate = goal.getEndDate();
			toDateEtxt.setText(DateUtils.toFormat(toDate, DateUtils.getYearMonthDayHoursMinutesFormat()));
			
			etMeasUnits.setText(goal.getMeasurementUnit());
			etInitialMeas.setText(goal.getInitialMeasurement());
			etTargetMeas.setText(goal.getTargetMeasurement());
			etFrequency.setText(goal.getNotificationFrequency());
			
			int nChild = sImportance.getCount();
            if (nChild > 0)
            {
                // getPosition matches the stored importance text against the resource labels and
                // returns -1 when no label is equal to it.
                int spinnerPostion = importance_adapter.getPosition(goal.getImportance());
                sImportance.setSelection(spinnerPostion);
            }
            
            nChild = sStatus.getCount();
            if (nChild > 0)
            {
                int spinnerPostion = status_adapter.getPosition(goal.getStatus());
                sStatus.setSelection(spinnerPostion);
            }
		}
		else
		{
			// For a new goal the display fields stay blank, but fromDate and toDate still get
			// defaults: the start is the current moment and the end is that moment plus ten years.
			// For example, a start in year N at 09:30 gives an end in year N+10 at 09:30.
			goal = new Goal();
			Calendar c = Calendar.getInstance();
			Date startDate = c.getTime();
			fromDate = DateUtils.toISO8601(startDate);
			Log.d("TEST NEW GOAL", fromDate);
			c.add(Calendar.YEAR, 10);
			Date endDate = c.getTime();
			toDate = DateUtils.toISO8601(endDate);
			Log.d("TEST NEW GOAL", toDate);
		}

	}
	
	public void onFocusChange(View v, boolean hasFocus) {
		
		// The picker opens only when a date field gains focus, not when it loses focus, and each
		// field gets its own listener that writes only its own date.
		if(v == fromDateEtxt && hasFocus) {
			dateTimePickerFragment = new DateTimePickerFragment(this, new DateTimePickerFragment.IDateTimePickerListener() {

				public void onSet(Dialog dialog,Calendar calendarSelected) {
					// The chosen time is stored as ISO 8601 and then reformatted from that stored
					// string for display, so the display always matches the value that will be
					// saved.
					fromDate = DateUtils.toFormat(calendarSelected.getTime(), DateUtils.getISO8601DateFormat());
					fromDateEtxt.setText(DateUtils.toFormat(fromDate, DateUtils.getYearMonthDayHoursMinutesFormat()));
				}

				public void onCancel() { }

			});
			dateTimePickerFragment.show(getFragmentManager(), "picker");
		}
		else if(v == toDateEtxt && hasFocus) {
			dateTimePickerFragment = new DateTimePickerFragment(this, new DateTimePickerFragment.IDateTimePickerListener() {

				public void onSet(Dialog dialog,Calendar calendarSelected) {
					toDate = DateUtils.toFormat(calendarSelected.getTime(), DateUtils.getISO8601DateFormat());
					toDateEtxt.setText(DateUtils.toFormat(toDate, DateUtils.getYearMonthDayHoursMinutesFormat()));
				}

				public void onCancel() { }

			});
			dateTimePickerFragment.show(getFragmentManager(), "picker");
		}
		
	}
	
	public void addGoal(View view) {
		
		// The dialog is indeterminate; in the online path the callback dismisses it, and in the
		// offline path it is dismissed at the end of this method.
		ProgressDialog progress = ProgressDialog.show(this, getResources().getString(R.string.adding_goal), 
				getResources().getString(R.string.please_wait), true);
		StyleUtils.progressDialogRestyling(this.getApplicationContext(), progress);
		
		EditText etName = (EditText) findViewById(R.id.etName);
		EditText etDescription = (EditText) findViewById(R.id.etDescription);
		EditText etMeasUnits = (EditText) findViewById(R.id.etMeasurementUnits);
		EditText etInitialMeas = (EditText) findViewById(R.id.etInitialMeasurement);
		EditText etTargetMeas = (EditText) findViewById(R.id.etTargetMeasurement);
		Spinner sImportance = (Spinner) findViewById(R.id.importance_spinner);
		Spinner sStatus = (Spinner) findViewById(R.id.status_spinner);
		EditText etFrequency = (EditText) findViewById(R.id.etFrequency);
		
		// Every form value overwrites the shared goal; the dates come from fromDate and toDate,
		// not from the display text.
		goal.setName(etName.getText().toString());
		goal.setDescription(etDescription.getText().toString());
		goal.setStartDate(fromDate);
		goal.setEndDate(toDate);
		goal.setMeasurementUnit(etMeasUnits.getText().toString());
		goal.setInitialMeasurement(etInitialMeas.getText().toString());
		goal.setTargetMeasurement(etTargetMeas.getText().toString());
		goal.setImportance(sImportance.getSelectedItem().toString());
		goal.setStatus(sStatus.getSelectedItem().toString());
		goal.setNotificationFrequency(etFrequency.getText().toString());
				
		// addGoals takes a Goals collection, so the single goal is wrapped in one.
		Goals goals = new Goals();
		goals.getGoals().add(goal);
		
		// Online, the call returns at once and ActualAddGoalCallback handles the result; offline,
		// everything below runs synchronously on this thread.
		if (DGHConnectivityChangeListener.isOnline(this.getApplicationContext())) {

			UserManager um = UserManager.getInstance_2();
			um.addGoals(this.getApplicationContext(), goals, new ActualAddGoalCallback(progress));
			
		} else {
			/************** Case 2: Offline **************/
		
			GoalsDB gdb = new GoalsDB(this.getApplicationContext());
			// The row id returned by GoalsDB becomes the key of the pending "ADD" operation, which
			// links the queued operation to the cached goal.
			long local_id = gdb.newGoal(goal);
			
			PendingOperationsDB poDB = new PendingOperationsDB(this);
			PendingOperation po = new PendingOperation();
			po.entity_name = "goal";
			po.entity_ID = String.valueOf(local_id);
			po.operation = "ADD";
			List<PendingOperation> ops = new ArrayList<PendingOperation>();
			ops.add(po);
			poDB.addPendingOperations(ops);
			
			// Display success message
			Toast.makeText(this, "Report saved on local cache.", Toast.LENGTH_LONG).show(); 
			Log.d("TEST", "Goal Added");
			// The activity is finished and the goals list is started as a new activity, so the
			// list opens after the goal has been written to the cache.
			finish();
			Intent in = new Intent(this, GoalsActivity.class);
			startActivity(in);
			
			progress.dismiss();
		}
	}
	
	public void done(View view) {
		
		// newGoal was fixed in onCreate from the intent, so the same button either creates or
		// updates depending on how this screen was opened.
		if(newGoal) {
			addGoal(view);
		}
		else {
			modifyGoal(view);
		}
	}
	
	public void modifyGoal(View view) {
		
		ProgressDialog progress = ProgressDialog.show(this, getResources().getString(R.string.modifying_goal), 
				getResources().getString(R.string.please_wait), true);
		StyleUtils.progressDialogRestyling(this.getApplicationContext(), progress);
		
		EditText etName = (EditText) findViewById(R.id.etName);
		EditText etDescription = (EditText) findViewById(R.id.etDescription);
		EditText etMeasUnits = (EditText) findViewById(R.id.etMeasurementUnits);
		EditText etInitialMeas = (EditText) findViewById(R.id.etInitialMeasurement);
		EditText etTargetMeas = (EditText) findViewById(R.id.etTargetMeasurement);
		Spinner sImportance = (Spinner) findViewById(R.id.importance_spinner);
		Spinner sStatus = (Spinner) findViewById(R.id.status_spinner);
		EditText etFrequency = (EditText) findViewById(R.id.etFrequency);
		
		goal.setName(etName.getText().toString());
		goal.setDescription(etDescription.getText().toString());
		goal.setStartDate(fromDate);
		goal.setEndDate(toDate);
		goal.setMeasurementUnit(etMeasUnits.getText().toString());
		goal.setInitialMeasurement(etInitialMeas.getText().toString());
		goal.setTargetMeasurement(etTargetMeas.getText().toString());
		goal.setImportance(sImportance.getSelectedItem().toString());
		goal.setStatus(sStatus.getSelectedItem().toString());
		goal.setNotificationFrequency(etFrequency.getText().toString());
		
		// This mirrors addGoal, except that it sends the goal alone rather than a Goals collection
		// and works on an existing cache row instead of creating one.
		if (DGHConnectivityChangeListener.isOnline(this.getApplicationContext())) {

			UserManager um = UserManager.getInstance_2();
			um.modifyGoal(this.getApplicationContext(), goal, new ActualModifyGoalCallback(progress));
			
		} else {
			/************** Case 2: Offline **************/
			
			PendingOperationsDB poDB = new PendingOperationsDB(this);
			PendingOperation po = new PendingOperation();
			po.entity_name = "goal";
			// The pending operation is keyed by goal_local_id from the intent, not by a new row
			// id, so it points at the existing cached goal.
			po.entity_ID = String.valueOf(goal_local_id);
			po.operation = "MODIFY";
			List<PendingOperation> ops = new ArrayList<PendingOperation>();
			ops.add(po);
			poDB.addPendingOperations(ops);
			
			// GoalStruct pairs the edited goal with its local id so that updateGoal can find the
			// row to overwrite.
			GoalStruct gs = new GoalStruct();
			gs.goal = goal;
			gs.localID = goal_local_id;
			
			GoalsDB gdb = new GoalsDB(this.getApplicationContext());
			
			gdb.updateGoal(gs);
			
			// Display success message
			Toast.makeText(this, "Report saved on local cache.", Toast.LENGTH_LONG).show(); 
			Log.d("TEST", "Goal Updated");
			finish();
			Intent in = new Intent(this, GoalsActivity.class);
			startActivity(in);
			
			progress.dismiss();
		}
	}
	
	/**
	 * The form is discarded without saving, and any dates chosen in the picker are dropped along
	 * with it.
	 */
	public void cancel(View view) {
		
		Intent in = new Intent(this, GoalsActivity.class);
		startActivity(in);
		finish();
	}
	
	/**
	 * An inner class, so it can reach the activity's views, fields and context; it keeps the
	 * progress dialog passed in by modifyGoal so that it can dismiss it once the request ends.
	 */
	final class ActualModifyGoalCallback extends ModifyGoalCallback {
		
		ProgressDialog progress;
		
		public ActualModifyGoalCallback(ProgressDialog pd) {
			progress = pd;
		}
		
		@Override
		public void onModifyGoalSuccess() {

			Log.d("TEST", "onModifyGoalSuccess");
			
			EditText etName = (EditText) findViewById(R.id.etName);
			EditText etDescription = (EditText) findViewById(R.id.etDescription);
			EditText etStartDate = (EditText) findViewById(R.id.etStartDate);
			EditText etEndDate = (EditText) findViewById(R.id.etEndDate);
			EditText etMeasUnits = (EditText) findViewById(R.id.etMeasurementUnits);
			EditText etInitialMeas = (EditText) findViewById(R.id.etInitialMeasurement);
			EditText etTargetMeas = (EditText) findViewById(R.id.etTargetMeasurement);
			Spinner sImportance = (Spinner) findViewById(R.id.importance_spinner);
			Spinner sStatus = (Spinner) findViewById(R.id.status_spinner);
			EditText etFrequency = (EditText) findViewById(R.id.etFrequency);
			
			// The form fields and the stored date strings are reset before leaving, and both
			// spinners go back to their first label.
			etName.setText("");
			etDescription.setText("");
			fromDate = "";
			etStartDate.setText("");
			toDate = "";
			etEndDate.setText("");
			etMeasUnits.setText("");
			etInitialMeas.setText("");
			etTargetMeas.setText("");
			etFrequency.setText("");
			sImportance.setSelection(0);
			sStatus.setSelection(0);
			
			// deleteAllGoals empties every cached goal row, not only the one that was just
			// modified.
			GoalsDB gdb = new GoalsDB(getApplicationContext());
			gdb.deleteAllGoals();
			
			finish();
			Intent in = new Intent(AddUserGoalActivity.this, GoalsActivity.class);
			startActivity(in);
				
			progress.dismiss();
			
			// Display success message
			Toast.makeText(getApplicationContext(), "Goal Succesfully Modified!", Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * On either error the activity stays open with the form still filled in, so the user can
		 * press done again; only the dialog is dismissed.
		 */
		@Override
		public void onModifyGoalHTTPError(HTTPException exception) {
			
			Log.d("ACT_SECRET", "onModifyGoalHTTPError");
			progress.dismiss();
			Toast.makeText(getApplicationContext(), "Adding Goal Failed. " + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onModifyGoalError(Exception exception) {
			
			Log.d("ACT_SECRET", "onModifyGoalError");
			progress.dismiss();
			Toast.makeText(getApplicationContext(), "Adding Goal Failed.", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Same structure as ActualModifyGoalCallback, but built by addGoal for the addGoals request.
	 */
	final class ActualAddGoalCallback extends AddGoalCallback {
		
		ProgressDialog progress;
		
		public ActualAddGoalCallback(ProgressDialog pd) {
			progress = pd;
		}
		
		@Override
		public void onAddGoalSuccess() {

			Log.d("TEST", "onAddGoalSuccess");
			
			EditText etName = (EditText) findViewById(R.id.etName);
			EditText etDescription = (EditText) findViewById(R.id.etDescription);
			EditText etStartDate = (EditText) findViewById(R.id.etStartDate);
			EditText etEndDate = (EditText) findViewById(R.id.etEndDate);
			EditText etMeasUnits = (EditText) findViewById(R.id.etMeasurementUnits);
			EditText etInitialMeas = (EditText) findViewById(R.id.etInitialMeasurement);
			EditText etTargetMeas = (EditText) findViewById(R.id.etTargetMeasurement);
			Spinner sImportance = (Spinner) findViewById(R.id.importance_spinner);
			Spinner sStatus = (Spinner) findViewById(R.id.status_spinner);
			EditText etFrequency = (EditText) findViewById(R.id.etFrequency);
			
			// The same reset as in the modify callback, followed by emptying the whole goal cache
			// and returning to the goals list.
			etName.setText("");
			etDescription.setText("");
			fromDate = "";
			etStartDate.setText("");
			toDate = "";
			etEndDate.setText("");
			etMeasUnits.setText("");
			etInitialMeas.setText("");
			etTargetMeas.setText("");
			etFrequency.setText("");
			sImportance.setSelection(0);
			sStatus.setSelection(0);
			
			GoalsDB gdb = new GoalsDB(getApplicationContext());
			gdb.deleteAllGoals();
			
			finish();
			Intent in = new Intent(AddUserGoalActivity.this, GoalsActivity.class);
			startActivity(in);
				
			progress.dismiss();
			
			// Display success message
			Toast.makeText(getApplicationContext(), "Goal Succesfully Added!", Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * HTTP errors add the server's error message to the toast, while onAddGoalError shows only
		 * the fixed text.
		 */
		@Override
		public void onAddGoalHTTPError(HTTPException exception) {
			
			Log.d("ACT_SECRET", "onAddGoalHTTPError");
			progress.dismiss();
			Toast.makeText(getApplicationContext(), "Adding Goal Failed. " + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onAddGoalError(Exception exception) {
			
			Log.d("ACT_SECRET", "onAddGoalError");
			progress.dismiss();
			Toast.makeText(getApplicationContext(), "Adding Goal Failed.", Toast.LENGTH_SHORT).show();
		}
		
	}
	
}
