package com.evrizo.calendar;

import android.content.Context;

/**
 * Sends the device calendar's events that ended since the last run as LABEL events.
 */
public class CalendarAPI {

    public void updateFromCalendarEvents(Context ctx) {
        // TODO(issue 11): read the calendar provider and send the events.
    }
}
