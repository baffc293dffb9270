/*
 * Keeps the scheduled reminders as one serialized list stored in Settings under
 * SCHEDULED_REMINDER_SETTINGS_KEY. Every query parses that stored text. Every change (schedule,
 * cancel, update) reads the list, edits the parsed copy and stores the re-serialized result. A
 * returned reminder therefore has no effect on storage until it is passed to update. The class
 * also launches the two reminder screens, passing reminders to them as textual lists in intent
 * extras.
 */
package com.example.clientapp.reminders;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ReminderManager {
    public final static String SCHEDULED_REMINDER_SETTINGS_KEY = "SCHEDULED_REMINDER_SETTINGS_KEY";
    public final static String EXPIRED_REMINDER_SETTINGS_KEY = "EXPIRED_REMINDER_SETTINGS_KEY";

    private Context mContext;
    private Settings mStorage;

    /**
     * Each call builds a new manager over the same stored setting. There is no shared instance, so
     * all state lives in storage.
     */
    public static ReminderManager getInstance(Context context) {
        return new ReminderManager(context);
    }

    private ReminderManager(Context context) {
        mContext = context;
        mStorage = new Settings(mContext);

        // Seeds an empty serialized list on first use, so that getScheduledReminders finds an
        // entry to parse.
        if (mStorage.getSettingFromKey(ReminderManager.SCHEDULED_REMINDER_SETTINGS_KEY) == null) {
            mStorage.newSetting(
                    ReminderManager.SCHEDULED_REMINDER_SETTINGS_KEY,
                    ScheduledReminder.toTextual(new ArrayList<ScheduledReminder>()),
                    ""
            );
        }
    }

    /**
     * Returns the smallest positive id that no stored reminder uses. For stored ids 1, 2 and 4 it
     * tries 1, 2 and 3, then returns 3. Ids freed by cancel can therefore be handed out again.
     */
    private int generateNewId() {
        ArrayList<ScheduledReminder> reminders;
        int newId = -1;
        int curTentativeId = 0;

        reminders = this.getScheduledReminders();

        while (newId == -1) {
            curTentativeId++;
            boolean valid = true;

            for(ScheduledReminder rem : reminders) {
                if (rem.getId() == curTentativeId) {
                    valid = false;
                    break;
                }
            }

            if(valid) {
                newId = curTentativeId;
            }
        }

        Log.d("NEW_ID", String.valueOf(newId));

        return newId;
    }

    public ArrayList<ScheduledReminder> getScheduledReminders() {
        SettingsDBEntry entry = mStorage.getSettingFromKey(ReminderManager.SCHEDULED_REMINDER_SETTINGS_KEY);
        ArrayList<ScheduledReminder> reminders = ScheduledReminder.fromTextual(entry.value1);

        return reminders;
    }

    // Careful: this creates a copy, it does not give you a direct handle.
    public ScheduledReminder getScheduledReminder(int id) {
        ArrayList<ScheduledReminder> reminders;
        ScheduledReminder reminder;

        reminders = this.getScheduledReminders();
        reminder = null;
        
        // The loop has no break, so with duplicate ids the last match wins. It returns null when
        // the id is absent.
        for (ScheduledReminder r : reminders) {
            if (r.getId() == id) {
                reminder = r;
            }
        }

        return reminder;
    }

    public ScheduledReminder cancel(int id) {
        ArrayList<ScheduledReminder> reminders;
        ScheduledReminder reminder;

        reminders = this.getScheduledReminders();
        reminder = null;

        for (ScheduledReminder r : reminders) {
            if (r.getId() == id) {
                reminder = r;
            }
        }

        // Storage is rewritten only when a match was found. An unknown id returns null and leaves
        // storage as it was.
        if (reminder != null) {
            reminders.remove(reminder);
            String ss = ScheduledReminder.toTextual(reminders);
            mStorage.newSetting(ReminderManager.SCHEDULED_REMINDER_SETTINGS_KEY, ss, "");
        }

        return reminder;
    }

    public int schedule(String tag, int imageResource, String name, String description, Calendar when, long period) {
        ScheduledReminder reminder;
        ArrayList<ScheduledReminder> rr;
        int newId;
        String s;

        // The id is picked from the current stored list before the new reminder is appended. That
        // id is the return value, which ReminderSubsystem uses to read the stored copy back.
        newId = this.generateNewId();
        reminder = new ScheduledReminder(newId, tag, imageResource, name, description, when, period);
        rr = this.getScheduledReminders();
        rr.add(reminder);
        s = ScheduledReminder.toTextual(rr);
        mStorage.newSetting(ReminderManager.SCHEDULED_REMINDER_SETTINGS_KEY, s, "");

        Log.d("SCHEDULE_REMINDER",
                "Scheduling '" + name + "' for "
                + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ITALY).format(reminder.getWhen().getTime())
                + ".");

        return newId;
    }

    public void recordExpired(ScheduledReminder reminder) {
        // TODO: Implement to actually store expired reminders (i.e. history)
        Log.d("REC_EXP", ":-)");
    }

    /**
     * Swaps the stored reminder with the same id for the given reminder, with all its fields.
     * Throws when the id is not stored. The reminder is appended, so list order changes.
     */
    public void update(ScheduledReminder reminder) {
        ArrayList<ScheduledReminder> reminders;
        ScheduledReminder target;

        reminders = this.getScheduledReminders();
        target = null;

        for (ScheduledReminder sr : reminders) {
            if(reminder.getId() == sr.getId()) {
                target = sr;
            }
        }

        if (target == null) {
            throw new RuntimeException("Reminder not found.");
        }

        reminders.remove(target);
        reminders.add(reminder);
        String s = ScheduledReminder.toTextual(reminders);
        mStorage.newSetting(ReminderManager.SCHEDULED_REMINDER_SETTINGS_KEY, s, "");
    }

    public void display(ScheduledReminder reminder) {
        Intent i = new Intent(mContext, ReminderActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity, for example
        // the context a broadcast receiver is given.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ArrayList<ScheduledReminder> al = new ArrayList<ScheduledReminder>();
        al.add(reminder);
        // The reminder is wrapped in a one-element list because ReminderActivity parses the extra
        // as a list and takes entry 0.
        i.putExtra("reminder", ScheduledReminder.toTextual(al));
        mContext.startActivity(i);
    }

    public void displayScheduled() {
        Intent i = new Intent(mContext, ReminderListActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("reminders", ScheduledReminder.toTextual(this.getScheduledReminders()));
        mContext.startActivity(i);
    }
}
