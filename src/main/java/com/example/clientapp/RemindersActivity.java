/*
 * Shows the reminders that apply to one day, chosen as an offset of 0 to 7 days from today by
 * swiping the list, plus a line of acknowledgement statistics. Each resume and each accepted swipe
 * runs changeDate, which rebuilds reminderList from the local RemindersDB cache using
 * reminderMatchesSelectedDay and relabels the day. If the cache is empty, the reminders are
 * fetched from the server, cached and filtered the same way. reminderList, the adapter and nDays
 * are shared by all these paths, and the adapter is rebuilt after every reload. Leaving by cancel
 * or Back reopens MainActivity with UPDATE_REMINDER set.
 */
package com.example.clientapp;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.clientapp.reminders.ReminderManager;
import com.example.clientapp.reminders.ReminderSync;
import com.example.clientapp.reminders.ReminderWizardActivity;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.EventStruct;
import com.valtazo.RESTLayer.cache.persistence.EventsDB;
import com.valtazo.RESTLayer.cache.persistence.ReminderStruct;
import com.valtazo.RESTLayer.cache.persistence.RemindersDB;
import com.valtazo.RESTLayer.callbacks.GetRemindersCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Reminder;
import com.valtazo.RESTLayer.marshalling.model.Reminders;
import com.valtazo.devices.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class RemindersActivity extends Activity {
	
	/**
	 * Backing list of the adapter; it is cleared and refilled in place so the adapter keeps
	 * pointing at the same list.
	 */
	ArrayList<ReminderStruct> reminderList;
	/**
	 * Stays null until the first initArrayListAdapter call, which is why addReminderToListView
	 * checks it before notifying.
	 */
	ArrayAdapter<ReminderStruct> adapter;
	/**
	 * Set by the list click handler just before the details dialog is shown, so the row clicked is
	 * available through getSelectedItem.
	 */
	ReminderStruct selectedItem;
	
	public ReminderStruct getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(ReminderStruct selectedItem) {
		this.selectedItem = selectedItem;
	}

	/**
	 * Day offset from today; the swipe handlers keep it between 0 and 7.
	 */
	private int nDays = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	setContentView(R.layout.reminders_layout);
    	
    	// Created here because onResume, which always follows onCreate, fills it through
    	// changeDate.
    	reminderList = new ArrayList<ReminderStruct>();
	}
	
	@Override
	protected void onResume () {
    	
		super.onResume();
	
		// Reloads the list for the current nDays, so a reminder added or edited elsewhere shows up
		// on return.
		changeDate();
		
    	updateRemStatistics();
	}	
	
    private void updateRemStatistics () {
    	
    	EventsDB evdb = new EventsDB(getApplicationContext());
    	List<EventStruct> eventList = evdb.getEventsFromType("REMINDER_ACKNOWLEDGEMENT");
	    
	    int nMissed = 0, nOK = 0, nNO = 0;
	    
	    TextView tvStat = (TextView) findViewById(R.id.tvRemStats);
	    
	    // A null result from the events table shows all three rates as zero instead of dividing.
	    if (eventList == null) {
	    	
        	tvStat.setText("OK: 0%  NO: 0%  MISSED: 0%");
        	
        	return;
	    }
	    
	    for (EventStruct es : eventList) {
	    	
	    	// Matching is case-insensitive, so "OK", "Ok" and "ok" all count; any other value is
	    	// counted only in the total.
	    	if ("ok".equals(es.value.toLowerCase()))
	    		nOK++;
	    	else if ("no".equals(es.value.toLowerCase()))
	    		nNO++;
	    	else if ("missed".equals(es.value.toLowerCase()))
	    		nMissed++;
	    }
	    
	    int ntotal = eventList.size();
	    
	    // Float division before scaling, then truncation: 2 OK out of 3 events gives 0.666 * 100 =
	    // 66. An empty list gives 0/0 = NaN, which casts to 0.
	    int percentOK = (int)(((float)nOK / (float)ntotal)*100);
	    int percentNO = (int)(((float)nNO / (float)ntotal)*100);
	    int percentMissed = (int)(((float)nMissed / (float)ntotal)*100);
	    
	    String statsTxt = "";
	    
	    tvStat.setText(statsTxt);	    
    }
	
	private void updateReminderList () {
		
		reminderList.clear();
		
		RemindersDB rdb = new RemindersDB(getApplicationContext());		
    	List<ReminderStruct> reminders = rdb.getAllReminders();
    	
    	// Only an empty or missing cache triggers a server fetch; once anything is cached, every
    	// later day change reads from the database.
    	if (reminders != null && !reminders.isEmpty()) {
    		
	    	for (ReminderStruct rs : reminders) {
	    		
	    		if (reminderMatchesSelectedDay(rs) == true)
	    			addReminderToListView(rs);
	    	}	    	
	    	
	       	// Builds a fresh adapter over the refilled list, replacing the previous one and its
	       	// listeners.
	       	initArrayListAdapter();
    	} else
    		getReminders(); // retrieve reminders from server if not present yet in cache.
	}
	
	// checks whether reminder is active for the selected day
	private boolean reminderMatchesSelectedDay (ReminderStruct rs) {
		
		Date reminderDate;
		
		try {
			reminderDate = new Date(DateUtils.toMillis(rs.rm.getStartDate()));
		} catch (ParseException e) {
			
			// A start date that cannot be parsed makes the reminder show on every day.
			return true;
		}
		
		Log.d("REM_CHECK", " start:  " + rs.rm.getFrequency());
		
		// The value from nDaysAgo is treated as seconds and scaled to milliseconds; passing -nDays
		// asks for a day nDays ahead.
		Date selectedDate = new Date(Utils.nDaysAgo(-nDays) * 1000L);
		
		Calendar calSelected = Calendar.getInstance();
		Calendar calReminder = Calendar.getInstance();
		calSelected.setTime(selectedDate);
		calReminder.setTime(reminderDate);
	
		// A null frequency is treated like daily and always matches.
		if (rs.rm.getFrequency() == null)
			return true;
		
		if (getResources().getString(R.string.daily).equals(rs.rm.getFrequency()))
			return true; // daily reminders are always valid
		
		// A one-off reminder matches only when year and day of year are equal, so the same date in
		// another year does not match.
		if (rs.rm.getFrequency().equals(getResources().getString(R.string.once))) {
			
			boolean sameDay = false;
			
			if (calSelected.get(Calendar.YEAR) == calReminder.get(Calendar.YEAR) && calSelected.get(Calendar.DAY_OF_YEAR) == calReminder.get(Calendar.DAY_OF_YEAR))
				sameDay = true;
			
			if (sameDay)
				return true;
			else
				return false;
		}
		
		// Weekly matches by weekday only: a start on a Wednesday matches every Wednesday,
		// including ones before the start date.
		if (rs.rm.getFrequency().equals(getResources().getString(R.string.weekly))) {
			
			boolean sameDayOfWeek = false;
			
			if (calSelected.get(Calendar.DAY_OF_WEEK) == calReminder.get(Calendar.DAY_OF_WEEK))
				sameDayOfWeek = true;

			if (sameDayOfWeek)
				return true;
			else
				return false;
		}
		
		// Frequencies of the form ON_x_y list weekdays after the prefix; "ON_x_y" splits into "x"
		// and "y", and empty pieces such as those from "ON__x" are skipped.
		if (rs.rm.getFrequency().startsWith("ON_")) {
			
			String sPart = rs.rm.getFrequency().substring("ON_".length());
			
			String[] dayElems = sPart.split("_");
			
			for (String day : dayElems) { // for each specific day set in the reminder frequency string
				
				if (day == null || day.length() <= 0)
					continue;
				
				Log.d("REM_CHECK", day);
				
				int nSelectedDayOfWeek = calSelected.get(Calendar.DAY_OF_WEEK);
				// A name matching none of the weekday strings leaves -1, which can never equal a
				// DAY_OF_WEEK value (1 to 7).
				int nReminderDay = -1;
				
				if (getResources().getString(R.string.sunday).equals(day))
					nReminderDay = Calendar.SUNDAY;
				else if (getResources().getString(R.string.monday).equals(day))
					nReminderDay = Calendar.MONDAY;
				else if (getResources().getString(R.string.tuesday).equals(day))
					nReminderDay = Calendar.TUESDAY;
				else if (getResources().getString(R.string.wednesday).equals(day))
					nReminderDay = Calendar.WEDNESDAY;
				else if (getResources().getString(R.string.thursday).equals(day))
					nReminderDay = Calendar.THURSDAY;
				else if (getResources().getString(R.string.friday).equals(day))
					nReminderDay = Calendar.FRIDAY;
				else if (getResources().getString(R.string.saturday).equals(day))
					nReminderDay = Calendar.SATURDAY;
				 
				if (nReminderDay == nSelectedDayOfWeek)
					return true;
			}
			
			// the reminder is valid if at least one of the day in the reminder frequency matches the selected day.
			return false;
		}
		
		// Any other frequency string matches every day.
		return true;
	}
	
	private void initArrayListAdapter () {
		
		final ListView lv = (ListView) findViewById(R.id.reminderList);        
      	
      	adapter = new ArrayAdapter<ReminderStruct>(this, R.layout.reminder_list_item_layout, reminderList) {
      		
          @Override
          public View getView(int position, View convertView, ViewGroup parent) {
        	  
          	LayoutInflater inflater = (LayoutInflater) getSystemService(RemindersActivity.this.LAYOUT_INFLATER_SERVICE);
          	// Each row is inflated anew and filled with the reminder text and its start time.
          	final View view = inflater.inflate(R.layout.reminder_list_item_layout, null);

          	((ImageView) view.findViewById(R.id.tvReminderImage)).setImageResource(R.drawable.calendar);            	            	
          	((TextView) view.findViewById(R.id.tvReminderText)).setText(getItem(position).rm.getText());
          	
          	Calendar cal1 = Calendar.getInstance();
          	try {
				// If parsing fails, cal1 keeps the current time, so the row shows the time of
				// drawing instead.
				cal1.setTimeInMillis(DateUtils.toMillis(getItem(position).rm.getStartDate()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
          	SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm ");
            String startDate = dateFormat.format(cal1.getTime());
            
          	((TextView) view.findViewById(R.id.tvReminderEndDate)).setText(startDate);
          			
      		return view;    
          }
      	}; 
      	
      	lv.setAdapter(adapter);
      	
      	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

 			@Override
 			public void onItemClick(AdapterView<?> a, View v, int i, long l) {
 				
 				ReminderDetailsDialogFragment gdfrag = new ReminderDetailsDialogFragment();
 				
 				// The click position indexes reminderList directly, which holds because that list
 				// backs the adapter.
 				selectedItem = (ReminderStruct) reminderList.get((int)i);
 				
 		        FragmentManager fragmentManager = getFragmentManager();
 		        FragmentTransaction ft = fragmentManager.beginTransaction();
 		        
 		        // Removing a dialog still attached under the same tag keeps two details dialogs
 		        // from stacking.
 		        ReminderDetailsDialogFragment tPrev = (ReminderDetailsDialogFragment) fragmentManager.findFragmentByTag("reminder_details");
 		        if (tPrev != null)
 		            ft.remove(tPrev);
 		        
 		        gdfrag.show(ft, "reminder_details");
 			}
 		});
      	
      	// implementation of right and left swipe to change the day
      	
      	lv.setOnTouchListener(new OnSwipeTouchListener(RemindersActivity.this) {
        	
        	public void onSwipeRight() {
        		
        		Log.d("SWIPE_TEST","Right");
        		
        		// not before today
        		if (nDays > 0) {
        		
        			// Right swipe moves back one day, but never before today (offset 0).
        			nDays--;
        			changeDate();
        		} 
            }
            public void onSwipeLeft() {
            	
            	Log.d("SWIPE_TEST","Left");
            	
            	// only up to 7 days ahead
            	if (nDays < 7) {
            		
            		// Left swipe moves forward one day, up to a week ahead (offset 7).
            		nDays++;
            		changeDate();
            	} 
            }
    	});
	}

	private void changeDate () {

		// The list is rebuilt first, then the day label below is updated.
		updateReminderList();
		
		String dayDescr = "";
		
		// Only offsets 0 and 1 get a word prefix; for 2 to 7 the prefix is empty and the label
		// starts with a space.
		switch (nDays) {
			
		case 0:
			
			dayDescr = getResources().getString(R.string.today) + ",";
			break;
			
		case 1:
			
			dayDescr = getResources().getString(R.string.tomorrow) + ",";
			break;
		}
		
		// format date
		Calendar c = new GregorianCalendar();
		// Same offset as the filter uses, so the label and the shown reminders refer to the same
		// day.
		c.add(Calendar.DATE, nDays);
		
		Date d = c.getTime();
		
		String sDate = DateUtils.toFormat(d, DateUtils.getDayOfWeekDayMonthFormat());
		
		((TextView) findViewById(R.id.tvDayDescr)).setText(dayDescr + " "  + sDate);
	}

	/* add a Reminder to the list and list view */
	private void addReminderToListView (ReminderStruct reminder) {
		
		Log.d("SRMATCH", "Check succedeed.");
		
		reminderList.add(reminder);
		
		// Without an adapter the item is only stored; the later initArrayListAdapter call displays
		// it.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	/* get the list of reminders from the server for the current user */
	public void getReminders () {
		
		// Indeterminate dialog shown until one of the three callbacks dismisses it.
		final ProgressDialog progress = ProgressDialog.show(RemindersActivity.this, getResources().getString(R.string.getting_reminders) ,
 				 getResources().getString(R.string.please_wait), true);
		
		StyleUtils.progressDialogRestyling(getApplicationContext(), progress);
		
		UserManager um = UserManager.getInstance_2();
		
		um.getReminders(getApplicationContext(), new GetRemindersCallback() {
			
			@Override
			public void onGetRemindersSuccess (Reminders reminders) {
				
				// After an add, edit or delete the alarms are set again from what the server holds.
				if (reminders != null && getIntent().getBooleanExtra("UPDATE_REMINDER", false))
					ReminderSync.getInstance(getApplicationContext()).sync(getApplicationContext(), reminders, new GregorianCalendar());
				
				// An empty list goes to the same branch as a null result and only reports that
				// none were found.
				if ((reminders != null) && (reminders.getReminders().size() > 0)) {
					
					progress.dismiss();
					
					Toast.makeText(getApplicationContext(),
							"Reminders retrieved " + String.valueOf(reminders.getReminders().size()), Toast.LENGTH_LONG).show();
					
					List<Reminder> remList = reminders.getReminders();
					
					Log.d("TEST", "Reminders list retrieved: ");
										
					RemindersDB rms = new RemindersDB(getApplicationContext());
					
					for (Reminder r : remList) {
						// local caching of all the reminders
						ReminderStruct rs = new ReminderStruct();
						rs.rm = r;
						
						// Each server reminder is stored and given the local id returned by the
						// database before it is filtered for the selected day.
						rs.localID = rms.newReminder(r);
						
						if (reminderMatchesSelectedDay(rs) == true)
							addReminderToListView(rs);
						
						if (r.getDescription() != null)
							Log.d("TEST", r.getDescription());
					}
					
					// Needed here because the fetch runs when the cache was empty, so no adapter
					// may exist yet.
					initArrayListAdapter();
				} else {
					
					progress.dismiss();
					
					Toast.makeText(getApplicationContext(),"No reminders found!", Toast.LENGTH_LONG).show();
					
					Log.d("TEST", "Reminders list empty");
				}
			}
			
			@Override
			public void onGetRemindersHTTPError(HTTPException exception) {
				
				progress.dismiss();
				
				Toast.makeText(getApplicationContext(),
						"Error: " + String.valueOf(exception.getStatusCode()), Toast.LENGTH_LONG).show();
				
				Log.d("TEST", "onGetRemindersHTTPError");
			}
			
			@Override
			public void onGetRemindersError(Exception exception) {
				
				progress.dismiss();
				
				Toast.makeText(getApplicationContext(),
						"An Error occured!", Toast.LENGTH_LONG).show();
				
				Log.d("TEST", "onGetRemindersError");
			}
		});
	}
	
	public void addReminder (View view) {
		
		// The list screen is finished first, so returning from the wizard does not come back to
		// this instance.
		finish();
		
		Intent in = new Intent(this, ReminderWizardActivity.class);
    	in.putExtra("newReminder",true);    	
    	
    	startActivity(in);
	}
	
	public void scheduled (View view) {
		
		ReminderManager.getInstance(this).displayScheduled();
	}
	
	public void cancel (View view) {
		
    	Intent in = new Intent(this, MainActivity.class); 
    	
    	// Tells the next screen to re-sync reminder alarms, as onGetRemindersSuccess does when
    	// this flag is present.
    	in.putExtra("UPDATE_REMINDER", true);
    	
    	startActivity(in);
    	
    	finish();
	}
	
    @Override
    public void onBackPressed () {
    	
    	// Back is routed to a new MainActivity with the same re-sync flag as cancel instead of the
    	// default back navigation.
    	Intent in = new Intent(this, MainActivity.class);
    	in.putExtra("UPDATE_REMINDER", true);
    	
    	startActivity(in);
    	
    	finish();
    }	
}
