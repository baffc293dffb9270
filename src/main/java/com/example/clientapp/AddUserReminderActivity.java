/*
 * Shows a form for creating or editing a single reminder and saves it either to the server or,
 * when offline, to local storage with a queued pending operation. onCreate reads the intent. Its
 * "newReminder" flag decides whether done adds or modifies. An optional JSON "reminder" and
 * "reminder_localID" fill the form. The date fields open a date-time picker on focus, and
 * addReminder and modifyReminder copy the stored dates and the frequency text built by
 * getFrequencyValue into the shared reminder object. Online saves finish in the inner callback
 * classes, which close the progress dialog and return to RemindersActivity on success.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.clientapp.dgh.DGHConnectivityChangeListener;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.PendingOperation;
import com.valtazo.RESTLayer.cache.persistence.PendingOperationsDB;
import com.valtazo.RESTLayer.cache.persistence.ReminderStruct;
import com.valtazo.RESTLayer.cache.persistence.RemindersDB;
import com.valtazo.RESTLayer.cache.persistence.UserDBEntry;
import com.valtazo.RESTLayer.callbacks.AddReminderCallback;
import com.valtazo.RESTLayer.callbacks.ModifyReminderCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Reminder;
import com.valtazo.RESTLayer.marshalling.model.Reminders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddUserReminderActivity extends Activity implements View.OnFocusChangeListener{
	
	/**
	 * Read-only date boxes; their text changes only through the picker shown by onFocusChange or
	 * when onCreate loads a reminder.
	 */
	private EditText fromDateEtxt;
    private EditText toDateEtxt;
    DateTimePickerFragment dateTimePickerFragment;
    
    /**
     * Start and end values handed to the reminder on save. They are set from the loaded reminder,
     * from the defaults in onCreate, or as ISO 8601 text by the picker, and the success callbacks
     * reset both to empty.
     */
    private String fromDate;
    private String toDate;
    
    /**
     * Taken from the intent with a default of true; done uses it to pick addReminder or
     * modifyReminder.
     */
    boolean newReminder;
    /**
     * Local database row id of the edited reminder, used only by the offline path of
     * modifyReminder. It stays 0 when the extra is absent or when JSON parsing throws before it is
     * read.
     */
    long reminder_localID;
    
    /**
     * The one reminder object the form edits; add and modify overwrite its fields from the form
     * before sending or caching it.
     */
    Reminder reminder;
    
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		
		UserManager um = UserManager.getInstance_2();
		// Without the extra the screen behaves as a new reminder, so done calls addReminder.
		newReminder = getIntent().getBooleanExtra("newReminder", true);
		try 
		{
			// If parsing throws, the exception is only printed, reminder stays null and the local
			// id is not read, so the screen falls through to the new-reminder defaults below.
			reminder = um.reminderFromJSON(getIntent().getStringExtra("reminder"));
			reminder_localID = getIntent().getLongExtra("reminder_localID", 0);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		setContentView(R.layout.reminder_management);
		
		// UserDBEntry supplies the first and last name shown in this label.
		UserDBEntry usr = new UserDBEntry(getApplicationContext());
		TextView tvValue = (TextView) findViewById(R.id.tvAssociatedCondition);
		tvValue.setText(usr.firstName+" "+usr.lastName);
		
		fromDateEtxt = (EditText) findViewById(R.id.etStartDate);
        toDateEtxt = (EditText) findViewById(R.id.etEndDate);

        // TYPE_NULL keeps the soft keyboard from opening, so these fields are filled only through
        // the picker that onFocusChange shows.
        fromDateEtxt.setInputType(InputType.TYPE_NULL);
        toDateEtxt.setInputType(InputType.TYPE_NULL);
        
        fromDateEtxt.setOnFocusChangeListener(this);
        toDateEtxt.setOnFocusChangeListener(this);
        
        //Get Reference to variables
        Spinner sFrequency = (Spinner) findViewById(R.id.sFrequency);

        //Setting the value of spinner
        //Frequency spinner
        ArrayAdapter<CharSequence> frequencies_adapter = ArrayAdapter.createFromResource(this, R.array.reminder_frequencies, R.layout.iplus_spinner);
        // Specify the layout to use when the list of choices appears
        frequencies_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        sFrequency.setAdapter(frequencies_adapter);
        // Shows the two day rows for the custom choice and the every-N panel for the recurrent
        // choice, and hides both for any other entry; getFrequencyValue later reads the same
        // widgets.
        sFrequency.setOnItemSelectedListener(
        	new AdapterView.OnItemSelectedListener()
        	{
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,	int arg2, long arg3) 
				{
					// Matching is on the shown label text rather than the position, so the spinner
					// row view must be a TextView and its text must equal the resource string.
					String selected = (String)((TextView) arg1).getText();
					String customElement = getResources().getString(R.string.custom_element);
					String recurrentElement = getResources().getString(R.string.recurrent_element);
					
					if(selected.equals(customElement))
					{
						((LinearLayout) findViewById(R.id.ll4Days)).setVisibility(View.VISIBLE);
						((LinearLayout) findViewById(R.id.ll3Days)).setVisibility(View.VISIBLE);
						findViewById(R.id.recurrent).setVisibility(View.GONE);
					}
					else if(selected.equals(recurrentElement))
					{
						((LinearLayout) findViewById(R.id.ll4Days)).setVisibility(View.GONE);
						((LinearLayout) findViewById(R.id.ll3Days)).setVisibility(View.GONE);
						findViewById(R.id.recurrent).setVisibility(View.VISIBLE);
					}
					else
					{
						((LinearLayout) findViewById(R.id.ll4Days)).setVisibility(View.GONE);
						((LinearLayout) findViewById(R.id.ll3Days)).setVisibility(View.GONE);
						findViewById(R.id.recurrent).setVisibility(View.GONE);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
        	});
        
        // Editing: the date boxes show the reminder's dates in year-month-day hours-minutes form,
        // while fromDate and toDate keep the reminder's own strings.
        if(reminder != null)
        {
        	//Get Reference to variables
            EditText etName = (EditText) findViewById(R.id.etName);
            EditText etDescription = (EditText) findViewById(R.id.etDescription);
            EditText etURL = (EditText) findViewById(R.id.etURLofContent);

            //Setting the data
            etName.setText(reminder.getText());
            etDescription.setText(reminder.getDescription());
            fromDate = reminder.getStartDate();
            fromDateEtxt.setText(DateUtils.toFormat(fromDate, DateUtils.getYearMonthDayHoursMinutesFormat()));
            toDate = reminder.getEndDate();
            toDateEtxt.setText(DateUtils.toFormat(toDate, DateUtils.getYearMonthDayHoursMinutesFormat()));
            etURL.setText(reminder.getUrlOfContent());
            // The listener above is already registered when this sets the selection, so the panel
            // for the restored choice is shown as well.
            setFrequencySpinner(reminder.getFrequency(), frequencies_adapter);
        }
        else
        {
        	// New reminder: the defaults run from now to ten years later, so a start at noon today
        	// gives an end at noon on the same date ten years on. The date boxes stay empty on
        	// screen, but saving without picking uses these values.
        	reminder = new Reminder();
        	
        	Calendar c = Calendar.getInstance();
            Date startDate = c.getTime();
            fromDate = DateUtils.toISO8601(startDate);
            Log.d("TEST NEW REMINDER", fromDate);
            
            c.add(Calendar.YEAR, 10);
            Date endDate = c.getTime();
            toDate = DateUtils.toISO8601(endDate);
            Log.d("TEST NEW REMINDER", toDate);
        }
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		
		// The picker opens only when a date field gains focus, so tapping a field that already has
		// focus does not reopen it. Each field gets its own picker and listener, and cancelling
		// leaves the stored date unchanged.
		if (view == fromDateEtxt && hasFocus) 
		{	
	        dateTimePickerFragment = new DateTimePickerFragment(this, new DateTimePickerFragment.IDateTimePickerListener() {
	            @Override
	            public void onSet(Dialog dialog, Calendar calendarSelected) {
	            	// Stored as ISO 8601 for the reminder, then converted to the shorter display
	            	// form for the text box.
	            	AddUserReminderActivity.this.fromDate = DateUtils.toFormat(calendarSelected.getTime(), DateUtils.getISO8601DateFormat());
	                fromDateEtxt.setText(DateUtils.toFormat(fromDate, DateUtils.getYearMonthDayHoursMinutesFormat()));
	            }

	            @Override
	            public void onCancel() {
	            }
	        });
	        dateTimePickerFragment.show(getFragmentManager(), "picker");
		} 
		else if (view == toDateEtxt && hasFocus) 
		{
	        dateTimePickerFragment = new DateTimePickerFragment(this, new DateTimePickerFragment.IDateTimePickerListener() {
	            @Override
	            public void onSet(Dialog dialog, Calendar calendarSelected) {
	                AddUserReminderActivity.this.toDate = DateUtils.toFormat(calendarSelected.getTime(), DateUtils.getISO8601DateFormat());
	                toDateEtxt.setText(DateUtils.toFormat(toDate, DateUtils.getYearMonthDayHoursMinutesFormat()));
	            }

	            @Override
	            public void onCancel() {
	            }
	        });
	        dateTimePickerFragment.show(getFragmentManager(), "picker");
		}
	}
	
	/**
	 * Copies the form into reminder. Online, it sends the reminder to the server, and
	 * ActualAddReminderCallback finishes the work and dismisses the dialog. Offline, it stores the
	 * reminder locally and queues an ADD operation.
	 */
	public void addReminder(View view)
	{		
		ProgressDialog progress = ProgressDialog.show(this, getResources().getString(R.string.adding_reminder), getResources().getString(R.string.please_wait), true);
		StyleUtils.progressDialogRestyling(getApplicationContext(), progress);
				
		//Get Reference to variables
        EditText etName = (EditText) findViewById(R.id.etName);
        EditText etDescription = (EditText) findViewById(R.id.etDescription);
        EditText etURL = (EditText) findViewById(R.id.etURLofContent);
        
		reminder.setText(etName.getText().toString());
		reminder.setDescription(etDescription.getText().toString());
		reminder.setStartDate(fromDate);
		reminder.setEndDate(toDate);
		reminder.setFrequency(getFrequencyValue());
		reminder.setUrlOfContent(etURL.getText().toString());
		
		// addReminders takes a Reminders collection, so the single reminder is wrapped in one.
		Reminders reminders = new Reminders();
		reminders.getReminders().add(reminder);
		
		
		if(DGHConnectivityChangeListener.isOnline(this.getApplicationContext()))
		{
			UserManager um = UserManager.getInstance_2();
			
			um.addReminders(getApplicationContext(), reminders, new ActualAddReminderCallback(progress));
		}
		else
		{
			// Offline: the local row id returned by newReminder becomes the pending operation's
			// entity_ID, which links the queued ADD to the cached reminder.
			RemindersDB rdb = new RemindersDB(this.getApplicationContext());
			long entity_ID = rdb.newReminder(reminder);
			
			
			PendingOperationsDB poDB = new PendingOperationsDB(AddUserReminderActivity.this);
			PendingOperation po = new PendingOperation();
			
			po.entity_name = "reminder";
			po.entity_ID = String.valueOf(entity_ID);
			po.operation = "ADD";
			
			List<PendingOperation> ops = new ArrayList<PendingOperation>();
			ops.add(po);
			
			poDB.addPendingOperations(ops);
			
			
			Toast.makeText(AddUserReminderActivity.this, getResources().getString(R.string.reminder_modify_cache), Toast.LENGTH_LONG).show();
			Log.d("TEST", "Reminder Added");
			// finish only marks the activity for closing, so the lines after it still run:
			// RemindersActivity starts and the dialog is dismissed.
			finish();
			Intent in = new Intent(this, RemindersActivity.class);
	    	startActivity(in);
			
			progress.dismiss();
		}
	}
	
	//Utility Method 
	private String getFrequencyValue()
	{
		Spinner sFrequency = (Spinner) findViewById(R.id.sFrequency);
		// Starts empty; if it is still empty at the end, the selected spinner label itself is
		// returned.
		String freqString = "";
        
        String selElement = sFrequency.getSelectedItem().toString();
        String compareElement = getResources().getString(R.string.custom_element);
        
        if(selElement.equals(compareElement))
        {
        	// Custom days start with "ON", and every checked day is preceded by "_". For example,
        	// Monday and Friday checked gives "ON_<Monday label>_<Friday label>". With no day checked
        	// the result is just "ON", so the fallback below never applies to the custom choice.
        	freqString = "ON";
        	CheckBox cbSunday = (CheckBox) findViewById(R.id.cbSunday);
        	CheckBox cbMonday = (CheckBox) findViewById(R.id.cbMonday);
        	CheckBox cbTuesday = (CheckBox) findViewById(R.id.cbTuesday);
        	CheckBox cbWednesday = (CheckBox) findViewById(R.id.cbWednesday);
        	CheckBox cbThursday = (CheckBox) findViewById(R.id.cbThursday);
        	CheckBox cbFriday = (CheckBox) findViewById(R.id.cbFriday);
        	CheckBox cbSaturday = (CheckBox) findViewById(R.id.cbSaturday);
        	
        	if(cbSunday.isChecked())
				freqString += "_" + cbSunday.getText().toString();
        	if(cbMonday.isChecked())
			{
        		if(!"".equals(freqString))
        			freqString += "_";
        		
        		freqString += cbMonday.getText().toString();
			}
        	if(cbTuesday.isChecked())
			{
        		if(!"".equals(freqString))
        			freqString += "_";
        		
        		freqString += cbTuesday.getText().toString();
			}
        	if(cbWednesday.isChecked())
			{
        		if(!"".equals(freqString))
        			freqString += "_";
        		
        		freqString += cbWednesday.getText().toString();
			}
        	if(cbThursday.isChecked())
			{
        		if(!"".equals(freqString))
        			freqString += "_";
        		
        		freqString += cbThursday.getText().toString();
			}
        	if(cbFriday.isChecked())
			{
        		if(!"".equals(freqString))
        			freqString += "_";
        		
        		freqString += cbFriday.getText().toString();
			}
        	if(cbSaturday.isChecked())
			{
        		if(!"".equals(freqString))
        			freqString += "_";
        		
        		freqString += cbSaturday.getText().toString();
			}
        }
        else if(sFrequency.getSelectedItem().toString().equals(getResources().getString(R.string.recurrent_element)))
        {
        	// If no unit button is checked the value stays "EVERY_", which is not empty, so the
        	// fallback below does not replace it. With 15 typed and Hours checked the result is
        	// "EVERY_15_HOURS"; the count text goes in exactly as typed.
        	freqString = "EVERY_";
        	
        	EditText etEvery = (EditText) findViewById(R.id.etEvery);
        	RadioButton rbMinutes = (RadioButton) findViewById(R.id.rbMinutes);
        	RadioButton rbHours = (RadioButton) findViewById(R.id.rbHours);
        	RadioButton rbDays = (RadioButton) findViewById(R.id.rbDays);
        	
        	if(rbMinutes.isChecked())
        		freqString = String.format("EVERY_%s_MINUTES", etEvery.getText());
        	else if(rbHours.isChecked())
        		freqString = String.format("EVERY_%s_HOURS", etEvery.getText());
        	else if(rbDays.isChecked())
        		freqString = String.format("EVERY_%s_DAYS", etEvery.getText());
        }
        
        //Neither the custom nor the recurrent element has been selected
        if("".equals(freqString))
        	freqString = sFrequency.getSelectedItem().toString();
        
        // Shows the encoded value in a short toast on every call, which includes each save from
        // addReminder and modifyReminder.
        Toast.makeText(AddUserReminderActivity.this, freqString, Toast.LENGTH_SHORT).show();
	    
	    return freqString;
	}
	
	/**
	 * Reverses getFrequencyValue for a loaded reminder. An exact spinner entry is selected as it
	 * is. A value starting with "EVERY_" restores the unit and count under the recurrent choice.
	 * Anything else is treated as custom days.
	 */
	private void setFrequencySpinner(String freqString, ArrayAdapter<CharSequence> frequencies_adapter)
	{
		Spinner sFrequency = (Spinner) findViewById(R.id.sFrequency);
        
        String[] freqArray = getResources().getStringArray(R.array.reminder_frequencies);
        String selectedItem = null;
        
        // Checked against the same string array the adapter was built from, so getPosition below
        // finds the entry.
        if(Arrays.asList(freqArray).contains(freqString))
        {
        	selectedItem = freqString;
        }
        else if(!freqString.startsWith("EVERY_"))
        {
        	selectedItem = getResources().getString(R.string.custom_element);
        	
        	CheckBox cbSunday = (CheckBox) findViewById(R.id.cbSunday);
        	CheckBox cbMonday = (CheckBox) findViewById(R.id.cbMonday);
        	CheckBox cbTuesday = (CheckBox) findViewById(R.id.cbTuesday);
        	CheckBox cbWednesday = (CheckBox) findViewById(R.id.cbWednesday);
        	CheckBox cbThursday = (CheckBox) findViewById(R.id.cbThursday);
        	CheckBox cbFriday = (CheckBox) findViewById(R.id.cbFriday);
        	CheckBox cbSaturday = (CheckBox) findViewById(R.id.cbSaturday);
        	
        	// A day is checked when its name appears anywhere in the stored text, so this
        	// substring test ignores the order and the separators of the value.
        	if(freqString.contains(getResources().getString(R.string.sunday)))
        		cbSunday.setChecked(true);
        	if(freqString.contains(getResources().getString(R.string.monday)))
        		cbMonday.setChecked(true);
        	if(freqString.contains(getResources().getString(R.string.tuesday)))
        		cbTuesday.setChecked(true);
        	if(freqString.contains(getResources().getString(R.string.wednesday)))
        		cbWednesday.setChecked(true);
        	if(freqString.contains(getResources().getString(R.string.thursday)))
        		cbThursday.setChecked(true);
        	if(freqString.contains(getResources().getString(R.string.friday)))
        		cbFriday.setChecked(true);
        	if(freqString.contains(getResources().getString(R.string.saturday)))
        		cbSaturday.setChecked(true);
        }
        else if(freqString.startsWith("EVERY_"))
        {
        	// The count is the second "_" field: "EVERY_15_MINUTES".split("_")[1] gives "15". A
        	// value of just "EVERY_" gives an empty count.
        	selectedItem = getResources().getString(R.string.recurrent_element);
        	
        	// If no suffix matches, every unit button is left as it was, while the count is still
        	// filled in.
        	if(freqString.endsWith("_MINUTES"))
        		((RadioButton) findViewById(R.id.rbMinutes)).setChecked(true);
        	else if(freqString.endsWith("_HOURS"))
        		((RadioButton) findViewById(R.id.rbHours)).setChecked(true);
        	else if(freqString.endsWith("_DAYS"))
        		((RadioButton) findViewById(R.id.rbDays)).setChecked(true);
        	
        	((EditText) findViewById(R.id.etEvery)).setText(freqString.split("_", -1)[1]);
        }
        
        // getPosition looks selectedItem up in the adapter; choosing custom or recurrent needs
        // those resource strings to be entries of reminder_frequencies.
        int nChild = sFrequency.getCount();
        if(nChild>0)
        {
        	int spinnerPostion = frequencies_adapter.getPosition(selectedItem);
            sFrequency.setSelection(spinnerPostion);
        }
	}
	
	/**
	 * Routes by newReminder, which onCreate sets from the intent.
	 */
	public void done(View view)
	{
		if(newReminder)
			addReminder(view);
		else
			modifyReminder(view);
	}
	
	/**
	 * Copies the form the same way as addReminder. Online, it sends the existing reminder through
	 * modifyReminder. Offline, it queues a MODIFY for reminder_localID and updates that cached row
	 * instead of inserting a new one.
	 */
	public void modifyReminder(View view)
	{
		ProgressDialog progress = ProgressDialog.show(this, getResources().getString(R.string.modifying_reminder), getResources().getString(R.string.please_wait), true);
		StyleUtils.progressDialogRestyling(getApplicationContext(), progress);
		
		//Get Reference to variables
        EditText etName = (EditText) findViewById(R.id.etName);
        EditText etDescription = (EditText) findViewById(R.id.etDescription);
        EditText etURL = (EditText) findViewById(R.id.etURLofContent);
        
		reminder.setText(etName.getText().toString());
		reminder.setDescription(etDescription.getText().toString());
		reminder.setStartDate(fromDate);
		reminder.setEndDate(toDate);
		reminder.setFrequency(getFrequencyValue());
		reminder.setUrlOfContent(etURL.getText().toString());
		
		if(DGHConnectivityChangeListener.isOnline(this.getApplicationContext()))
		{
			UserManager um = UserManager.getInstance_2();
			um.modifyReminder(getApplicationContext(), reminder, new ActualModifyReminderCallback(progress));
		}
		else
		{
			// The queued operation and the updated row share reminder_localID, which is 0 when the
			// intent carried no id.
			PendingOperationsDB poDB = new PendingOperationsDB(AddUserReminderActivity.this);
			PendingOperation po = new PendingOperation();
			
			po.entity_name = "reminder";
			po.entity_ID = String.valueOf(reminder_localID);
			po.operation = "MODIFY";
			
			List<PendingOperation> ops = new ArrayList<PendingOperation>();
			ops.add(po);
			
			poDB.addPendingOperations(ops);
			
			
			ReminderStruct rs = new ReminderStruct();
			rs.localID = reminder_localID;
			rs.rm = reminder;
			
			RemindersDB rdb = new RemindersDB(this.getApplicationContext());
			rdb.updateReminder(rs);
						
			Toast.makeText(AddUserReminderActivity.this, getResources().getString(R.string.reminder_modify_cache), Toast.LENGTH_LONG).show();
			Log.d("TEST", "Reminder Updated");
			finish();
			Intent in = new Intent(this, RemindersActivity.class);
	    	startActivity(in);
			
			progress.dismiss();
		}
	}
	
	/**
	 * Returns to the reminders list without saving; neither reminder nor the local stores are
	 * touched.
	 */
	public void cancel(View view)
	{
		Intent in = new Intent(this, RemindersActivity.class);
    	startActivity(in);
    	finish();
	}
	
	
	
	
	//Inner Classes Declaration
	public final class ActualAddReminderCallback extends AddReminderCallback
	{
		/**
		 * Dialog opened by addReminder; every outcome in this callback dismisses it.
		 */
		ProgressDialog progress;
		
		public ActualAddReminderCallback(ProgressDialog pd)
		{
			progress = pd;
		}
		
		/**
		 * Clears the form and the stored dates and empties the local reminders table. It then
		 * closes this screen and opens RemindersActivity with UPDATE_REMINDER set to true.
		 */
		@Override
		public void onAddReminderSuccess() 
		{
			Log.d("TEST", "onAddMeasurableReminderSuccess");
			
			//Get Reference to variables
	        EditText etName = (EditText) findViewById(R.id.etName);
	        EditText etDescription = (EditText) findViewById(R.id.etDescription);
	        EditText etStartDate = (EditText) findViewById(R.id.etStartDate);
	        EditText etEndDate = (EditText) findViewById(R.id.etEndDate);
	        Spinner sFrequency = (Spinner) findViewById(R.id.sFrequency);
	        EditText etURL = (EditText) findViewById(R.id.etURLofContent);
			
			//Setting the data
	        etName.setText("");
	        etDescription.setText("");
	        fromDate = "";
	        etStartDate.setText("");
	        toDate = "";
	        etEndDate.setText("");
	        sFrequency.setSelection(0);
	        etURL.setText("");
	        
	        RemindersDB rdb = new RemindersDB(AddUserReminderActivity.this.getApplicationContext());
			rdb.deleteAllReminders();
	        	
	        progress.dismiss();
	        				
			AddUserReminderActivity.this.finish();
			Intent in = new Intent(AddUserReminderActivity.this, RemindersActivity.class);
			in.putExtra("UPDATE_REMINDER", true);
	    	startActivity(in);
	        
			Toast.makeText(AddUserReminderActivity.this.getApplicationContext(),
					"Reminder Succesfully Added!", Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * On failure the dialog closes but the activity stays open with the form intact, so the
		 * user can try again; the HTTP variant adds the server's error message to the toast.
		 */
		@Override
		public void onAddReminderHTTPError(HTTPException exception) 
		{
			Log.d("ACT_SECRET", "onAddMeasurableReminderHTTPError");
	        progress.dismiss();
			Toast.makeText(AddUserReminderActivity.this.getApplicationContext(),
					"Adding Reminder Failed. " + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onAddReminderError(Exception exception) 
		{
			Log.d("ACT_SECRET", "onAddMeasurableReminderError");
	        progress.dismiss();
			Toast.makeText(AddUserReminderActivity.this.getApplicationContext(),
					"Adding Reminder Failed.", Toast.LENGTH_SHORT).show();
		}	
	}
	
	/**
	 * Works like ActualAddReminderCallback for modifyReminder. On success it does the same form
	 * clearing, cache emptying and return to RemindersActivity, and on errors it dismisses the
	 * dialog and shows a toast.
	 */
	public final class ActualModifyReminderCallback extends ModifyReminderCallback
	{
		ProgressDialog progress;
		
		public ActualModifyReminderCallback(ProgressDialog pd)
		{
			progress = pd;
		}
		
		@Override
		public void onModifyReminderSuccess() 
		{
			Log.d("TEST", "onModifyReminderSuccess");
			
			//Get Reference to variables
	        EditText etName = (EditText) findViewById(R.id.etName);
	        EditText etDescription = (EditText) findViewById(R.id.etDescription);
	        EditText etStartDate = (EditText) findViewById(R.id.etStartDate);
	        EditText etEndDate = (EditText) findViewById(R.id.etEndDate);
	        Spinner sFrequency = (Spinner) findViewById(R.id.sFrequency);
	        EditText etURL = (EditText) findViewById(R.id.etURLofContent);
			
			//Setting the data
	        etName.setText("");
	        etDescription.setText("");
	        fromDate = "";
	        etStartDate.setText("");
	        toDate = "";
	        etEndDate.setText("");
	        sFrequency.setSelection(0);
	        etURL.setText("");
	        
	        RemindersDB rdb = new RemindersDB(AddUserReminderActivity.this.getApplicationContext());
			rdb.deleteAllReminders();
	        	
	        // The dialog is dismissed after the next screen is started; both steps still run
	        // because finish does not stop this method.
	        AddUserReminderActivity.this.finish();
			Intent in = new Intent(AddUserReminderActivity.this, RemindersActivity.class);
			in.putExtra("UPDATE_REMINDER", true);
	    	startActivity(in);
	        
	        progress.dismiss();
			Toast.makeText(AddUserReminderActivity.this.getApplicationContext(),
					"Reminder Succesfully Modified!", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onModifyReminderHTTPError(HTTPException exception) 
		{
			Log.d("ACT_SECRET", "onModifyReminderHTTPError");
	        progress.dismiss();
			Toast.makeText(AddUserReminderActivity.this.getApplicationContext(),
					"Adding Reminder Failed. " + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onModifyReminderError(Exception exception) 
		{
			Log.d("ACT_SECRET", "onModifyGoalError");
	        progress.dismiss();
			Toast.makeText(AddUserReminderActivity.this.getApplicationContext(),
					"Adding Reminder Failed.", Toast.LENGTH_SHORT).show();
		}	
	}
}
