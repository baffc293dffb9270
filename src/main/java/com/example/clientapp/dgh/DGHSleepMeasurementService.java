/*
 * Fetches nightly sleep summaries from a device source through DeviceManager, turns each new night
 * into five events, stores them in the events cache and queues them as pending ADD operations. A
 * repeating alarm broadcasts to DGHSleepServiceAlarmReceiver, which starts this IntentService.
 * onHandleIntent stops early when offline, logged out, a login is pending or the hour is 23, and
 * otherwise asks DeviceManager for data with a callback. The callback parses the JSON, builds
 * events and advances the per-device SLEEP_SUMMARY_LAST_MEASURE_TIMESTAMP setting, which decides
 * what counts as new on the next run. bError and sLog are shared by the handler, the callback and
 * onDestroy, which picks its toast from them.
 */
package com.example.clientapp.dgh;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.cache.persistence.CacheUpdateInfo;
import com.valtazo.RESTLayer.cache.persistence.EventStruct;
import com.valtazo.RESTLayer.cache.persistence.EventsDB;
import com.valtazo.RESTLayer.cache.persistence.PendingOperation;
import com.valtazo.RESTLayer.cache.persistence.PendingOperationsDB;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;
import com.valtazo.RESTLayer.cache.persistence.UserDBEntry;
import com.valtazo.RESTLayer.marshalling.model.AttributeMap;
import com.valtazo.RESTLayer.marshalling.model.EntryValue;
import com.valtazo.RESTLayer.marshalling.model.Event;
import com.valtazo.RESTLayer.marshalling.model.Events;
import com.valtazo.devices.DefaultDeviceCallback;
import com.valtazo.devices.DeviceManager;
import com.valtazo.devices.IConsequences;
import com.valtazo.devices.IDevice;
import com.valtazo.devices.Utils;
import com.valtazo.withings.DataUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DGHSleepMeasurementService extends IntentService {
    /**
     * Set false on the early exits and on the no-data path, and true on a device error or a caught
     * exception; the run that finds events does not set it, so a value from an earlier run on this
     * instance can remain.
     */
    boolean bError;
    boolean bStopped;
    /**
     * Reset to 0 at the start of each retrieval and set to the number of events built when the
     * callback finds any.
     */
    int nEvents;
    /**
     * Diagnostic text shown in the error toast: "true" or "false" for the context check, then
     * "Result:true" or "Result:false", then " Device Error" if the error callback ran.
     */
    String sLog;

    public DGHSleepMeasurementService() {
        super("DGHSleepMeasurementService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // super.onStartCommand queues the intent so that onHandleIntent runs it on the
        // IntentService worker thread.
        bStopped = false;
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * Stops the service.
     *
     */
    @Override
    public void onDestroy() {
        bStopped = true;


        // bError is set true by the device error callback or by a failure during retrieval. sLog carries the context check,
        // the result check and any device error text.
        if (bError) {
            Toast.makeText(this, "DGHSleepMeasurementService error getting new data "+sLog, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "DGHSleepMeasurementService. ", Toast.LENGTH_SHORT).show();
        }
        super.onDestroy();
    }
    /**
     * Returns true only when an active network exists and reports itself connected; a null active
     * network, such as with no network at all, gives false.
     */
    protected boolean connected() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }


    @Override
    protected void onHandleIntent(Intent intent) {


        // The guards run in this order: network, login, pending login, hour; each returns before
        // any device work and before the cache info update at the end.
        if (!connected()) {
            bError = false;
            return;
        }
        UserDBEntry usr = new UserDBEntry(getApplicationContext());
        if (!usr.isLoggedIn()) {
            bError = false;
            return;
        }
        Settings st = new Settings(getApplicationContext());

        SettingsDBEntry srFinalizeLogin = st.getSettingFromKey("PENDING_LOGIN");
        // A pending login returns without touching bError, so the toast reflects whatever value it
        // already held.
        if (srFinalizeLogin!=null && "true".equals(srFinalizeLogin.value1))
            return;

        GregorianCalendar cal = new GregorianCalendar();
        int nHour = cal.get(Calendar.HOUR_OF_DAY);
        // Runs during local hour 23 are skipped, so a run at 23:40 exits here while one at 00:05
        // goes on.
        if (nHour == 23) {
            bError = false;
            return;
        }
        try {
            sLog = "";
            nEvents = 0;
            // Only the presence of the DEVICEMANAGER_DEVICES setting is checked; its value is not
            // read here.
            SettingsDBEntry sr = st.getSettingFromKey("DEVICEMANAGER_DEVICES");
            if (sr== null) {
                bError = false;
                return;
            }
            // Named reference so the anonymous callback can call this service's private helpers
            // and context.
            final DGHSleepMeasurementService me = this;

            sLog = String.valueOf(getApplicationContext() != null);
            String evtName = "slipsummary";
            // The application context is registered with DeviceManager under "context" before the
            // retrieve call.
            DeviceManager.getInstance(getApplicationContext()).addComponent("context", getApplicationContext() );
            // The data callback casts result to a Map and reads its "sleepSummary" entry as the
            // JSON response string.
            DeviceManager.getInstance(getApplicationContext()).retrieve("WITHINGS", evtName, new DefaultDeviceCallback() {
                @Override
                public void data(IDevice sender, String devName, String evtName, Object result, IConsequences consequences) {
                    Settings s = new Settings(me.getApplicationContext());
                    sLog = sLog + "Result:" + String.valueOf(result != null);
                    result.toString();
                    Events events = new Events();
                    //Past Activities
                    Events pastEvents = new Events();
                    Log.d("ACTIVITY", "pastActivity");
                    // Appends events for items whose enddate is beyond the stored timestamp and
                    // returns the largest enddate added, or the stored value when none is newer.
                    long maxTS2 = me.processSleepSummaryData(sender, (String) ((Map) result).get("sleepSummary"), events);
                    Events currentActivities = new Events();
                    Log.d("ACTIVITY", "currentActivity");
                    if (events.getEvents().size() > 0) {
                        nEvents = events.getEvents().size();
                        Log.d("EventsToUpload", Integer.toString(events.getEvents().size()));
                        // The stored timestamp advances only when this label check passes. Storing
                        // max plus one means a run that saw enddate 1500000000 stores 1500000001,
                        // and the next run's strict comparison skips that item.
                        if (Utils.eventsListContainsLabels("wakeupduration" + "_" + "lightsleepduration" + "_" + "deepsleepduration" + "_" + "durationtosleep" + "_" + "wakeupcount", events)) {
                            s.newSetting(sender.getPropertyName("SLEEP_SUMMARY_LAST_MEASURE_TIMESTAMP"), Long.toString(maxTS2+1), "");
                        }

                        // Pending operations are queued for every event whether or not the label
                        // check above passed.
                        me.addEventsToPendingOperations(me.getBaseContext(), events);
                    }else{
                        //signal no data indication
                        bError = false;
                    }
                }
                @Override
                public void error(IDevice sender, String devName, String evtName, Throwable throwable, IConsequences consequences) {
                    sLog =  sLog + " Device Error";
                    // Marks the run as failed so onDestroy shows the error toast with sLog.
                    bError = true;

                }
            });
            // DeviceManager is ticked a fixed fifteen times after the retrieve call.
            for(int k =0;  k < 15; k++) {
                DeviceManager.getInstance(getBaseContext()).tick();
            }
        } catch (Exception e) {
            // Failures are logged and reported as an error. The cache info below is still updated.
            Log.d("TEST_SLEEP",e.toString());
            bError = true;
        }
        // Reached after the retrieval block whether or not it threw; the early returns above skip
        // it.
        CacheUpdateInfo cui = new CacheUpdateInfo(getApplicationContext());
        cui.updateCacheInfo();
    }
    /**
     * Writes each event to EventsDB under the key label.startTime, for example "wakeupcount."
     * followed by the ISO start time, taking value and descriptor from the first attribute entry.
     * It then queues one "event" ADD operation per key in a single batch.
     */
    protected void addEventsToPendingOperations(Context context, Events events) {
        EventsDB evsdb = new EventsDB(getApplicationContext());
        PendingOperationsDB poDB = new PendingOperationsDB(getApplicationContext());
        List<PendingOperation> ops = new ArrayList();

        for (Event  e: events.getEvents()) {
            EventStruct es = new EventStruct();
            es.key = e.getLabel() + "." + e.getStartTime();
            es.value = e.getAttributes().getEntry().get(0).getValue().getValue();
            es.label = e.getLabel();
            es.type = e.getType();
            es.startDate = e.getStartTime();
            es.endDate = e.getEndTime();
            es.descriptor = e.getAttributes().getEntry().get(0).getValue().getDescriptor();
            evsdb.newEvent(es);
            PendingOperation po = new PendingOperation();
            po.entity_name = "event";
            po.entity_ID = es.key;
            po.operation = "ADD";
            ops.add(po);
        }
        poDB.addPendingOperations(ops);

    }

    /**
     * Unlike the summary parser, this adds every series item as an event and only tracks the
     * largest enddate, starting from the SLEEP_LAST_MEASURE_TIMESTAMP setting. A JSON error stops
     * the loop and keeps the events already added.
     */
    private long processSleepData(IDevice sender, String response, Events events) {
        Settings s = new Settings(getApplicationContext());
        long maxTS = Long.parseLong(s.getSettingFromKey(sender.getPropertyName("SLEEP_LAST_MEASURE_TIMESTAMP")).value1);
        try {
            JSONObject json = new JSONObject(response);
            JSONArray jArray = json.getJSONObject("body").getJSONArray("series");

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject sleep = jArray.getJSONObject(i);
                long ts = sleep.getLong("enddate");
                if (ts > maxTS) {
                    maxTS = ts;
                }
                events.getEvents().add(createSleepMeasureEvent(sleep));
            }
        } catch (JSONException e) {
            Log.d("SLEEP","exc sleep");
        }
        return maxTS;
    }
    /**
     * Converts the epoch-second startdate and enddate to milliseconds before formatting, so
     * 1500000000 becomes 1500000000000 ms. It builds a WITHINGS.SLEEP event whose single "state"
     * attribute has an empty descriptor.
     */
    private Event createSleepMeasureEvent(JSONObject sleep) throws JSONException{
        Long sd = sleep.getLong("startdate");
        Long ed = sleep.getLong("enddate");
        Event evt = new Event();
        evt.setStartTime(DateUtils.toISO8601(sd * 1000));
        evt.setEndTime(DateUtils.toISO8601(ed * 1000));
        evt.setType("WITHINGS.SLEEP");
        evt.setLabel("state");
        AttributeMap am = new AttributeMap();
        AttributeMap.Entry e = new AttributeMap.Entry();
        EntryValue ev = new EntryValue();
        ev.setValue(sleep.getString("state"));
        ev.setDescriptor("");
        e.setKey("state");
        e.setValue(ev);
        am.getEntry().add(e);
        evt.setAttributes(am);
        Log.d("SLEEP", sleep.getString("state") +" start "+ sd +" end " +ed);
        return evt;
    }
    private long processSleepSummaryData(IDevice sender, String response, Events events) {
        Settings s = new Settings(getApplicationContext());
        EventsDB evDB = new EventsDB(getApplicationContext());
        Log.d("SleepSummary","RESPONSE "+response);
        // The stored timestamp is in epoch seconds, the same unit as enddate. A missing setting or
        // a non-numeric value throws here, outside the JSON try block.
        long maxTS = Long.parseLong(s.getSettingFromKey(sender.getPropertyName("SLEEP_SUMMARY_LAST_MEASURE_TIMESTAMP")).value1);
        // An empty response adds no events and returns the stored timestamp unchanged.
        if (response.equals(""))
            return maxTS;
        try {
            JSONObject json = new JSONObject(response);
            JSONArray jArray = json.getJSONObject("body").getJSONArray("series");

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject sleep = jArray.getJSONObject(i);
                long ts = sleep.getLong("enddate");
                // Only items ending strictly after the newest timestamp seen so far are used, and
                // maxTS rises with each one, so the comparison depends on the series order.
                if (ts > maxTS) {
                    // All five events are built before maxTS moves or any event is added, so an
                    // item lacking any data field throws before any of its events enter the list.
                    Event evWakeUp = createSleepSummaryMeasureEvent(sleep, "wakeupduration");
                    Event evLightSleep = createSleepSummaryMeasureEvent(sleep,"lightsleepduration");
                    Event evDeepSleep = createSleepSummaryMeasureEvent(sleep,"deepsleepduration");
                    Event evDurationToSleep = createSleepSummaryMeasureEvent(sleep,"durationtosleep");
                    Event evWakeUpCount = createSleepSummaryMeasureEvent(sleep,"wakeupcount");
                    maxTS = ts;
                    events.getEvents().add(evWakeUp);
                    events.getEvents().add(evLightSleep);
                    events.getEvents().add(evDeepSleep);
                    events.getEvents().add(evDurationToSleep);
                    events.getEvents().add(evWakeUpCount);

                    // The enddate is passed in milliseconds; only when nDays is above -14 are the
                    // five values also cached under day keys of the form nDaysAgo(-nDays) plus "."
                    // plus the label.
                    int nDays = Utils.daysDiffernceFromToday(ts * 1000);
                    List<EventStruct> esList = new ArrayList<EventStruct>();
                    if (nDays > -14) {
                        EventStruct eWakeUp = new EventStruct();
                        eWakeUp.key = String.valueOf(Utils.nDaysAgo(-nDays)) +"."+evWakeUp.getLabel();
                        eWakeUp.value = evWakeUp.getAttributes().getEntry().get(0).getValue().getValue();
                        eWakeUp.label = evWakeUp.getLabel();
                        eWakeUp.type = evWakeUp.getType();
                        eWakeUp.startDate = evWakeUp.getStartTime();
                        eWakeUp.endDate = evWakeUp.getEndTime();
                        eWakeUp.descriptor = evWakeUp.getAttributes().getEntry().get(0).getValue().getDescriptor();
                        esList.add(eWakeUp);


                        EventStruct eslightSleep = new EventStruct();
                        eslightSleep.key = String.valueOf(Utils.nDaysAgo(-nDays)) +"."+ evLightSleep.getLabel();
                        eslightSleep.value = evLightSleep.getAttributes().getEntry().get(0).getValue().getValue();
                        eslightSleep.label = evLightSleep.getLabel();
                        eslightSleep.type = evLightSleep.getType();
                        eslightSleep.startDate = evLightSleep.getStartTime();
                        eslightSleep.endDate = evLightSleep.getEndTime();
                        eslightSleep.descriptor = evLightSleep.getAttributes().getEntry().get(0).getValue().getDescriptor();
                        esList.add(eslightSleep);

                        EventStruct esdeepSleep = new EventStruct();
                        esdeepSleep.key = String.valueOf(Utils.nDaysAgo(-nDays)) +"."+evDeepSleep.getLabel();
                        esdeepSleep.value = evDeepSleep.getAttributes().getEntry().get(0).getValue().getValue();
                        esdeepSleep.label = evDeepSleep.getLabel();
                        esdeepSleep.type = evDeepSleep.getType();
                        esdeepSleep.startDate = evDeepSleep.getStartTime();
                        esdeepSleep.endDate = evDeepSleep.getEndTime();
                        esdeepSleep.descriptor = evDeepSleep.getAttributes().getEntry().get(0).getValue().getDescriptor();
                        esList.add(esdeepSleep);

                        EventStruct esdurationtoSleep = new EventStruct();
                        esdurationtoSleep.key = String.valueOf(Utils.nDaysAgo(-nDays)) +"."+evDurationToSleep.getLabel();
                        esdurationtoSleep.value = evDurationToSleep.getAttributes().getEntry().get(0).getValue().getValue();
                        esdurationtoSleep.label = evDurationToSleep.getLabel();
                        esdurationtoSleep.type = evDurationToSleep.getType();
                        esdurationtoSleep.startDate = evDurationToSleep.getStartTime();
                        esdurationtoSleep.endDate = evDurationToSleep.getEndTime();
                        esdurationtoSleep.descriptor = evDurationToSleep.getAttributes().getEntry().get(0).getValue().getDescriptor();
                        esList.add(esdurationtoSleep);


                        EventStruct esWakeUpCount = new EventStruct();
                        esWakeUpCount.key = String.valueOf(Utils.nDaysAgo(-nDays)) +"."+evWakeUpCount.getLabel();
                        esWakeUpCount.value = evWakeUpCount.getAttributes().getEntry().get(0).getValue().getValue();
                        esWakeUpCount.label = evWakeUpCount.getLabel();
                        esWakeUpCount.type = evWakeUpCount.getType();
                        esWakeUpCount.startDate = evWakeUpCount.getStartTime();
                        esWakeUpCount.endDate = evWakeUpCount.getEndTime();
                        esWakeUpCount.descriptor = evWakeUpCount.getAttributes().getEntry().get(0).getValue().getDescriptor();
                        esList.add(esWakeUpCount);
                        // One batch of five entries is written to the events cache per qualifying
                        // item.
                        evDB.addEventList(esList);

                    }
                }

            }
        } catch (JSONException e) {
            // A JSONException, such as a missing data field, ends the whole loop. Events of complete
            // items are kept, and maxTS stays at the last complete item.
            Log.d("SLEEP","exc summarysleep");
        }
        return maxTS;
    }
    /**
     * Builds a WITHINGS.SLEEP_SUMMARY event labelled with the field name. The value is data[what]
     * read as a long and turned into text, and the descriptor is the unit DataUtils gives for that
     * field. It throws JSONException when "data" or the field is missing.
     */
    private Event createSleepSummaryMeasureEvent(JSONObject sleep, String what) throws JSONException{
        Long sd = sleep.getLong("startdate");
        Long ed = sleep.getLong("enddate");
        Event evt = new Event();
        evt.setStartTime(DateUtils.toISO8601(sd * 1000));
        evt.setEndTime(DateUtils.toISO8601(ed * 1000));
        evt.setType("WITHINGS.SLEEP_SUMMARY");
        evt.setLabel(what);

        JSONObject sleep_data = sleep.getJSONObject("data");
        AttributeMap am = new AttributeMap();
        AttributeMap.Entry e = new AttributeMap.Entry();
        EntryValue ev = new EntryValue();

        ev.setValue(String.valueOf(sleep_data.getLong(what)));
        ev.setDescriptor(DataUtils.getSleepSummaryMeasureUnit(what));
        e.setKey(what);
        e.setValue(ev);
        am.getEntry().add(e);

        evt.setAttributes(am);

        return evt;
    }



    /**
     * Schedules the recurring alarm that starts this service through
     * {@link DGHSleepServiceAlarmReceiver}.
     */
    public static void startSleepMeasurementInvocationAlarm(Context ctx) {
        Toast.makeText(ctx, "Starting Update Service", Toast.LENGTH_SHORT).show();
        Settings st = new Settings(ctx);
        Intent myAlarm = new Intent(ctx,
                DGHSleepServiceAlarmReceiver.class);
        // Request code 12 is shared with the stop method so that its cancel call targets this
        // PendingIntent; FLAG_CANCEL_CURRENT replaces any earlier one.
        PendingIntent recurringAlarm = PendingIntent.getBroadcast(ctx.getApplicationContext(), 12, myAlarm, PendingIntent.FLAG_CANCEL_CURRENT);

        //we get a reference to the system alarm manager
        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);


        //to setup the first occurrence of the alarm, we need to have
        // a Calendar instance and as we already have the system time available to us it makes
        //calendar to set all the correct time and date values from there
        Calendar updateTime = Calendar.getInstance();

        // A missing setting, which gives a null entry, or a non-numeric value is caught below and
        // leaves the default of 60 minutes.
        SettingsDBEntry sr = st.getSettingFromKey("CACHE_UPDATE_EVERY_MINUTES");
        int nUpdateRate = 60;
        try{
            nUpdateRate = Integer.parseInt(sr.value1);
        }catch(Exception e) {
            ;
        }
        // The rate is raised to at least 5 minutes and then doubled: 60 gives a 120-minute repeat
        // of 7,200,000 ms, and 3 gives 10 minutes. The first alarm is one minute from now, and the
        // inexact repeat lets the system shift deliveries.
        if(nUpdateRate<5) nUpdateRate=5;
        nUpdateRate*=2;


        alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis() + 60 * 1000, 60 * 1000 * nUpdateRate, recurringAlarm);
    }
    /**
     * Cancels the recurring alarm set by
     * {@link #startSleepMeasurementInvocationAlarm(Context)}.
     */
    public static void stopSleepMeasurementInvocationAlarm(Context ctx) {
        Toast.makeText(ctx, "Update Sleep Service Closed", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(ctx, DGHSleepServiceAlarmReceiver.class);
        // Built with the same receiver class and request code as the start method, so the
        // AlarmManager cancel call matches the alarm it scheduled.
        PendingIntent sender = PendingIntent.getBroadcast(ctx, 12, intent, 0);

        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

}
