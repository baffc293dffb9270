/*
 * Picks the newest last-known fix among the enabled location providers and stores it as one GPS
 * RAW_DATA row in the ENV_DATA database, with latitude, longitude, altitude and accuracy held as
 * text. Nothing is stored when no provider has a fix, or when the newest fix has the same time as
 * the one stored last. lastFixTime is static, so this check holds across GPSListener instances but
 * starts again at 0 in a new process.
 */
package com.evrizo.devices;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.evrizo.persistence.RawDataEventStruct;
import com.evrizo.persistence.RawDataEventsDB;
import com.valtazo.RESTLayer.DateUtils;

import java.util.Locale;

/**
 * Stores the last known location as a GPS RAW_DATA row in ENV_DB.
 */
public class GPSListener {

    /** Time of the fix stored last, so that the same fix is not stored (and uploaded) again. */
    private static long lastFixTime = 0;
    private final Context context;

    private GPSListener(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static GPSListener get(Context ctx) {
        return new GPSListener(ctx);
    }

    public void updateLocationInfo() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            // Keeps the fix with the largest time; when two times are equal, the provider listed
            // first wins.
            if (l != null && (fix == null || l.getTime() > fix.getTime())) {
                fix = l;
            }
        }
        if (fix == null || fix.getTime() == lastFixTime) {
            return;
        }
        lastFixTime = fix.getTime();

        RawDataEventStruct es = new RawDataEventStruct();
        es.type = RawDataEventsDB.Types.RAW_DATA;
        es.label = RawDataEventsDB.Labels.GPS;
        es.value = "";
        es.descriptor = "lat,lon,alt,acc;";
        // Start and end are both the fix time, because the row stands for a single moment.
        es.startDate = DateUtils.toISO8601(fix.getTime());
        es.endDate = es.startDate;
        es.key = es.label + es.startDate;
        // Locale.US keeps decimals as dots, so the commas stay field separators; latitude and
        // longitude get six places, altitude and accuracy one.
        es.other = String.format(Locale.US, "%.6f,%.6f,%.1f,%.1f;", fix.getLatitude(), fix.getLongitude(),
                fix.getAltitude(), fix.getAccuracy());
        new RawDataEventsDB(context, RawDataEventsDB.DatabaseNames.ENV_DATA).newEvent(es);
    }
}
