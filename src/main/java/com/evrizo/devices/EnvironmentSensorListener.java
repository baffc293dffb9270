/*
 * Runs as a sticky service that, once started, listens to the default light and pressure sensors
 * and appends each reading as "value,seconds;" to a string kept for that sensor. When a reading
 * arrives more than a minute after the window opened, both strings are saved as RAW_DATA rows in
 * the ENV_DATA database and a new window begins. instance is set in onCreate and cleared in
 * onDestroy, so getInstance returns null whenever no service object is alive. onDestroy also
 * unregisters the listener and resets tracking.
 */
package com.evrizo.devices;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.util.Log;

import com.evrizo.persistence.RawDataEventStruct;
import com.evrizo.persistence.RawDataEventsDB;
import com.valtazo.RESTLayer.DateUtils;

import java.util.Locale;

/**
 * Records the light and pressure sensors as LIGHT and PRESSURE RAW_DATA rows in ENV_DB, one row of
 * "v,t;" samples per sensor a minute, as IMUService does for the accelerometer and gyroscope.
 */
public class EnvironmentSensorListener extends Service implements SensorEventListener {

    public static final String TAG = "ENV_SERVICE";
    private static EnvironmentSensorListener instance;
    private boolean tracking = false;
    private SensorManager mSensorManager = null;
    /**
     * Start of the current one-minute window in ms. Sample times, and each saved row's start and
     * end, are computed from it.
     */
    private long mtimestart = 0;
    protected String _light_data = "";
    protected String _press_data = "";

    public static EnvironmentSensorListener getInstance() {
        return instance;
    }

    public boolean isTracking() {
        return tracking;
    }

    public void startTracking() {
        // Keeps a repeated onStartCommand from registering the listener a second time.
        if (tracking) return;
        Log.i(TAG, "START TRACKING");
        tracking = true;
        mtimestart = System.currentTimeMillis();
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT), SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        // seconds since the window opened, as IMUService counts them
        String sample = String.format(Locale.US, "%.4f,%d;", event.values[0], now / 1000 - mtimestart / 1000);
        if (event.sensor.getType() == Sensor.TYPE_LIGHT)
            _light_data += sample;
        else if (event.sensor.getType() == Sensor.TYPE_PRESSURE)
            _press_data += sample;

        // Only an incoming reading closes a window, so a quiet minute is saved late, when the next
        // reading comes. The closing reading is part of the saved data.
        if (now - mtimestart > 59999) {
            save(RawDataEventsDB.Labels.LIGHT, _light_data);
            save(RawDataEventsDB.Labels.PRESS, _press_data);
            // The next window starts at this reading's time, not at the old start plus one minute.
            mtimestart = now;
            _light_data = "";
            _press_data = "";
        }
    }

    private void save(String label, String data) {
        // A sensor with no readings in the window gets no row.
        if (data.isEmpty()) return;
        RawDataEventStruct es = new RawDataEventStruct();
        es.type = RawDataEventsDB.Types.RAW_DATA;
        es.label = label;
        es.value = "";
        es.descriptor = "v,t;";
        es.startDate = DateUtils.toISO8601(mtimestart);
        // The end is always start + 60 s, even when the window ran longer before a reading closed
        // it.
        es.endDate = DateUtils.toISO8601(mtimestart + 60 * 1000);
        // Because the label is part of the key, the LIGHT and PRESSURE rows of one window get
        // different keys.
        es.key = es.label + es.startDate;
        es.other = data;
        new RawDataEventsDB(getApplicationContext(), RawDataEventsDB.DatabaseNames.ENV_DATA).newEvent(es);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startTracking();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        mSensorManager.unregisterListener(this);
        tracking = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
