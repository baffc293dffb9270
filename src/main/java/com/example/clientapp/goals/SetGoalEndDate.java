/*
 * Wizard step that picks a goal's end date. It takes goal_type, goal_measurement,
 * goal_target_measurement and goal_initial_measurement from the starting intent and sets the date
 * to now by default. A DateTimePickerFragment lets the user change the date, and save passes all
 * the values plus goal_end_date on to SetGoalFrequency.
 */
package com.example.clientapp.goals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.clientapp.DateTimePickerFragment;
import com.example.clientapp.MainActivity;
import com.example.clientapp.R;
import com.valtazo.RESTLayer.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class SetGoalEndDate extends Activity
{
	private Button dateEtxt;
	
	DateTimePickerFragment dateTimePickerFragment;
	/**
	 * End date as an ISO 8601 string; save forwards this value, not the button text.
	 */
	private String measurementDate;
	String goal_type;
	String goal_measurement;
	String goal_target_measurement;
	String goal_initial_measurement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.measurement_fragment_page_3);
		
		dateEtxt = (Button) findViewById(R.id.btDate);
		TextView tv = (TextView) findViewById(R.id.tvLabel);
		tv.setText(getResources().getString(R.string.set_goal_enddate));
		dateEtxt.setInputType(InputType.TYPE_NULL); // disable soft input
		
		goal_type = getIntent().getStringExtra("goal_type");
		goal_measurement = getIntent().getStringExtra("goal_measurement");
		goal_target_measurement = getIntent().getStringExtra("goal_target_measurement");
		goal_initial_measurement = getIntent().getStringExtra("goal_initial_measurement");
		
		Calendar c = Calendar.getInstance();
		
		Date measDate = c.getTime();
		// The date stays at the current time if the picker is never used.
		measurementDate = DateUtils.toISO8601(measDate);
		
		dateEtxt.setText(DateUtils.toFormat(measDate, DateUtils.getYearMonthDayHoursMinutesFormat()));
		
		dateEtxt.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				openDatePicker();
			}
		});
		
	}
	
	/**
	 * Goes to MainActivity rather than to the previous wizard step.
	 */
	public void back(View view) 
	{
		this.finish();
		
		Intent in = new Intent(this, MainActivity.class);
		startActivity(in);
	}

	/**
	 * Finishes before starting the next step; the extras are passed through unchanged, with
	 * goal_end_date added.
	 */
	public void save(View view) 
	{
		this.finish();
		
		Intent in = new Intent(this, SetGoalFrequency.class);
		in.putExtra("goal_measurement", goal_measurement);
		in.putExtra("goal_type", goal_type);
		in.putExtra("goal_target_measurement", goal_target_measurement);	
		in.putExtra("goal_initial_measurement", goal_initial_measurement);
		in.putExtra("goal_end_date", measurementDate);
		startActivity(in);
	}
	
public void openDatePicker() {
		
		this.dateTimePickerFragment = new DateTimePickerFragment(this,
		        new DateTimePickerFragment.IDateTimePickerListener() {
		          @Override
		          public void onSet(Dialog dialog, Calendar calendarSelected) {
		            // Stores the selection as ISO 8601 first and then formats that same string for
		            // the button, so the field and the label show the same moment.
		            SetGoalEndDate.this.measurementDate = DateUtils.toFormat(calendarSelected.getTime(),
		                DateUtils.getISO8601DateFormat());

		            dateEtxt.setText(DateUtils.toFormat(measurementDate, DateUtils.getYearMonthDayHoursMinutesFormat()));
		          }

		          // Cancelling keeps the previously chosen date.
		          @Override
		          public void onCancel() {
		          }
		        });
		// ..then call show method
		dateTimePickerFragment.show(getFragmentManager(), "picker");
	}
}
