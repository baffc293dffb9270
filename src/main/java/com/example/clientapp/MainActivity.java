package com.example.clientapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrizo.activities.DataLabelingActivity;
import com.example.clientapp.educational.EducationalResourcesActivity;
import com.example.clientapp.progress.ProgressActivity;
import com.example.clientapp.reminders.ReminderSync;
import com.example.clientapp.selfreport.SelfReportingActivity;
import com.valtazo.RESTLayer.cache.persistence.EventStruct;
import com.valtazo.RESTLayer.cache.persistence.EventsDB;
import com.valtazo.RESTLayer.cache.persistence.ReminderStruct;
import com.valtazo.RESTLayer.cache.persistence.RemindersDB;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;
import com.valtazo.RESTLayer.cache.persistence.UserDBEntry;
import com.valtazo.RESTLayer.marshalling.model.Reminders;
import com.valtazo.devices.Utils;

import java.util.GregorianCalendar;
import java.util.List;

/**
 * The home screen: greeting, today's steps and the way to each part of the app. Sends a user who is not
 * logged in to LoginSignUpActivity, and opens DataLabelingActivity as the home when labeling mode is on.
 * Its options menu is the one it shares with DataLabelingActivity (SettingsMenuActivity).
 */
public class MainActivity extends SettingsMenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void onResume() {
		super.onResume();

		UserDBEntry usr = new UserDBEntry(getApplicationContext());
		if (!usr.isLoggedIn()) {
			finish();
			startActivity(new Intent(this, LoginSignUpActivity.class));
			return;
		}

		Settings st = new Settings(getApplicationContext());
		// As SettingsActivity reads it: a missing value or anything but "FALSE" is on.
		SettingsDBEntry labeling = st.getSettingFromKey(SettingsActivity.DATA_LABELING_MODE_SETTING);
		if (labeling == null || !"FALSE".equals(labeling.value1)) {
			finish();
			startActivity(new Intent(this, DataLabelingActivity.class));
			return;
		}

		// The reminder screens ask for the alarms to be set again after a change.
		if (getIntent().getBooleanExtra("UPDATE_REMINDER", false)) {
			getIntent().removeExtra("UPDATE_REMINDER");
			List<ReminderStruct> reminders = new RemindersDB(getApplicationContext()).getAllReminders();
			if (reminders != null) {
				Reminders rems = new Reminders();
				for (ReminderStruct rs : reminders)
					rems.getReminders().add(rs.rm);
				ReminderSync.getInstance(getApplicationContext()).sync(getApplicationContext(), rems, new GregorianCalendar());
			}
		}

		((TextView) findViewById(R.id.tvWelcome)).setText(getString(R.string.hi) + " " + usr.firstName + "!");

		ProgressBar pbTodaySteps = (ProgressBar) findViewById(R.id.pbTodaySteps);
		pbTodaySteps.setMax(10000);
		EventStruct steps = new EventsDB(getApplicationContext()).getEventFromKey(Utils.today() + ".steps");
		pbTodaySteps.setProgress(steps != null ? Math.round(Float.parseFloat(steps.value)) : 0);

		findViewById(R.id.btGoals).setOnClickListener(open(GoalsActivity.class));
		findViewById(R.id.btProgress).setOnClickListener(open(ProgressActivity.class));
		findViewById(R.id.btSelfreport).setOnClickListener(open(SelfReportingActivity.class));
		findViewById(R.id.btCalendar).setOnClickListener(open(RemindersActivity.class));
		findViewById(R.id.btEdu).setOnClickListener(open(EducationalResourcesActivity.class));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	private View.OnClickListener open(final Class<?> screen) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, screen));
			}
		};
	}
}
