/*
 * Rebuilds the app's scheduled background work when this broadcast arrives, which its comment ties
 * to boot completion. For a logged-in user it restarts the raw-data invocation alarm and resumes
 * the reminder subsystem, then syncs all locally stored reminders. When devices are known, it also
 * schedules the device and sleep-measurement alarms, and it finally reschedules the daily factoid
 * alarm.
 */
package com.example.clientapp.dgh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.clientapp.reminders.ReminderSubsystem;
import com.example.clientapp.reminders.ReminderSync;
import com.valtazo.RESTLayer.cache.persistence.ReminderStruct;
import com.valtazo.RESTLayer.cache.persistence.RemindersDB;
import com.valtazo.RESTLayer.cache.persistence.UserDBEntry;
import com.valtazo.RESTLayer.marshalling.model.Reminders;
import com.valtazo.devices.DeviceManager;

import java.util.GregorianCalendar;
import java.util.List;

public class DGHBootCompletedAlarm extends BroadcastReceiver {

	public DGHBootCompletedAlarm() 
	{
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		//onBootCompleted
		UserDBEntry user = new UserDBEntry(context.getApplicationContext());
		// Every later step, the factoid alarm included, is skipped when no user is logged in.
		if(!user.isLoggedIn())
			return; 
		DGHRawDataAlarmReceiver.startInvocationAlarm(context);
		
		
		//update reminder
		Log.d("UPDATING_REMINDER", "Updating Reminders list.");
		ReminderSubsystem.getInstance(context).resume();
		
		
		//sync reminder on boot completed
		RemindersDB rdb = new RemindersDB(context);
		List<ReminderStruct> reminders = rdb.getAllReminders();
		// A null list skips the sync, but an empty list still syncs an empty Reminders set stamped
		// with the current time.
		if( reminders != null )
		{
			Reminders rems = new Reminders();
			for( ReminderStruct rs: reminders )
				rems.getReminders().add( rs.rm );
			
			ReminderSync.getInstance(context).sync(context, rems, new GregorianCalendar());
		}
		
		//scheduling Device Alarm
		DeviceManager dm = DeviceManager.getInstance(context.getApplicationContext());
		String devices = dm.toText();
		// A null or empty device text means no devices are stored, so the device and
		// sleep-measurement alarms stay unscheduled.
		if( devices != null && !devices.equals("") )
		{
			DGHService.startInvocationAlarm(context);
			DGHSleepMeasurementService.startSleepMeasurementInvocationAlarm(context);
		}

		//scheduling Factoids
		DGHFactoidAlarmReceiver.updateFactoidAlarm(context);
	}

}
