/*
 * Gives its subclasses one options menu: a settings entry behind a password dialog, entries that
 * open the device manager, user profile and user preferences screens, and a logout entry that asks
 * for confirmation first. logout stops the sensor services and alarms, empties the local caches,
 * databases and device settings, cancels notifications, and opens LoginSignUpActivity with the
 * stored login URL. isMyServiceRunning finds a service by its class name among the running
 * services.
 */
package com.example.clientapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.example.clientapp.dgh.DGHNotificationManager;
import com.example.clientapp.dgh.DGHRawDataAlarmReceiver;
import com.example.clientapp.dgh.DGHService;
import com.example.clientapp.dgh.DGHSleepMeasurementService;
import com.example.clientapp.dgh.DGHUpdateCalendarAlarmReceiver;
import com.example.clientapp.preferences.UserPreferencesActivity;
import com.example.clientapp.reminders.ReminderSync;
import com.valtazo.RESTLayer.cache.persistence.CacheEventsDB;
import com.valtazo.RESTLayer.cache.persistence.ConditionsDB;
import com.valtazo.RESTLayer.cache.persistence.EventsDB;
import com.valtazo.RESTLayer.cache.persistence.GoalsDB;
import com.valtazo.RESTLayer.cache.persistence.PendingOperationsDB;
import com.valtazo.RESTLayer.cache.persistence.RemindersDB;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;
import com.valtazo.RESTLayer.cache.persistence.UserDBEntry;
import com.valtazo.devices.DeviceManager;
import com.evrizo.devices.EnvironmentSensorListener;
import com.evrizo.devices.IMUService;
import com.evrizo.persistence.RawDataEventsDB;

import java.util.Calendar;

/**
 * The options menu of the home screens (MainActivity, DataLabelingActivity): settings behind the
 * settings password, device manager, user profile, user preferences and logout.
 */
public class SettingsMenuActivity extends Activity {

