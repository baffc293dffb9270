/*
 * Reads the device calendar's event instances that ended between the previous run and now, turns
 * each into a LABEL event with ISO 8601 start and end times, and uploads them through LiteClient
 * when the device is online. The time of this run is saved under LAST_UPDATE before the upload
 * starts, so the next call begins where this one ended. An upload error, or having no connection,
 * hands the events to sendPendingOperation, which stores them locally and queues ADD operations
 * for a later upload.
 */
package com.evrizo.calendar;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import com.evrizo.rest.LiteClient;
import com.example.clientapp.dgh.DGHConnectivityChangeListener;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.cache.persistence.EventStruct;
import com.valtazo.RESTLayer.cache.persistence.EventsDB;
import com.valtazo.RESTLayer.cache.persistence.PendingOperation;
import com.valtazo.RESTLayer.cache.persistence.PendingOperationsDB;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;
import com.valtazo.RESTLayer.callbacks.AddEventsCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Event;
import com.valtazo.RESTLayer.marshalling.model.Events;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the device calendar's events that ended since the last run as LABEL events.
 */
public class CalendarAPI {

    /** Settings key holding the time (ms) of the last run. */
    public static final String LAST_UPDATE = "CALENDAR_LAST_UPDATE";
    /** The first run looks back one period of the calendar alarm (six hours). */
    static final long FIRST_LOOK_BACK = 6 * 60 * 60 * 1000;

    public void updateFromCalendarEvents(Context ctx) {
        Settings st = new Settings(ctx);
        SettingsDBEntry last = st.getSettingFromKey(LAST_UPDATE);
        long now = System.currentTimeMillis();
        // With no stored setting the window starts FIRST_LOOK_BACK before now, e.g. now =
        // 100,000,000 ms gives since = 78,400,000 ms. Later calls read back the string the
        // previous call saved at its end.
        long since = last != null ? Long.parseLong(last.value1) : now - FIRST_LOOK_BACK;

        // the instances (recurring events included) that overlap [since, now] and ended in it
        Uri.Builder uri = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The Instances URI takes the range as two appended path segments, begin first and end
        // second. The provider returns the instances that overlap it, and the selection keeps only
        // those whose end lies in (since, now]. An event ending exactly at since was inside the
        // previous call's inclusive upper bound, so it is not sent twice.
        ContentUris.appendId(uri, since);
        ContentUris.appendId(uri, now);
        Cursor c = ctx.getContentResolver().query(uri.build(),
                new String[]{CalendarContract.Instances.TITLE, CalendarContract.Instances.BEGIN, CalendarContract.Instances.END},
                CalendarContract.Instances.END + " > ? AND " + CalendarContract.Instances.END + " <= ?",
                new String[]{String.valueOf(since), String.valueOf(now)}, null);
        // With no cursor, LAST_UPDATE is left unchanged, so the next call covers this window as
        // well.
        if (c == null) {
            Log.d("CALENDAR", "No calendar provider");
            return;
        }
        final Events evs = new Events();
        while (c.moveToNext()) {
            Event ev = new Event();
            ev.setType("LABEL");
            // Columns are read by their position in the projection: 0 is the title, 1 the begin
            // and 2 the end, both in ms.
            ev.setLabel(c.getString(0));
            ev.setStartTime(DateUtils.toISO8601(c.getLong(1)));
            ev.setEndTime(DateUtils.toISO8601(c.getLong(2)));
            evs.getEvents().add(ev);
        }
        c.close();
        // The run time is saved even when nothing was found or the upload later fails. Events from
        // a failed upload survive only through the pending-operation queue, not through a new
        // query.
        st.newSetting(LAST_UPDATE, String.valueOf(now), "");

        if (evs.getEvents().isEmpty()) return;
        // The callbacks below run later and capture this application context rather than the
        // caller's context.
        final Context context = ctx.getApplicationContext();
        if (DGHConnectivityChangeListener.isOnline(context)) {
            LiteClient.getInstance().addEvents(context, evs, new AddEventsCallback() {
                @Override
                public void onAddEventsSuccess() {
                    Log.d("CALENDAR", "Events Added");
                }

                @Override
                public void onAddEventsHTTPError(HTTPException e) {
                    // An HTTP error and any other error take the same path, so events are queued
                    // instead of dropped.
                    sendPendingOperation(context, evs);
                }

                @Override
                public void onAddEventsError(Exception e) {
                    sendPendingOperation(context, evs);
                }
            });
        } else {
            sendPendingOperation(context, evs);
        }
    }

    /** Stores the events and queues their upload, as the label screens do when offline. */
    protected void sendPendingOperation(Context context, Events evs) {
        EventsDB evsdb = new EventsDB(context);
        List<PendingOperation> ops = new ArrayList<PendingOperation>();
        for (Event e : evs.getEvents()) {
            EventStruct es = new EventStruct();
            // The key is label + "." + start time, so two instances with the same title and start
            // share one key. All operations are added together in a single call once the loop
            // ends.
            es.key = e.getLabel() + "." + e.getStartTime();
            es.label = e.getLabel();
            es.startDate = e.getStartTime();
            es.endDate = e.getEndTime();
            es.type = e.getType();
            es.value = "";
            es.descriptor = "";
            evsdb.newEvent(es);

            PendingOperation po = new PendingOperation();
            po.entity_name = "event";
            po.entity_ID = es.key;
            po.operation = "ADD";
            ops.add(po);
        }
        new PendingOperationsDB(context).addPendingOperations(ops);
    }
}
