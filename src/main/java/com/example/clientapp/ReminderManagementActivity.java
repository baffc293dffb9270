/*
 * Adds a new reminder to the condition named by the launching intent. The start and end fields
 * cannot be typed into. When either gains focus it opens a DateTimePickerFragment, and the chosen
 * time is kept in fromDate or toDate as ISO 8601 while a shorter form is displayed. The frequency
 * spinner only switches which panels are visible: day checkboxes, the recurrent panel, or neither.
 * done() builds a Reminder from the form and sends it through ConditionManager.
 * ActualAddReminderCallback dismisses the progress dialog and, on success, clears the form so
 * another reminder can be entered.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.clientapp.dgh.DGHSettingsActivity;
import com.valtazo.RESTLayer.ConditionManager;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.callbacks.AddReminderCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Reminder;

import java.util.Calendar;

public class ReminderManagementActivity extends Activity implements View.OnFocusChangeListener{

    /**
     * Read from the "condition" extra and sent with every add request.
     */
    String conditionName;
	private EditText fromDateEtxt;
    private EditText toDateEtxt;
    DateTimePickerFragment dateTimePickerFragment;
    /**
     * ISO 8601 strings sent to the server; they stay empty until a date is picked.
     */
    private String fromDate;
    private String toDate;

   
	/**
     * Initialize contents of the Activity
     */
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
 
        setContentView(R.layout.reminder_management);

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras, since getExtras returns null without them and
        // this call would then throw.
        conditionName = bundle.getString("condition");
        TextView tvValue=(TextView)findViewById(R.id.tvAssociatedCondition);
        tvValue.setText(conditionName);

        /**
         * Date Picker initialization
         */
        fromDateEtxt = (EditText) findViewById(R.id.etStartDate);
        toDateEtxt = (EditText) findViewById(R.id.etEndDate);

        // TYPE_NULL suppresses the keyboard, so these fields change only through the picker.
        fromDateEtxt.setInputType(InputType.TYPE_NULL);
        toDateEtxt.setInputType(InputType.TYPE_NULL);

        //set the listeners
        fromDateEtxt.setOnFocusChangeListener(this);
        toDateEtxt.setOnFocusChangeListener(this);
        // Starting empty means done() sends empty strings, not null, when no date was chosen.
        fromDate = "";
		toDate = "";

        Spinner sFrequency = (Spinner)findViewById(R.id.sFrequency);
        ArrayAdapter<CharSequence> frequencies_adapter = ArrayAdapter.createFromResource(this, R.array.reminder_frequencies, R.layout.iplus_spinner);
		frequencies_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		sFrequency.setAdapter(frequencies_adapter);
		sFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view,
		            int position, long id) 
		    {
		    	// Assumes the spinner item layout's view is a TextView.
		    	String selected = (String)((TextView)view).getText();
		    	
		    	String customElement = getResources().getString(R.string.custom_element);
		    	String recurrentElement = getResources().getString(R.string.recurrent_element);
		    	
		        // The custom choice shows both day rows, the recurrent choice shows the interval
		        // panel, and any other choice hides all three.
		        if(selected.equals(customElement))
		        {
		        	((LinearLayout)findViewById(R.id.ll4Days)).setVisibility(LinearLayout.VISIBLE);
		        	((LinearLayout)findViewById(R.id.ll3Days)).setVisibility(LinearLayout.VISIBLE);
		        	findViewById(R.id.recurrent).setVisibility(View.GONE);
		        }
		        else if(selected.equals(recurrentElement))
		        {
		        	((LinearLayout)findViewById(R.id.ll4Days)).setVisibility(LinearLayout.GONE);
		        	((LinearLayout)findViewById(R.id.ll3Days)).setVisibility(LinearLayout.GONE);
		        	findViewById(R.id.recurrent).setVisibility(View.VISIBLE);
		        }
		        else
		        {
		        	((LinearLayout)findViewById(R.id.ll4Days)).setVisibility(LinearLayout.GONE);
		        	((LinearLayout)findViewById(R.id.ll3Days)).setVisibility(LinearLayout.GONE);
		        	findViewById(R.id.recurrent).setVisibility(View.GONE);
		        }
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) 
		    {

		    }
		});
    }

    @Override
    public void onFocusChange(final View v, boolean hasFocus) 
    {
        // The picker opens only when a field gains focus, not on every tap.
        if(v == fromDateEtxt && hasFocus)
        {
	    	dateTimePickerFragment = new DateTimePickerFragment(this, new DateTimePickerFragment.IDateTimePickerListener()
	        {
				@Override
				public void onSet(Dialog dialog, Calendar calendarSelected)
				{
					// The chosen time is stored as ISO 8601, and the displayed text is produced by
					// reformatting that stored string.
					fromDate = DateUtils.toFormat(calendarSelected.getTime(), DateUtils.getISO8601DateFormat());
				    fromDateEtxt.setText(DateUtils.toFormat(fromDate, DateUtils.getYearMonthDayHoursMinutesFormat()));
				}
	        		
	        	@Override
				public void onCancel()
				{
	
				}	
	        });
	    	
	    	// Both pickers are shown under the same fragment tag.
	    	dateTimePickerFragment.show(getFragmentManager(), "picker");
    	}
    	else
    	if(v == toDateEtxt && hasFocus)
    	{	    	
    		dateTimePickerFragment = new DateTimePickerFragment(this, new DateTimePickerFragment.IDateTimePickerListener()
	        {
				@Override
				public void onSet(Dialog dialog, Calendar calendarSelected)
				{
					toDate = DateUtils.toFormat(calendarSelected.getTime(), DateUtils.getISO8601DateFormat());	
				    toDateEtxt.setText(DateUtils.toFormat(toDate, DateUtils.getYearMonthDayHoursMinutesFormat()));				 
				 }
	        		
	        	@Override
				public void onCancel()
				{
	
				}
	        	
	        });
			
			dateTimePickerFragment.show(getFragmentManager(), "picker");
		}    	
    }
    
    public void done(View view)
    {
    	// The callback dismisses this progress dialog on success and on either kind of error.
    	ProgressDialog progress = ProgressDialog.show(this, getResources().getString(R.string.adding_reminder), getResources().getString(R.string.please_wait), true);
		StyleUtils.progressDialogRestyling(getApplicationContext(), progress);
		
		EditText etText = (EditText)findViewById(R.id.etName);
		EditText etDescription = (EditText)findViewById(R.id.etDescription);
		// The frequency sent is the free text in etFrequency, not the spinner choice or the day
		// checkboxes.
		EditText etFrequency = (EditText)findViewById(R.id.etFrequency);
		EditText etURL = (EditText)findViewById(R.id.etURLofContent);
		
		 Reminder reminder = new Reminder();
		    
		    reminder.setText(etText.getText().toString());
		    reminder.setDescription(etDescription.getText().toString());
		    reminder.setStartDate(fromDate);
		    reminder.setEndDate(toDate);
		    reminder.setFrequency(etFrequency.getText().toString());
		    reminder.setUrlOfContent(etURL.getText().toString());
		
		 
		ConditionManager cm = ConditionManager.getInstance_2();
		// The callback receives the progress dialog so it can dismiss it whatever the outcome.
		cm.addReminderToCondition(getApplicationContext(), conditionName, reminder, new ActualAddReminderCallback(progress));		
	}
    
    public void cancel(View view)
    {
    	// Opens the settings screen and finishes this one, so Back does not return to the form.
    	Intent in = new Intent(this, DGHSettingsActivity.class);
		startActivity(in);
		finish();
    }
    
    final class ActualAddReminderCallback extends AddReminderCallback 
	{
		ProgressDialog progress;
		
		public ActualAddReminderCallback(ProgressDialog pd)
		{
			progress = pd;
		}
		
		@Override
		public void onAddReminderSuccess() 
		{
			Log.d("TEST", "onAddReminderSuccess");
			// On success the text fields and both stored dates are reset, while the activity stays
			// open for another entry.
			EditText etText = (EditText)findViewById(R.id.etName);
			EditText etDescription = (EditText)findViewById(R.id.etDescription);
			EditText etStartDate = (EditText)findViewById(R.id.etStartDate);
			EditText etEndDate = (EditText)findViewById(R.id.etEndDate);
			EditText etFrequency = (EditText)findViewById(R.id.etFrequency);
			EditText etURL = (EditText)findViewById(R.id.etURLofContent);
			
			etText.setText("");
			etDescription.setText("");
			etStartDate.setText("");
			etEndDate.setText("");
			fromDate = "";
			toDate = "";
			etFrequency.setText("");
			etURL.setText("");
			
			progress.dismiss();
			Toast.makeText(getApplicationContext(), "Reminder Succesfully Added!", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onAddReminderHTTPError(HTTPException exception) 
		{ 
			Log.d("ACT_SECRET", "onAddReminderHTTPError");
			progress.dismiss();
			// The server's error message follows the fixed failure text.
			Toast.makeText(getApplicationContext(), "Adding Reminder Failed. " + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onAddReminderError(Exception exception) 
		{
			Log.d("ACT_SECRET", "onAddReminderError");
			progress.dismiss();
			Toast.makeText(getApplicationContext(), "Adding Reminder Failed.", Toast.LENGTH_SHORT).show();
		}
	}
}
