/*
 * Lets a logged-in user mark which activity they are doing, such as walking or one of eight
 * user-named labels, with one toggle button per label, and records each labeled interval as an
 * event. A label that is on is kept as a settings entry holding its name and ISO-8601 start time.
 * Turning it off, or turning on another label while labels are mutually exclusive, closes the
 * interval: an AsyncTask sends the event to the server when online, or stores it locally with a
 * pending ADD operation. Each label change also starts, restarts or stops the IMU and environment
 * sensor services and re-arms two alarms. onResume rebuilds the label-to-button map from the
 * layout and settings and re-checks buttons for labels still open; onPause empties the map.
 */
package com.evrizo.activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.clientapp.LoginSignUpActivity;
import com.example.clientapp.R;
import com.example.clientapp.SettingsActivity;
import com.example.clientapp.SettingsMenuActivity;
import com.example.clientapp.dgh.DGHConnectivityChangeListener;
import com.example.clientapp.dgh.DGHRawDataAlarmReceiver;
import com.example.clientapp.dgh.DGHUpdateCalendarAlarmReceiver;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.cache.persistence.EventStruct;
import com.valtazo.RESTLayer.cache.persistence.EventsDB;
import com.valtazo.RESTLayer.cache.persistence.PendingOperation;
import com.valtazo.RESTLayer.cache.persistence.PendingOperationsDB;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;
import com.valtazo.RESTLayer.cache.persistence.UserDBEntry;
import com.valtazo.RESTLayer.callbacks.AddEventsCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Event;
import com.valtazo.RESTLayer.marshalling.model.Events;
import com.evrizo.devices.EnvironmentSensorListener;
import com.evrizo.devices.GPSListener;
import com.evrizo.devices.IMUService;
import com.evrizo.rest.LiteClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLabelingActivity extends SettingsMenuActivity {

    /**
     * Fixed label names used as keys in the buttons map and in the stored settings keys. OTHER is
     * never put in the map; the user-named labels take its place.
     */
    public interface ActivityLabels {
        public static String STANDING = "STANDING";
        public static String SITTING = "SITTING";
        public static String WALKING = "WALKING";
        public static String RUNNING = "RUNNING";
        public static String CYCLING = "CYCLING";
        public static String SLEEPING = "SLEEPING";
        public static String STAIRS_UP = "STAIRS_UP";
        public static String STAIRS_DOWN = "STAIRS_DOWN";
        public static String WORKOUT = "WORKOUT";
        public static String TRANSPORTATION = "TRANSPORTATION";

        public static String OTHER = "OTHER";
    }

    /**
     * Prefix of the settings key for an open label, so an open WALKING label is stored under
     * "report_label.WALKING".
     */
    public static String LABEL_KEY = "report_label";

    /**
     * Maps each label name to its toggle button. It is filled in onResume and cleared in onPause,
     * and labelChange walks it to switch off other labels.
     */
    protected Map<String, ToggleButton> buttons = new HashMap<String, ToggleButton>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.data_labeling_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the user is not logged in, the screen is closed and the login screen is opened.
        UserDBEntry usr = new UserDBEntry(getApplicationContext());

        if (!usr.isLoggedIn()) {
            finish();

            Intent in = new Intent(this, LoginSignUpActivity.class);

            startActivity(in);
        }

        GPSListener.get(this).updateLocationInfo();

        // The fixed labels map to fixed buttons; the user-named labels below are added by their
        // stored names.
        buttons.put(ActivityLabels.STANDING, (ToggleButton) findViewById(R.id.btLabelStand));
        buttons.put(ActivityLabels.SITTING, (ToggleButton) findViewById(R.id.btLabelSitting));
        buttons.put(ActivityLabels.WALKING, (ToggleButton) findViewById(R.id.btLabelWalk));
        buttons.put(ActivityLabels.RUNNING, (ToggleButton) findViewById(R.id.btLabelRun));
        buttons.put(ActivityLabels.CYCLING, (ToggleButton) findViewById(R.id.btLabelCycle));
        buttons.put(ActivityLabels.SLEEPING, (ToggleButton) findViewById(R.id.btLabelSleep));
        buttons.put(ActivityLabels.STAIRS_UP, (ToggleButton) findViewById(R.id.btLabelStairsUp));
        buttons.put(ActivityLabels.STAIRS_DOWN, (ToggleButton) findViewById(R.id.btLabelStairsDown));
        buttons.put(ActivityLabels.WORKOUT, (ToggleButton) findViewById(R.id.btLabelWorkout));
        buttons.put(ActivityLabels.TRANSPORTATION, (ToggleButton) findViewById(R.id.btLabelVehicle));

        Settings st = new Settings(getApplicationContext());

        // Each user-named label slot comes from a settings entry whose value1 is the name shown. A
        // missing entry is created with the name "RESERVED_1" (and so on) and an empty second
        // value, then read back, so label1 is never null here. If two slots share a name, the
        // later put replaces the earlier button in the map.
        SettingsDBEntry label1 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_1);
        if(label1==null)
        {
            st.newSetting(SettingsActivity.RESERVED_LABEL_1,"RESERVED_1","");
            label1 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_1);
        }
        // The button is keyed by the stored name, which is also the name written to the settings
        // key when the label is on.
        buttons.put(label1.value1, (ToggleButton) findViewById(R.id.btLabelOther));
        ((TextView) findViewById(R.id.lbOther)).setText(label1.value1);

        SettingsDBEntry label2 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_2);
        if(label2==null)
        {
            st.newSetting(SettingsActivity.RESERVED_LABEL_2,"RESERVED_2","");
            label2 =st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_2);
        }
        buttons.put(label2.value1,(ToggleButton) findViewById(R.id.btLabelOther2));
        ((TextView) findViewById(R.id.lbOther2)).setText(label2.value1);

        Settings settings = new Settings(getApplicationContext());
        SettingsDBEntry label3 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_3);
        if(label3==null)
        {
            st.newSetting(SettingsActivity.RESERVED_LABEL_3,"RESERVED_3","");
            label3 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_3);
        }
        buttons.put(label3.value1,(ToggleButton) findViewById(R.id.btLabelOther3));
        ((TextView) findViewById(R.id.lbOther3)).setText(label3.value1);

        SettingsDBEntry label4 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_4);
        if(label4==null)
        {
            st.newSetting(SettingsActivity.RESERVED_LABEL_4,"RESERVED_4","");
            label4 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_4);
        }
        buttons.put(label4.value1,(ToggleButton) findViewById(R.id.btLabelOther4));
        ((TextView) findViewById(R.id.lbOther4)).setText(label4.value1);

        SettingsDBEntry label5 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_5);
        if(label5==null)
        {
            st.newSetting(SettingsActivity.RESERVED_LABEL_5,"RESERVED_5","");
            label5 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_5);
        }
        buttons.put(label5.value1,(ToggleButton) findViewById(R.id.btLabelOther5));
        ((TextView) findViewById(R.id.lbOther5)).setText(label5.value1);

        SettingsDBEntry label6 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_6);
        if(label6==null)
        {
            st.newSetting(SettingsActivity.RESERVED_LABEL_6,"RESERVED_6","");
            label6 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_6);
        }
        buttons.put(label6.value1,(ToggleButton) findViewById(R.id.btLabelOther6));
        ((TextView) findViewById(R.id.lbOther6)).setText(label6.value1);

        SettingsDBEntry label7 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_7);
        if(label7==null)
        {
            st.newSetting(SettingsActivity.RESERVED_LABEL_7,"RESERVED_7","");
            label7 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_7);
        }
        buttons.put(label7.value1,(ToggleButton) findViewById(R.id.btLabelOther7));
        ((TextView) findViewById(R.id.lbOther7)).setText(label7.value1);

        SettingsDBEntry label8 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_8);
        if(label8==null)
        {
            st.newSetting(SettingsActivity.RESERVED_LABEL_8,"RESERVED_8","");
            label8 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_8);
        }
        buttons.put(label8.value1,(ToggleButton) findViewById(R.id.btLabelOther8));
        ((TextView) findViewById(R.id.lbOther8)).setText(label8.value1);


        // Restores the checked state of every label still open in settings. An open entry's value1
        // is the label name itself, so it looks up the same button as the key. For example,
        // "report_label.SITTING" with value1 "SITTING" re-checks the sitting button.
        for (String key : buttons.keySet()) {
            String current_label = null;

            SettingsDBEntry entry = settings.getSettingFromKey(LABEL_KEY + "." + key);

            if (entry != null) {
                current_label = entry.value1;

                if (current_label != "") {
                    ToggleButton bt = buttons.get(current_label);

                    bt.setChecked(true);
                }

            }
        }


    }

    /**
     * Brings sensor services and alarms into line with the user's settings; labelChange calls it
     * after every label change. A missing RECORD_IMU or RECORD_LIGHT_PRESSURE entry counts as on,
     * and only the exact value "TRUE" also counts as on, so "FALSE" or any other text turns
     * recording off.
     */
    protected void checkServices() {
        UserDBEntry usr = new UserDBEntry(getApplicationContext());
        boolean alarmUp;
        boolean calendarAlarmUp;
        Settings st = new Settings(getApplicationContext());

        if (usr.isLoggedIn()) {
            SettingsDBEntry stRecordIMU = st.getSettingFromKey(SettingsActivity.RECORD_IMU);
            boolean recordIMU = false;
            if (stRecordIMU == null || "TRUE".equals(stRecordIMU.value1)) {
                recordIMU = true;
            }

            // A service that is not running is started only if recording is on. A running service
            // keeps going and has tracking restarted if it stopped, or is stopped if recording is
            // now off.
            if (!isMyServiceRunning(IMUService.class)) {
                if (recordIMU) {
                    getApplicationContext().startService(new Intent(getApplicationContext(), IMUService.class));
                }
            } else {
                if (recordIMU) {


                    // The instance check comes first because the service can be running before its
                    // static instance is available; in that case nothing is done.
                    if (IMUService.getInstance() != null) {
                        if (IMUService.getInstance().isTracking()) {
                            Log.d("IMU_SERVICE", "IMU service is active");
                        } else {
                            Log.d("IMU_SERVICE", "Re-Starting IMU  tracking");
                            IMUService.getInstance().startTracking();
                        }
                    }
                } else {
                    Log.d("SERVICE", "Stop IMU service");
                    getApplicationContext().stopService(new Intent(getApplicationContext(), IMUService.class));
                }
            }


            SettingsDBEntry stRecordEnv = st.getSettingFromKey(SettingsActivity.RECORD_LIGHT_PRESSURE);
            boolean recordEnv = false;
            if (stRecordEnv == null || "TRUE".equals(stRecordEnv.value1)) {
                recordEnv = true;
            }

            // Starting the environment service is wrapped so an exception is only logged and the
            // method goes on to the alarms.
            if (!isMyServiceRunning(EnvironmentSensorListener.class)) {
                if (recordEnv) {
                    try {
                        getApplicationContext().startService(new Intent(getApplicationContext(), EnvironmentSensorListener.class));
                    } catch (Exception e) {
                        Log.d("EXC", "PRESO  " + e.getMessage());
                    }
                }
            } else {
                if (recordEnv) {


                    if (EnvironmentSensorListener.getInstance() != null) {
                        if (EnvironmentSensorListener.getInstance().isTracking()) {
                            Log.d("ENV_SERVICE", "ENV service is active");
                        } else {
                            Log.d("ENV_SERVICE", "Re-Starting ENV  tracking");
                            EnvironmentSensorListener.getInstance().startTracking();
                        }
                    }
                } else {
                    Log.d("SERVICE", "Stop ENV service");
                    getApplicationContext().stopService(new Intent(getApplicationContext(), EnvironmentSensorListener.class));
                }
            }


            // re-arms the alarms if they are no longer registered
            final PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(),
                    DGHRawDataAlarmReceiver.ID,
                    new Intent(getApplicationContext(), DGHRawDataAlarmReceiver.class),
                    PendingIntent.FLAG_NO_CREATE);
            // With FLAG_NO_CREATE, PendingIntent.getBroadcast returns null when no matching
            // PendingIntent exists, so a null result means the alarm has to be scheduled again.
            alarmUp = (alarmIntent != null);
            if (!alarmUp) {
                Log.d("IMU_SERVICE", "Reactivating RawData Alarm");
                DGHRawDataAlarmReceiver.startInvocationAlarm(getApplicationContext());
            }

            final PendingIntent calendarAlarmIntent = PendingIntent.getBroadcast(getApplicationContext(),
                    DGHUpdateCalendarAlarmReceiver.ID,
                    new Intent(getApplicationContext(), DGHUpdateCalendarAlarmReceiver.class),
                    PendingIntent.FLAG_NO_CREATE);
            // Same check for the calendar update alarm, with that receiver's own request code.
            calendarAlarmUp = (calendarAlarmIntent != null);
            if (!calendarAlarmUp) {
                Log.d("IMU_SERVICE", "Reactivating CalendarUpdate Alarm");
                DGHUpdateCalendarAlarmReceiver.startInvocationAlarm(getApplicationContext());
            }


        } else {
            // A user who is no longer logged in is sent to the login screen instead.
            finish();

            Intent in = new Intent(this, LoginSignUpActivity.class);

            startActivity(in);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clears the map so the next onResume rebuilds it from current settings, including label
        // names renamed in the meantime.
        buttons.clear();
    }

    /**
     * Button handlers that turn a fixed label on or off by its name.
     */
    public void sittingLabel(View view) {
        labelChange(ActivityLabels.SITTING);
    }

    public void standingLabel(View view) {

        labelChange(ActivityLabels.STANDING);
    }

    public void walkingLabel(View view) {

        labelChange(ActivityLabels.WALKING);

    }

    public void runningLabel(View view) {

        labelChange(ActivityLabels.RUNNING);
    }

    public void sleepingLabel(View view) {
        labelChange(ActivityLabels.SLEEPING);
    }

    public void cyclingLabel(View view) {
        labelChange(ActivityLabels.CYCLING);
    }



    public void workoutLabel(View view) {
        labelChange("WORKOUT");
    }

    /**
     * Reads the name of user label slot 1 when the button is tapped, creating the slot's default
     * entry if missing, so a label renamed in settings is saved under its current name.
     */
    public void reservedLabel1(View view)
    {
        Settings st = new Settings(getApplicationContext());
        SettingsDBEntry label1 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_1);
        if(label1==null)
        {
            st.newSetting(SettingsActivity.RESERVED_LABEL_1,"RESERVED_1","");
            label1 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_1);
        }
        labelChange(label1.value1);
    }

    public void reservedLabel2(View view)
    {
        Settings st = new Settings(getApplicationContext());
        SettingsDBEntry label2 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_2);
        if(label2==null)
        {
            st.newSetting(SettingsActivity.RESERVED_LABEL_2,"RESERVED_2","");
            label2 =st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_2);
        }
        labelChange(label2.value1);
    }

    public void reservedLabel3(View view)
    {
        Settings st = new Settings(getApplicationContext());
        SettingsDBEntry label3 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_3);
        if(label3==null)
        {
            st.newSetting(SettingsActivity.RESERVED_LABEL_3,"RESERVED_3","");
            label3 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_3);
        }
        labelChange(label3.value1);
    }

    public void reservedLabel4(View view)
    {
        Settings st = new Settings(getApplicationContext());
        SettingsDBEntry label4 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_4);
        if(label4==null)
        {
            st.newSetting(SettingsActivity.RESERVED_LABEL_4,"RESERVED_4","");
            label4 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_4);
        }
        labelChange(label4.value1);
    }

    public void reservedLabel5(View view)
    {
        Settings st = new Settings(getApplicationContext());
        SettingsDBEntry label5 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_5);
        if(label5==null)
        {
            st.newSetting(SettingsActivity.RESERVED_LABEL_5,"RESERVED_5","");
            label5 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_5);
        }

        labelChange(label5.value1);
    }

    public void reservedLabel6(View view)
    {
        Settings st = new Settings(getApplicationContext());
        SettingsDBEntry label6 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_6);
        if(label6==null)
        {
            st.newSetting(SettingsActivity.RESERVED_LABEL_6,"RESERVED_6","");
            label6 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_6);
        }
        labelChange(label6.value1);
    }

    public void reservedLabel7(View view)
    {
        Settings st = new Settings(getApplicationContext());
        SettingsDBEntry label7 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_7);
        if(label7==null)
        {
            st.newSetting(SettingsActivity.RESERVED_LABEL_7,"RESERVED_7","");
            label7 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_7);
        }
        labelChange(label7.value1);
    }

    public void reservedLabel8(View view)
    {
        Settings st = new Settings(getApplicationContext());
        SettingsDBEntry label8 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_8);
        if(label8==null)
        {
            st.newSetting(SettingsActivity.RESERVED_LABEL_8,"RESERVED_8","");
            label8 = st.getSettingFromKey(SettingsActivity.RESERVED_LABEL_8);
        }
        labelChange(label8.value1);
    }
    public void vehicleLabel(View view) {
        labelChange(ActivityLabels.TRANSPORTATION);
    }

    public void stairsupLabel(View view) {

        labelChange(ActivityLabels.STAIRS_UP);
    }

    public void stairsdownLabel(View view) {

        labelChange(ActivityLabels.STAIRS_DOWN);
    }

    /**
     * Toggles the stored state of a label; the tapped ToggleButton flips its own checked state.
     * Mutual exclusion is on unless the setting holds exactly "FALSE". If no open entry exists for
     * the label, one is created with the current time as start. If one exists, the interval is
     * closed and saved, and its entry is deleted.
     */
    protected void labelChange(String newLabel) {
        Settings settings = new Settings(getApplicationContext());

        boolean mutuallyExclusive = true;

        SettingsDBEntry mutExcl = settings.getSettingFromKey(SettingsActivity.MUTUALLY_EXCLUSIVE_LABELS);

        if (mutExcl != null && "FALSE".equals(mutExcl.value1)) {
            mutuallyExclusive = false;
        }

        // The presence of this entry, not the button state, decides whether the label is being
        // turned on or off.
        SettingsDBEntry curr_label = settings.getSettingFromKey(LABEL_KEY + "." + newLabel);

        if (curr_label == null) {
            // turns button on

            settings.newSetting(LABEL_KEY + "." + newLabel, newLabel, DateUtils.toISO8601(System.currentTimeMillis()));

            // Every other checked button is unchecked and its open interval is closed. Skipping
            // newLabel keeps the entry created just above. Buttons whose label has no stored entry
            // are only unchecked.
            if (mutuallyExclusive) {
                // makes sure we turn off any old labels (not the one we just selected)
                for (Map.Entry<String, ToggleButton> entry : buttons.entrySet()) {
                    // if the button is on
                    if ((entry.getValue()).isChecked()) {
                        // we make sure it's not the one we just turned on
                        if (!newLabel.equals(entry.getKey())) {
                            // turns the button off
                            (entry.getValue()).setChecked(false);

                            // we close its stored label
                            SettingsDBEntry old_label = settings.getSettingFromKey(LABEL_KEY + "." + entry.getKey());

                            if (old_label != null) {
                                String label = old_label.value1;
                                String starts = old_label.value2;

                                // The end is set half a second before now: a current time of
                                // 10:00:00.800 gives an end of 10:00:00.300.
                                String ends = DateUtils.toISO8601(System.currentTimeMillis() - 500);

                                // we store the label, saving it in a separate thread
                                new SaveLabelTask().execute("LABEL", label, starts, ends);

                                // value1 is the label name, so this key is the same one the entry
                                // was read from.
                                settings.deleteSettingWithKey(LABEL_KEY + "." + old_label.value1);
                            }
                        }
                    }
                }
            }
        } else {  // label was active, we must store it

            String label = curr_label.value1;
            String starts = curr_label.value2;

            // Closing a label uses the same half-second offset as closing labels replaced above.
            String ends = DateUtils.toISO8601(System.currentTimeMillis() - 500);

            // we store the label, saving it in a separate thread
            new SaveLabelTask().execute("LABEL", label, starts, ends);

            settings.deleteSettingWithKey(LABEL_KEY + "." + newLabel);
        }

        // Runs after every change, so each label tap also re-checks services and alarms.
        checkServices();
    }

    /**
     * Runs save off the UI thread, since save may call the network. Its four String arguments are
     * type, label, start and end, and its Long result is always null.
     */
    private class SaveLabelTask extends AsyncTask<String, Integer, Long> {

        @Override
        protected Long doInBackground(String... objs) {
            Log.d("LABELING", "Background operation started");

            save(objs[0], objs[1], objs[2], objs[3]);
            return null;
        }

    }

    /**
     * Wraps one labeled interval as an Event inside an Events collection. When online it sends it
     * to the server, and any HTTP or other error sends the same collection to the local queue.
     * When offline it is queued at once.
     */
    public void save(String type, String label, String starts, String ends) {
        Events evs = new Events();

        Event ev = new Event();
        ev.setLabel(label);
        ev.setType(type);
        ev.setStartTime(starts);
        ev.setEndTime(ends);

        evs.getEvents().add(ev);

        Log.d("LABEL_TEST", "New label " + label);

        if (DGHConnectivityChangeListener.isOnline(this)) {

            // Keeps the collection it was built with so the error handlers can queue exactly the
            // events that failed to send.
            final class ActualAddEventsCallback extends AddEventsCallback {

                Events _evs = null;

                public ActualAddEventsCallback(Events events) {
                    _evs = events;
                }

                @Override
                public void onAddEventsSuccess() {
                    Log.d("LABEL_TEST", "Event Added");
                }

                @Override
                public void onAddEventsHTTPError(HTTPException e) {
                    Log.d("LABEL_TEST", "onAddEventsHTTPError");

                    sendPendingOperation(_evs);
                }

                @Override
                public void onAddEventsError(Exception e) {
                    sendPendingOperation(_evs);
                }

            }

            LiteClient.getInstance().addEvents(getApplicationContext(), evs, new ActualAddEventsCallback(evs));

        } else {
            sendPendingOperation(evs);
        }
    }

    /**
     * Stores each event locally and records a pending ADD for it, so it can be sent later. Every
     * event is marked "LABEL" with an empty value and descriptor, whatever type the Event had.
     */
    protected void sendPendingOperation(Events evs) {
        EventsDB evsdb = new EventsDB(getApplicationContext());

        PendingOperationsDB poDB = new PendingOperationsDB(getApplicationContext());

        List<PendingOperation> ops = new ArrayList<PendingOperation>();

        for (Event e : evs.getEvents()) {
            EventStruct es = new EventStruct();

            // events are stored with an unique key, as a (label,
            // start_date) couple
            es.key = e.getLabel() + "." + e.getStartTime();
            es.label = e.getLabel();
            es.startDate = e.getStartTime();
            es.endDate = e.getEndTime();
            es.type = "LABEL";
            es.value = "";
            es.descriptor = "";

            evsdb.newEvent(es);

            PendingOperation po = new PendingOperation();
            po.entity_name = "event";
            po.entity_ID = es.key;
            po.operation = "ADD";

            ops.add(po);
        }

        // The pending operations are added in one call after all events have been stored.
        poDB.addPendingOperations(ops);

    }

    /**
     * Opens the options menu from a view click.
     */
    public void menu(View view) {
        this.openOptionsMenu();
    }

}
