package com.evrizo.devices;

import android.content.Context;

/**
 * Stores the last known location as a GPS RAW_DATA row in ENV_DB.
 */
public class GPSListener {

    private static GPSListener instance;
    private final Context context;

    private GPSListener(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static GPSListener get(Context ctx) {
        if (instance == null) {
            instance = new GPSListener(ctx);
        }
        return instance;
    }

    public void updateLocationInfo() {
        // TODO(issue 11)
    }
}
