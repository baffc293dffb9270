/*
 * A form for creating a goal under the condition whose name arrives in the "condition" intent
 * extra. The two date fields accept no typing: gaining focus opens a DateTimePickerFragment. The
 * picked moment is stored as an ISO 8601 string in fromDate or toDate, and the field shows a
 * year-month-day-hours-minutes version. done copies every field into a new Goal and sends it
 * through ConditionManager.addGoalToCondition. A local callback clears the form on success and
 * reports errors, closing the progress dialog in every case. cancel opens the settings screen and
 * closes this one.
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

import com.example.clientapp.dgh.DGHSettingsActivity;
import com.valtazo.RESTLayer.ConditionManager;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.callbacks.AddGoalCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Goal;

import java.util.Calendar;

public class GoalManagementActivity extends Activity implements View.OnFocusChangeListener {
	DateTimePickerFragment dateTimePickerFragment;
	/**
	 * Read from the intent in onCreate and sent with each goal so that it is attached to this
	 * condition.
	 */
	String conditionName;

	private EditText fromDateEtxt;
	private EditText toDateEtxt;
	/**
	 * Holds the picked start moment as an ISO 8601 string; it stays empty until a date is picked.
	 */
	private String fromDate;
	private String toDate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goal_management);

		// display the associated condition
		Bundle extras = getIntent().getExtras();
		// Requires a "condition" extra; an intent with no extras throws here.
		conditionName = extras.getString("condition");
		TextView tvValue = (TextView)findViewById(R.id.tvAssociatedCondition);
		tvValue.setText(conditionName);
		
		// define data pickers
		fromDateEtxt = (EditText) this.findViewById(R.id.etStartDate);
		toDateEtxt = (EditText) this.findViewById(R.id.etEndDate);
		
		// TYPE_NULL keeps the keyboard from opening, so the date pickers are the only way to fill
		// these fields.
		fromDateEtxt.setInputType(InputType.TYPE_NULL);
		toDateEtxt.setInputType(InputType.TYPE_NULL);

		fromDateEtxt.setOnFocusChangeListener(this);
		toDateEtxt.setOnFocusChangeListener(this);
		
		fromDate = "";
		toDate = "";

		// initialize spinners
		{
			Spinner sImportance = (Spinner)findViewById(R.id.importance_spinner);
			ArrayAdapter<CharSequence> importance_adapter = ArrayAdapter.createFromResource(this,
					R.array.importance_labels, R.layout.iplus_spinner);
			importance_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sImportance.setAdapter(importance_adapter);
		}		
		{
			Spinner sStatus = (Spinner)findViewById(R.id.status_spinner);
			ArrayAdapter<CharSequence> status_adapter = ArrayAdapter.createFromResource(this, R.array.status_labels,
					R.layout.iplus_spinner);
			status_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sStatus.setAdapter(status_adapter);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The picker opens only when a field gains focus, so tapping a field that already has
		// focus does not reopen it.
		if (v == fromDateEtxt && hasFocus) {
			dateTimePickerFragment = new DateTimePickerFragment(this, new DateTimePickerFragment.IDateTimePickerListener() {
				@Override
				public void onSet(Dialog dialog, Calendar calendarSelected) {
					// The ISO string is what gets sent; the display text is derived from that
					// stored string, not from the Calendar.
					fromDate = DateUtils.toFormat(calendarSelected.getTime(), DateUtils.getISO8601DateFormat());
					fromDateEtxt.setText(
							DateUtils.toFormat(fromDate, DateUtils.getYearMonthDayHoursMinutesFormat()));
				}

				@Override
				public void onCancel() {
				}
			});
			// Both pickers use the tag "picker", and each new fragment replaces the reference held
			// in dateTimePickerFragment.
			dateTimePickerFragment.show(getFragmentManager(), "picker");
		} else if (v == toDateEtxt && hasFocus) {
			dateTimePickerFragment = new DateTimePickerFragment(this, new DateTimePickerFragment.IDateTimePickerListener() {
				@Override
				public void onSet(Dialog dialog, Calendar calendarSelected) {
					toDate = DateUtils.toFormat(calendarSelected.getTime(), DateUtils.getISO8601DateFormat());
					toDateEtxt.setText(DateUtils.toFormat(toDate, DateUtils.getYearMonthDayHoursMinutesFormat()));
				}

				@Override
				public void onCancel() {
				}
			});
			dateTimePickerFragment.show(getFragmentManager(), "picker");
		}

	}

	public void done(View view) {
		// display a progress dialog
		final ProgressDialog progress = ProgressDialog.show(this, 
				getResources().getString(R.string.adding_goal), 
				getResources().getString(R.string.please_wait), true);
		// Restyled right after show(), while the goal is assembled and sent.
		StyleUtils.progressDialogRestyling(getApplicationContext(), progress);

		// extract data from the widgets
		EditText etName = (EditText) findViewById(R.id.etName);
		EditText etDescription = (EditText) findViewById(R.id.etDescription);
		EditText etMeasUnits = (EditText) findViewById(R.id.etMeasurementUnits);
		EditText etInitialMeas = (EditText) findViewById(R.id.etInitialMeasurement);
		EditText etTargetMeas = (EditText) findViewById(R.id.etTargetMeasurement);
		Spinner sImportance = (Spinner) findViewById(R.id.importance_spinner);
		Spinner sStatus = (Spinner) findViewById(R.id.status_spinner);
		EditText etFrequency = (EditText) findViewById(R.id.etFrequency);

		// create the new goal
		Goal goal = new Goal();
		goal.setName(etName.getText().toString());
		goal.setDescription(etDescription.getText().toString());
		// A date that was never picked is sent as an empty string.
		goal.setStartDate(fromDate);
		goal.setEndDate(toDate);
		goal.setMeasurementUnit(etMeasUnits.getText().toString());
		goal.setInitialMeasurement(etInitialMeas.getText().toString());
		goal.setTargetMeasurement(etTargetMeas.getText().toString());
		// The goal stores the spinner's label text, not its position.
		goal.setImportance(sImportance.getSelectedItem().toString());
		goal.setStatus(sStatus.getSelectedItem().toString());
		goal.setNotificationFrequency(etFrequency.getText().toString());

		// add the goal to the condition
		final class ActualAddGoalCallback extends AddGoalCallback {

			/**
			 * The dialog opened in done; each callback method below dismisses it.
			 */
			ProgressDialog progress;

			public ActualAddGoalCallback(ProgressDialog pd) {
				progress = pd;
			}

			@Override
			public void onAddGoalSuccess() {
				Log.d("TEST", "onAddGoalSuccess");
				// clean fields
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

				etName.setText("");
				etDescription.setText("");
				etStartDate.setText("");
				etEndDate.setText("");
				// The stored ISO strings are reset along with the visible fields, so the next goal
				// does not reuse the old dates.
				fromDate = "";
				toDate = "";
				etMeasUnits.setText("");
				etInitialMeas.setText("");
				etTargetMeas.setText("");
				etFrequency.setText("");
				// Puts both spinners back on their first entry.
				sImportance.setSelection(0);
				sStatus.setSelection(0);

				this.progress.dismiss();
				Toast.makeText(getApplicationContext(), "Goal Succesfully Added!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onAddGoalHTTPError(HTTPException exception) {
				Log.d("ACT_SECRET", "onAddGoalHTTPError");
				this.progress.dismiss();
				// The server's error text follows the fixed message after a space.
				Toast.makeText(getApplicationContext(), "Adding Goal Failed. " + exception.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onAddGoalError(Exception exception) {
				Log.d("ACT_SECRET", "onAddGoalError");
				this.progress.dismiss();
				Toast.makeText(getApplicationContext(), "Adding Goal Failed.", Toast.LENGTH_SHORT).show();
			}

		}
		ConditionManager cm = ConditionManager.getInstance_2();
		// The progress dialog stays on screen until the callback reports success or failure.
		cm.addGoalToCondition(getApplicationContext(), conditionName, goal, new ActualAddGoalCallback(progress));
	}
	
	/**
	 * Starts the settings screen and then finishes, so this form is removed from the back stack.
	 */
	public void cancel(View view) {
		// re-run the settings activity
		Intent in = new Intent(this, DGHSettingsActivity.class);
		startActivity(in);
		finish();
	}
}