    // Menu creation

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // settings_menu supplies the item ids that onOptionsItemSelected matches.
        this.getMenuInflater().inflate(R.menu.settings_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items are matched by id. An id that matches none of the branches falls through and still
        // returns true.
        if (item.getItemId() == R.id.itSettings) {
            // The settings screen is reached only through this dialog, which reads the password
            // from a plain EditText.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle(getResources().getString(R.string.restricted_access));
            alert.setMessage(getResources().getString(R.string.please_enter_password));

            // Set an EditText view to get user input
            final EditText input = new EditText(this);
            alert.setView(input);

            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Editable value = input.getText();

                    Calendar c = Calendar.getInstance();

                    // Calendar.MONTH is zero-based, hence the + 1, so the derived value uses the
                    // month number 1 to 12.
                    int nMonth = (c.get(Calendar.MONTH) + 1);
                    int nYear = c.get(Calendar.YEAR);

                    // password derived from the current month and year
                    int pwd = (((nMonth + nYear) * 327) % 9999);


                    // The input is accepted when it equals a fixed word or the decimal form of pwd
                    // (the latter ignoring case). The dialog closes either way, and only a match
                    // opens SettingsActivity.
                    if ("admin".equals(value.toString()) ||
                    		value.toString().equalsIgnoreCase(String.valueOf(pwd))) {
                        dialog.cancel();

                        Log.d("TEST", "Right Password");

                        Intent in = new Intent(SettingsMenuActivity.this, SettingsActivity.class);
                        startActivity(in);
                    } else {
                        dialog.cancel();

                        Log.d("TEST", "Wrong password");
                    }


                }
            });

            // Cancel only closes the dialog.
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            // The restyling needs the dialog object that show() returns, so it runs after the
            // dialog is shown.
            AlertDialog ad = alert.show();

            StyleUtils.progressDialogRestyling(getApplicationContext(), ad);

        } else if (item.getItemId() == R.id.itDevManager) {
            Intent in = new Intent(this, DeviceManagerActivity.class);

            startActivity(in);
        } else if (item.getItemId() == R.id.itUserProfile) {
            Intent in = new Intent(this, UserProfileActivity.class);

            startActivity(in);
        } else if (item.getItemId() == R.id.itUserPreferences) {
            Intent in = new Intent(this, UserPreferencesActivity.class);

            startActivity(in);
        } else if (item.getItemId() == R.id.itLogout) {
            // Logout asks for confirmation first; No only closes the dialog.
            AlertDialog.Builder exitalert = new AlertDialog.Builder(this);

            exitalert.setTitle(getResources().getString(R.string.logout_required_title));
            exitalert.setMessage(getResources().getString(R.string.logout_required_text));

            exitalert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // logout runs before the dialog closes. It starts LoginSignUpActivity but does
                    // not finish this activity.
                    logout();

                    dialog.cancel();
                }
            });

            exitalert.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            AlertDialog adlogout = exitalert.show();
            StyleUtils.progressDialogRestyling(getApplicationContext(), adlogout);


        }

        return true;
    }

    protected boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the fully qualified name of each running service with that of serviceClass and
        // stops at the first match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    protected void logout() {
        // Each sensor service is stopped only when it is found running.
        if (isMyServiceRunning(IMUService.class)) {
            getApplicationContext().stopService(new Intent(getApplicationContext(), IMUService.class));
        }

        if (isMyServiceRunning(EnvironmentSensorListener.class)) {
            getApplicationContext().stopService(new Intent(getApplicationContext(), EnvironmentSensorListener.class));
        }


        // These alarms are stopped before the data stores below are emptied.
        DGHRawDataAlarmReceiver.stopInvocationAlarm(getApplicationContext());
        DGHUpdateCalendarAlarmReceiver.stopInvocationAlarm(getApplicationContext());

        CacheEventsDB cache = new CacheEventsDB(getApplicationContext());

        cache.eraseCache();

        UserDBEntry usr = new UserDBEntry(getApplicationContext());

        usr.logout();

        ConditionsDB cdb = new ConditionsDB(getApplicationContext());

        cdb.deleteAllConditions();

        GoalsDB gdb = new GoalsDB(getApplicationContext());

        gdb.deleteAllGoals();

        RemindersDB rdb = new RemindersDB(getApplicationContext());

        rdb.deleteAllReminders();

        // The Withings last-measure timestamps are reset to "0" rather than deleted, and the token
        // settings and user id are deleted, so a later link starts over. The devices.WITHINGS.*
        // keys follow the device name WITHINGS.
        Settings st = new Settings(getApplicationContext());
        st.deleteSettingWithKey("DEVICEMANAGER_DEVICES");
        st.newSetting("devices.WITHINGS.ACTIVITY_LAST_MEASURE_TIMESTAMP", "0", "");
        st.newSetting("devices.WITHINGS.BODY_LAST_MEASURE_TIMESTAMP", "0", "");
        st.newSetting("devices.WITHINGS.SLEEP_LAST_MEASURE_TIMESTAMP", "0", "");
        st.newSetting("devices.WITHINGS.SLEEP_SUMMARY_LAST_MEASURE_TIMESTAMP", "0", "");
        st.deleteSettingWithKey("devices.WITHINGS.RequestTokenSecret");
        st.deleteSettingWithKey("devices.WITHINGS.RequestTokenSecret_GENTIME");
        st.deleteSettingWithKey("devices.WITHINGS.RequestTokenSecret_AUTHORIZED");
        st.deleteSettingWithKey("devices.WITHINGS.AccessTokenSecret");
        st.deleteSettingWithKey("devices.WITHINGS.UserId");

        st.deleteSettingWithKey("PENDING_LOGIN");

        // Pending operations and the events they refer to are both deleted, so anything queued for
        // upload while offline is discarded.
        PendingOperationsDB pos = new PendingOperationsDB(getApplicationContext());
        pos.deleteAllPendingOperations();

        EventsDB evDB = new EventsDB(getApplicationContext());
        evDB.deleteAll();


        // The raw-data stores are emptied by name: IMU_DB, and ENV_DB, which holds the
        // environment-sensor and GPS rows.
        RawDataEventsDB rawDB = new RawDataEventsDB(getApplicationContext(),
                "IMU_DB");
        rawDB.deleteAll();

        RawDataEventsDB rawEnvDB = new RawDataEventsDB(getApplicationContext(),
                "ENV_DB");
        rawEnvDB.deleteAll();


        // the login URL the app keeps (USER_LOGIN_URL), read before it is deleted
        SettingsDBEntry sr = st.getSettingFromKey("USER_LOGIN_URL");

        st.deleteSettingWithKey("USER_LOGIN_URL");



        DeviceManager.getInstance(getApplicationContext()).clearAll();

        // now we remove notifications, if any

        DGHNotificationManager nm = DGHNotificationManager.getInstance(getApplicationContext());
        nm.cancelAllNotifications();

        // These are the sync and sleep alarms that linking a Withings account arms.
        DGHService.stopInvocationAlarm(getApplicationContext());
        DGHSleepMeasurementService.stopSleepMeasurementInvocationAlarm(getApplicationContext());

        Intent in = new Intent(this, LoginSignUpActivity.class);
        // The login URL read before the deletion is passed on as LOGIN_URL, the one setting this
        // logout carries over.
        in.putExtra("LOGIN_URL", sr.value1);

        startActivity(in);

        ReminderSync.getInstance(this).forget(this);
    }
}
