/*
 * Pairs a stored reminder with its earliest scheduled occurrence from ReminderManager, matched by
 * tag, and computes that match once in fromModel, so getScheduled returns a snapshot that may be
 * null.
 */
package com.example.clientapp;

import android.content.Context;
import android.util.Log;

import com.example.clientapp.reminders.ReminderManager;
import com.example.clientapp.reminders.ScheduledReminder;
import com.valtazo.RESTLayer.cache.persistence.ReminderStruct;

import java.util.ArrayList;

public class ReminderPair 
{
	private ReminderStruct reminder;
	private ScheduledReminder scheduled;
	
	/**
	 * Private so that instances come only from fromModel.
	 */
	private ReminderPair()
	{
		
	}
	
	public static ReminderPair fromModel(Context context, ReminderStruct reminderstruct) //Finds the reminder that is scheduled to happen
	{ 
		ReminderPair rp = new ReminderPair();
		
		rp.reminder = reminderstruct;
		rp.scheduled = getScheduled(context, reminderstruct);
		
		return rp;
	}
	
	public ReminderStruct getModel()
	{
		return reminder;
	}
	
	public ScheduledReminder getScheduled()
	{
		return scheduled;
	}
	
	// Returns the earliest scheduled reminder whose tag matches the reminder id
	private static ScheduledReminder getScheduled(Context context, ReminderStruct rs)
	{
		ArrayList<ScheduledReminder> srs = ReminderManager.getInstance(context).getScheduledReminders();
		ScheduledReminder earliest = null;
		
		for(ScheduledReminder sr : srs)
		{
			// Compares as strings, so reminder id 42 matches only the tag "42".
			if(sr.getTag().equals(String.valueOf(rs.rm.getId())))
			{
				Log.d("SRMATCH", "...");
				if(earliest == null)
				{
					earliest = sr;
				}
				else
				{
					// The test is strictly "before", so among occurrences with equal times the
					// first one found is kept.
					if(sr.getWhen().before(earliest.getWhen()))
					{
						earliest = sr;
					}
				}
			}
		}
		
		if(earliest != null)
		{
			Log.d("SRMATCH", "At least one match found.");
		}
		else
		{
			Log.d("SRMATCH", "No matches found.");
		}
		
		// Null when no scheduled reminder carries the matching tag.
		return earliest;
	}
}
