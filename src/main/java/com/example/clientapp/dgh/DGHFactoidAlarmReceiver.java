/*
 * Schedules and delivers a daily factoid notification. startFactoidAlarm reads the presentation
 * time from settings (19:00 by default), computes the delay to its next occurrence and registers a
 * daily inexact repeating RTC_WAKEUP alarm. Each firing makes onReceive post the factoid through
 * DGHNotificationManager. updateFactoidAlarm cancels any existing alarm before scheduling a new
 * one.
 */
package com.example.clientapp.dgh;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.clientapp.R;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;

import java.util.Calendar;

public class DGHFactoidAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		DGHNotificationManager.getInstance(context).notifyFactoid(R.drawable.ic_app_icon);
	}

	public static void startFactoidAlarm( Context ctx )
	{
		Settings st = new Settings(ctx);
		Intent myAlarm = new Intent(ctx, DGHFactoidAlarmReceiver.class);	
		// Request code 54321 must match the one in stopFactoidAlarm so cancel finds this alarm.
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this code.
		PendingIntent recurringAlarm = PendingIntent.getBroadcast(ctx.getApplicationContext(), 54321, myAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		
		Calendar updateTime = Calendar.getInstance();
		
		int nFactoidHour = 19;
		int nFactoidMin = 0;
		SettingsDBEntry sr;
		sr = st.getSettingFromKey( "FACTOID_PRESENTATION_TIME" );
		if( sr != null )
		{
			try
			{
				// If the hour parses but the minute doesn't, the parsed hour is kept with minute
				// 0; parse failures are otherwise ignored.
				nFactoidHour = Integer.parseInt( sr.value1 );
				nFactoidMin = Integer.parseInt( sr.value2 );
			}
			catch( Exception ex )
			{
				
			}
		}
		
		Calendar c = Calendar.getInstance();
		int hourNow = c.get(Calendar.HOUR_OF_DAY);
		int minNow = c.get(Calendar.MINUTE);
		
		// At 20:30 with a 19:00 target, the hour part is 4h+19h=23h and the minute part is 30min
		// minus 1h, giving 22h30m. At 19:30 the hour part is 0 and the minute part is -30min, so
		// the correction below adds a day, giving 23h30m. Seconds are ignored.
		int nDelay = 0;
		if( hourNow > nFactoidHour )
		{
			nDelay += (24 - hourNow ) * 3600 * 1000;
			nDelay += nFactoidHour * 3600 * 1000;
		}
		else 
			nDelay += ( nFactoidHour - hourNow ) * 3600 * 1000;
		
		
		if( minNow > nFactoidMin )
		{
			nDelay += (60 - minNow ) * 60 * 1000;
			nDelay += nFactoidMin * 60 * 1000;
			// the minutes wrapped into the next hour, so one hour less is left
			nDelay -= 3600 * 1000;
		}
		else 
			nDelay += ( nFactoidMin - minNow ) * 60 * 1000;
		
		// today's presentation time has already passed
		if( nDelay < 0 )
			nDelay += 24 * 3600 * 1000;
		
		Log.d("TEST_FACTOID", "Delay: " + String.valueOf(nDelay));
		
		alarms.setInexactRepeating( AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis() + nDelay, AlarmManager.INTERVAL_DAY, recurringAlarm );
		
	}
	
	/**
	 * Stops the factoid alarm.
	 */
	public static void stopFactoidAlarm( Context ctx )
	{
		Intent intent = new Intent(ctx, DGHFactoidAlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(ctx, 54321, intent, 0);
		AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}
	
	public static void updateFactoidAlarm(Context ctx)
	{
		Log.d("TEST_FACTOID", "Scheduling Factoid");
		stopFactoidAlarm(ctx);
		startFactoidAlarm(ctx);
	}
}
