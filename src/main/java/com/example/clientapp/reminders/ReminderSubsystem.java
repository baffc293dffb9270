/*
 * Keeps the stored reminder list in ReminderManager and the Android alarms in step. Scheduling
 * stores the reminder first and then sets an alarm built from the stored copy. Cancelling reads
 * the reminder before removing it, so the matching alarm can still be built. Alarms fire an
 * ALARM_ACTION_REMINDER_TRIGGERED broadcast to ReminderReceiver, with the reminder id as request
 * code. resume calls catchUp, which brings past reminders up to date and registers an alarm again
 * for each remaining one.
 */
package com.example.clientapp.reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ReminderSubsystem {

    static public final String ALARM_ACTION_REMINDER_TRIGGERED = "ALARM_ACTION_REMINDER_TRIGGERED";

    private Context mContext;
    private ReminderManager mReminders;
    private AlarmManager mAlarmManager;

    /**
     * Each call builds a new subsystem with its own ReminderManager, so nothing is shared between
     * instances except stored settings.
     */
    public static ReminderSubsystem getInstance(Context context) {
        return new ReminderSubsystem(context);
    }

    private ReminderSubsystem(Context context) {
        mContext = context;
        mReminders = ReminderManager.getInstance(mContext);
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    public int schedule(String tag, int imageResource, String name, String description, Calendar when, long period) {
        ScheduledReminder rem;
        int reminderId = mReminders.schedule(tag, imageResource, name, description, when, period);
        // The alarm is built from the copy read back from storage, which carries the id that
        // schedule assigned and that serves as request code.
        rem = mReminders.getScheduledReminder(reminderId);
        // TODO: What changes with respect to passed ScheduledReminder?
        this.scheduleOnAndroid(rem);
        return reminderId;
    }

    public void cancel(int reminderId) {
        ScheduledReminder rem;
        // TODO: Factor it out...
        rem = mReminders.getScheduledReminder(reminderId);
        // The lookup above must come before this removal. After cancel, getScheduledReminder no
        // longer finds the id, and the alarm could not be rebuilt to cancel it.
        mReminders.cancel(reminderId);
        this.cancelOnAndroid(rem);
    }

    public void display(ScheduledReminder reminder) {
        mReminders.display(reminder);
    }

    public ScheduledReminder[] getScheduledReminders() {
        return mReminders.getScheduledReminders().toArray(new ScheduledReminder[0]);
    }

    // Called when the app is getting resumed
    public void resume() {
        // What Android does not do for us: catch up what we lost...
        this.catchUp();
    }

    private void catchUp() {
        List<ScheduledReminder> valid;

        valid = mReminders.getScheduledReminders();

        /* Recovery:
         *   1. Periodic reminders in the past are pushed forward to their next occurrence.
         *   2. Single shot reminders in the past are lost: they are cancelled and recorded as expired.
         *   3. All the remaining reminders are rescheduled on Android.
         */
        List<ScheduledReminder> lost = new ArrayList<ScheduledReminder>();

        // Lost reminders are only collected here and removed after the loop, because removing from
        // valid while iterating it with for-each would throw ConcurrentModificationException.
        for (ScheduledReminder r : valid) {
            Calendar today = new GregorianCalendar();
            Calendar when = r.getWhen();
            if (r.isPeriodic()) {
                if (when.before(today)) {
                    // Worked example: a reminder due at 08:00 yesterday with a 24-hour period,
                    // checked at 10:00 today, first moves to 08:00 today. That is still past, so
                    // it moves again to 08:00 tomorrow, the first occurrence not before now.
                    while (when.before(today)) {
                        when.setTimeInMillis(when.getTimeInMillis() + r.getPeriod());
                    }
                }
                r.setWhen(when);
            }
            else {
                if (when.before(today)) {
                    lost.add(r);
                }
            }
        }

        ScheduledReminder sr;
        for (Iterator iter = lost.iterator(); iter.hasNext(); ) {
            sr = (ScheduledReminder) (iter.next());
            // Each lost one-shot reminder is dropped from the in-memory list, removed from
            // storage, marked with choice "?" and has its alarm cancelled, so it is not
            // rescheduled below.
            valid.remove(sr);
            mReminders.cancel(sr.getId());
            sr.choose("?");
            mReminders.recordExpired(sr);
            this.cancelOnAndroid(sr);
        }

        for(ScheduledReminder r : valid) {
            if (r.isPeriodic()) {
                mReminders.update(r); // Persists the time pushed forward above.
            }
            // Each remaining reminder is registered again. Since the pending intent uses the same
            // action and the id as request code, AlarmManager replaces an existing alarm for it
            // rather than adding a second one.
            this.scheduleOnAndroid(r);
        }
    }


    private void scheduleOnAndroid(ScheduledReminder reminder) {
        Intent intent = new Intent(mContext, ReminderReceiver.class);
        intent.setAction(ALARM_ACTION_REMINDER_TRIGGERED);
        intent.putExtra("reminder", ScheduledReminder.toTextual(reminder));
        int requestCode;
        PendingIntent alarm;
        // Use the reminder id as the request code.
        requestCode = reminder.getId();

        // The request code is the reminder id. With flags 0, an equal pending intent that already
        // exists is returned instead of a new one.
        alarm = PendingIntent.getBroadcast(mContext, requestCode, intent, 0);

        if (reminder.isPeriodic()) {
            // Periodic reminders get a repeating alarm whose interval is the reminder period.
            // One-shot reminders get a single wake-up alarm at the wall-clock time in when.
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, reminder.getWhen().getTimeInMillis(), reminder.getPeriod(), alarm);
        }
        else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, reminder.getWhen().getTimeInMillis(), alarm);
        }

        Log.d("REMINDER", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ITALY).format(reminder.getWhen().getTime()));
    }

    private void cancelOnAndroid(ScheduledReminder reminder) {
        Intent intent = new Intent(mContext, ReminderReceiver.class);
        intent.setAction(ALARM_ACTION_REMINDER_TRIGGERED);
        intent.putExtra("reminder", ScheduledReminder.toTextual(reminder));
        int requestCode;
        PendingIntent pi;
        // Use the reminder id as the request code.
        requestCode = reminder.getId();

        // This matches the alarm set by scheduleOnAndroid through the same receiver, action and
        // request code. Intent extras take no part in that match.
        pi = PendingIntent.getBroadcast(mContext, requestCode, intent, 0);
        mAlarmManager.cancel(pi);
    }
}
