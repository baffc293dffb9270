/*
 * Lists the reminders passed as a textual list in the "reminders" extra, in reverse of their
 * stored order. Each row shows a reminder's image, name, description, formatted time and recorded
 * choice. The back key simply finishes the screen.
 */
package com.example.clientapp.reminders;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.clientapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ReminderListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminder_list);
		
		this.updateDisplayedReminders();
	}
	
    @Override
    public void onBackPressed() {
    	this.finish();
    }
    
    private void updateDisplayedReminders() {
    	// The extra is written by ReminderManager.displayScheduled. Because schedule and update
    	// append to the stored list, the tail holds the most recently added or updated reminders.
    	ArrayList<ScheduledReminder> displayedReminders = ScheduledReminder.fromTextual((String) getIntent().getExtras().get("reminders"));
    	
    	// Past history.
    	ArrayList<ScheduledReminder> prev = new ArrayList<ScheduledReminder>();
    	
    	// Walk from the end, place them backwards in the past history (showing most recent first).
    	for(int i=displayedReminders.size()-1; i>=0; i--) {
    		// Reversal example: stored A, B, C are shown as C, B, A.
    		prev.add(displayedReminders.get(i));
    	}
    	    	
    	ListView previousReminders = (ListView) findViewById(R.id.pastReminders);
    	
    	ListAdapter la = new ArrayAdapter<ScheduledReminder>(this, R.layout.previous_reminder_layout, prev) {
    		@Override 
    		public View getView(int position, View convertView, ViewGroup parent) {
    			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			// A new row is inflated on every call and convertView is not reused. Every field
    			// comes from the item at this position.
    			View view = inflater.inflate(R.layout.previous_reminder_layout, null);
    			// For dates
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
    			((ImageView) view.findViewById(R.id.tvReminderImage)).setImageResource(this.getItem(position).getImage());
    			((TextView) view.findViewById(R.id.tvReminderName)).setText(this.getItem(position).getName());
    			((TextView) view.findViewById(R.id.tvReminderDescription)).setText(this.getItem(position).getDescription());
                ((TextView) view.findViewById(R.id.tvReminderWhen)).setText(sdf.format(this.getItem(position).getWhen().getTime()));
    			((TextView) view.findViewById(R.id.tvReminderChoice)).setText(this.getItem(position).getChoice());
    			return view;
    		}
    	};
    	    	
    	previousReminders.setAdapter(la);
    }
}
