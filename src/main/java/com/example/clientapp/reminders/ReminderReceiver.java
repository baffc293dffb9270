package com.example.clientapp.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.example.clientapp.dgh.DGHNotificationManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

/* Gets Android to notify the app and update the status.
 *
 * Needs the manifest to declare
 *      <receiver android:name="com.example.clientapp.reminders.ReminderReceiver" />
 *  inside manifest/application.
 */
public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // Broadcasts without an action are ignored.
        if (action == null) {
            return;
        }

        if (ReminderSubsystem.ALARM_ACTION_REMINDER_TRIGGERED.equals(action)) {

            ScheduledReminder reminder;
            reminder = ScheduledReminder.fromTextual((String) intent.getExtras().get("reminder")).get(0);
            // Get the reminder from the manager so that we can update its status.
            reminder = ReminderManager.getInstance(context).getScheduledReminder(reminder.getId());

            Log.d("REMINDER", String.valueOf(reminder.getId()));

            Toast.makeText(context, "Alarm '" + reminder.getName() + "' went off...", Toast.LENGTH_SHORT).show();

            Calendar immediatePast = new GregorianCalendar();
            // A reminder more than 60 seconds late is recorded as expired with choice "?" instead
            // of being notified.
            immediatePast.add(Calendar.SECOND, -60); // Anything that expired a minute ago should be fished by recordExpired

            if (reminder.getWhen().before(immediatePast)) {
                reminder.choose("?");
                ReminderManager.getInstance(context).recordExpired(reminder);
            }
            else {
                DGHNotificationManager notif = DGHNotificationManager.getInstance(context);
                notif.notifyReminder(reminder);
            }

            if (reminder.isPeriodic()) {
                Calendar next = (Calendar) reminder.getWhen().clone();
                // Next occurrence is when plus period; e.g. a period of 86400000 ms moves 10:00 to
                // 10:00 the next day.
                next.setTimeInMillis(next.getTimeInMillis() + reminder.getPeriod());
                reminder.setWhen(next);
                ReminderManager.getInstance(context).update(reminder);
            }
            else {
                // A one-shot reminder is removed from storage and its alarm cancelled once it has
                // fired.
                ReminderSubsystem.getInstance(context).cancel(reminder.getId());
            }
        }
    }
}
