/*
 * Shows one reminder passed in the launching intent and turns the user's answer into an
 * acknowledgement event. The reminder arrives as a textual list in the "reminder" extra and is
 * parsed again whenever it is needed. Each button, and the back key, calls sendAcknoledgement.
 * That method first saves the event in the local events store. It then sends the event through
 * UserManager when online, or queues a pending ADD operation for it when offline.
 */
package com.example.clientapp.reminders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.clientapp.MainActivity;
import com.example.clientapp.R;
import com.example.clientapp.StyleUtils;
import com.example.clientapp.dgh.DGHConnectivityChangeListener;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.EventStruct;
import com.valtazo.RESTLayer.cache.persistence.EventsDB;
import com.valtazo.RESTLayer.cache.persistence.PendingOperation;
import com.valtazo.RESTLayer.cache.persistence.PendingOperationsDB;
import com.valtazo.RESTLayer.callbacks.AddEventsCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.AttributeMap;
import com.valtazo.RESTLayer.marshalling.model.EntryValue;
import com.valtazo.RESTLayer.marshalling.model.Event;
import com.valtazo.RESTLayer.marshalling.model.Events;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReminderActivity extends Activity {

    private ReminderManager mReminderManager;

    /**
     * Parses the "reminder" extra anew on each call and keeps only entry 0. The extra must hold a
     * textual list of at least one reminder, as ReminderManager.display writes it.
     */
    private ScheduledReminder getDisplayedReminder() {
        String txt = (String) getIntent().getExtras().get("reminder");
        ScheduledReminder dr = ScheduledReminder.fromTextual(txt).get(0);
        return dr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);

        // getInstance builds a new manager on each call, and its constructor seeds the stored
        // reminder list if it is absent.
        mReminderManager = ReminderManager.getInstance(this);

        ScheduledReminder displayedReminder = getDisplayedReminder();

        // For dates
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

        // Actually configure the view
        ((ImageView) findViewById(R.id.reminderImage)).setImageResource(displayedReminder.getImage());
        ((TextView) findViewById(R.id.reminderName)).setText(displayedReminder.getName());
        ((TextView) findViewById(R.id.reminderDescription)).setText(displayedReminder.getDescription());
        ((TextView) findViewById(R.id.reminderWhen)).setText(sdf.format(displayedReminder.getWhen().getTime()));
    }

    // -- Dismissors -- //

    public void ok(View view) {
        Log.d("REMINDER", "User clicked 'Ok'.");
        ScheduledReminder displayedReminder = getDisplayedReminder();
        // The choice is set only on this freshly parsed reminder before recordExpired, so the
        // stored scheduled list is not changed here. The button string sent below ("OK") is
        // separate from this choice ("Ok").
        displayedReminder.choose("Ok");
        mReminderManager.recordExpired(displayedReminder);
        this.sendAcknoledgement("OK");
    }

    public void no(View view) {
        Log.d("REMINDER", "User clicked 'No'.");
        ScheduledReminder displayedReminder = getDisplayedReminder();
        displayedReminder.choose("No");
        mReminderManager.recordExpired(displayedReminder);
        this.sendAcknoledgement("NO");
    }

    // Back button sends a negative acknowledgement instead of the default behaviour.
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key does not close the screen by itself.
        // The screen closes only after the acknowledgement succeeds or is queued offline.
        this.sendAcknoledgement("NACK");
    }

    // Actually sending the appropriate acknowledgement, via REST (or caching it locally when offline).
    public void sendAcknoledgement(String strACKString) {
        // Alert the user we are doing something...
        final ProgressDialog progress = ProgressDialog.show(this, this.getResources().getString(R.string.adding_event), this.getResources().getString(R.string.please_wait), true);
        StyleUtils.progressDialogRestyling(getApplicationContext(), progress);

        // Build the REST struct
        Events evs = new Events();
        Event ev = new Event();
        // One event is built per acknowledgement. Its type is fixed, its label is the reminder's
        // name, and its start and end are both set from the current time.
        String strType = "REMINDER_ACKNOWLEDGEMENT";
        String strLabel = getDisplayedReminder().getName();

        ev.setType(strType);
        ev.setLabel(strLabel);

        // Set dates
        ev.setStartTime(DateUtils.toISO8601(System.currentTimeMillis()));
        ev.setEndTime(DateUtils.toISO8601(System.currentTimeMillis()));

        // Set attributes: "what button the user pressed"
        EntryValue evalue = new EntryValue();
        evalue.setValue(strACKString);
        evalue.setDescriptor("ACK");

        // The single attribute is keyed by the reminder name and carries the button string (OK, NO
        // or NACK) under the descriptor ACK.
        AttributeMap.Entry atme = new AttributeMap.Entry();
        atme.setKey(strLabel);
        atme.setValue(evalue);

        AttributeMap am = new AttributeMap();
        am.getEntry().add(atme);

        ev.setAttributes(am);
        evs.getEvents().add(ev);


        // Generic versions: Common to both cases
        EventsDB evsdb = new EventsDB(getApplicationContext());
        EventStruct es = new EventStruct();
        // The key joins the start time string, a dot and the label. The offline branch reuses it
        // as the pending operation's entity ID, so the queued ADD points at this stored row.
        es.key = ev.getStartTime() + "." + ev.getLabel();
        es.label = ev.getLabel();
        es.startDate = ev.getStartTime();
        es.endDate = ev.getEndTime();
        es.type = ev.getType();
        es.value = ev.getAttributes().getEntry().get(0).getValue().getValue();
        es.descriptor = ev.getAttributes().getEntry().get(0).getValue().getDescriptor();
        // The event is stored locally before the connectivity check, so it is saved whichever
        // branch runs next.
        evsdb.newEvent(es);

        // Now, if online...
        if (DGHConnectivityChangeListener.isOnline(getApplicationContext()))
        {
            // Keeps the dialog passed in so each outcome can dismiss it. Only success finishes
            // this screen and opens MainActivity. Both error paths show a toast and leave the user
            // on the reminder, where pressing a button again repeats the whole send.
            final class ActualAddEventsCallback extends AddEventsCallback {

                ProgressDialog progress;

                public ActualAddEventsCallback (ProgressDialog pd) {
                    this.progress = pd;
                }

                @Override
                public void onAddEventsSuccess() {
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(), "Report done!", Toast.LENGTH_LONG).show();
                    String TAG = "TEST";
                    Log.d(TAG, "Event Added");
                    finish();
                    Intent in = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(in);
                }

                @Override
                public void onAddEventsHTTPError(HTTPException err) {
                    progress.dismiss();
                    String TAG = "TEST";
                    Log.d(TAG, "onAddEventsHTTPError");
                    Toast.makeText(getApplicationContext(), err.getErrorMessage(),
                            Toast.LENGTH_LONG).show();
                }

                @Override
                public void onAddEventsError(Exception err) {
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(), "An error occurs on adding sample events!",
                            Toast.LENGTH_LONG).show();
                    String TAG = "TEST";
                    Log.d(TAG, "onAddEventsError");
               }
            }

            UserManager um = UserManager.getInstance_2();
            um.addEvents(this.getApplicationContext(), evs, new ActualAddEventsCallback ( progress ));
        }
        else
        {
            // Offline, one pending ADD for entity "event" is queued under the stored event's key.
            // The screen then closes at once, the same way as a successful send.
            PendingOperationsDB poDB = new PendingOperationsDB(getApplicationContext());
            PendingOperation po = new PendingOperation();
            po.entity_name = "event";
            po.entity_ID = es.key;
            po.operation = "ADD";

            List<PendingOperation> ops = new ArrayList<PendingOperation>();
            ops.add(po);

            poDB.addPendingOperations(ops);

            progress.dismiss();
            Toast.makeText(getApplicationContext(), "Report saved on local cache.", Toast.LENGTH_LONG).show();
            String TAG = "TEST";
            Log.d(TAG, "Event Added");
            finish();
            Intent in = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(in);
        }
    }

}
