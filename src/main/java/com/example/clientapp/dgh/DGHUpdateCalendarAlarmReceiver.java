package com.example.clientapp.dgh;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.evrizo.calendar.CalendarAPI;

import java.util.Calendar;

public class DGHUpdateCalendarAlarmReceiver extends BroadcastReceiver {
	/**
	 * Request code shared by startInvocationAlarm and stopInvocationAlarm, so cancel matches the
	 * scheduled PendingIntent.
	 */
	public static final int ID = 20171204;
	@Override
	public void onReceive(Context context, Intent intent) {
        Log.d("CALENDAR", "Updating calendar");
        CalendarAPI calendar = new CalendarAPI();
        // onReceive runs on the main thread, so this update runs there synchronously.
        calendar.updateFromCalendarEvents(context);
	}
    /**
     * Schedules the recurring alarm that triggers this receiver to update
     * from the calendar events.
     */
    public static void startInvocationAlarm(Context ctx) {
        Toast.makeText(ctx, "Starting Calendar Service", Toast.LENGTH_SHORT).show();
        Settings st = new Settings(ctx);

        Intent myAlarm = new Intent(ctx,
                DGHUpdateCalendarAlarmReceiver.class);
        PendingIntent recurringAlarm = PendingIntent.getBroadcast(ctx.getApplicationContext(), ID, myAlarm, PendingIntent.FLAG_CANCEL_CURRENT);

        //we get a reference to the system alarm manager
        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);


        //to setup the first occurrence of the alarm, we need to have
        // a Calendar instance and as we already have the system time available to us it makes
        //calendar to set all the correct time and date values from there
        Calendar updateTime = Calendar.getInstance();

        // 6 * 60 = 360 minutes, giving an interval of 60 * 1000 * 360 = 21,600,000 ms, i.e. six
        // hours.
        int nUpdateRate =6*60;

        // First run one minute after scheduling, then about every six hours; the exact times are
        // up to the system.
        alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis() + 60 * 1000, 60 * 1000 * nUpdateRate, recurringAlarm);
    }
    /**
     * Cancels the recurring alarm set by {@link #startInvocationAlarm(Context)}.
     */
    public static void stopInvocationAlarm(Context ctx) {
        Toast.makeText(ctx, "Send Calendar Service Closed", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(ctx, DGHUpdateCalendarAlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(ctx, ID, intent, 0);

        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
}
