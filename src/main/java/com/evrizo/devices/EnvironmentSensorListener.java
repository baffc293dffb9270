package com.evrizo.devices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Records the light and pressure sensors as LIGHT and PRESSURE RAW_DATA rows in ENV_DB.
 */
public class EnvironmentSensorListener extends Service {

    private static EnvironmentSensorListener instance;
    private boolean tracking = false;

    public static EnvironmentSensorListener getInstance() {
        return instance;
    }

    public boolean isTracking() {
        return tracking;
    }

    public void startTracking() {
        // TODO(issue 11)
        tracking = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
