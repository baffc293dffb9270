/*
 * Robolectric tests that drive the labeling screen, the IMU and environment sensor services, and
 * the raw-data and calendar alarm receivers. Each test then checks the local RawDataEventsDB
 * stores, the pending-operations queue or the server's events. The helpers share one application
 * context: serverLabels turns the asynchronous event query into a list by polling a flag, sense
 * feeds fake readings, windowOpenedAMinuteAgo shifts a recorder's window through reflection, and
 * fireAlarm runs the next alarm. Tests that reach the server call TestUser.logIn first.
 */
package com.evrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.ToggleButton;

import com.evrizo.activities.DataLabelingActivity;
import com.evrizo.devices.EnvironmentSensorListener;
import com.evrizo.devices.IMUService;
import com.evrizo.persistence.RawDataEventStruct;
import com.evrizo.persistence.RawDataEventsDB;
import com.example.clientapp.MainActivity;
import com.example.clientapp.R;
import com.example.clientapp.TestUser;
import com.example.clientapp.dgh.DGHRawDataAlarmReceiver;
import com.example.clientapp.dgh.DGHUpdateCalendarAlarmReceiver;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.PendingOperationsDB;
import com.valtazo.RESTLayer.callbacks.GetEventsCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Event;
import com.valtazo.RESTLayer.marshalling.model.Events;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

/** Data labeling and the sensor recorders, against the aggregator stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SensorsTest {

	/**
	 * The same application context is used by the helpers and by the code under test, so both see
	 * the same system services and databases.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** The labels of the user's events of this type on the server. */
	private List<String> serverLabels(String type) {
		Event example = new Event();
		example.setType(type);
		List<String> labels = new ArrayList<>();
		// A one-element array lets the anonymous callback set the flag that the await below polls,
		// since a plain local boolean cannot be assigned from inside it.
		boolean[] done = new boolean[1];
		UserManager.getInstance_2().getEventsByExample(ctx, example, new GetEventsCallback() {
			public void onGetEventsSuccess(Events e) {
				for (Event ev : e.getEvents())
					labels.add(ev.getLabel());
				done[0] = true;
			}
			public void onGetEventsError(Exception e) { throw new AssertionError(e); }
			public void onGetEventsHTTPError(HTTPException e) { throw new AssertionError(e.getErrorMessage()); }
		});
		TestUser.await(() -> done[0]);
		return labels;
	}

	/** The sensor manager with these sensors, in a locale whose decimal comma must not reach the comma-separated rows. */
	private SensorManager sensors(int... types) {
		Locale.setDefault(Locale.ITALY);
		SensorManager sm = ctx.getSystemService(SensorManager.class);
		for (int type : types)
			shadowOf(sm).addSensor(ShadowSensor.newInstance(type));
		return sm;
	}

	private static void sense(SensorManager sm, int type, float... values) {
		// Delivers the values as one event from that type's default sensor to every listener
		// registered on the manager.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(type)).setValues(values).build());
	}

	/** Moves a recorder's one-minute window back, so that its next sample closes it. */
	private static void windowOpenedAMinuteAgo(Object recorder) throws Exception {
		Field start = recorder.getClass().getDeclaredField("mtimestart");
		start.setAccessible(true);
		// Moving the start back 61000 ms puts the window one second past a minute, and the closing
		// rows asserted below end in 61.
		start.setLong(recorder, start.getLong(recorder) - 61000);
	}

	/**
	 * Returns the other column of the first RAW_DATA row with that label, or null when no row
	 * matches.
	 */
	private static String row(RawDataEventsDB db, String label) {
		for (RawDataEventStruct es : db.getEventsFromType("RAW_DATA"))
			if (es.label.equals(label))
				return es.other;
		return null;
	}

	private void fireAlarm() {
		ShadowAlarmManager alarms = shadowOf(ctx.getSystemService(AlarmManager.class));
		// Fires only the next scheduled alarm, so the receiver just started must be the one due
		// first.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void labelingHomeSendsLabelsOnlineAndQueuesThemOffline() {
		TestUser.logIn(ctx);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With a logged-in user, MainActivity is expected to start DataLabelingActivity, and that
		// intent is then used to build the screen.
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(DataLabelingActivity.class.getName(), home.getComponent().getClassName());
		DataLabelingActivity screen = Robolectric.buildActivity(DataLabelingActivity.class, home).setup().get();
		ToggleButton walk = screen.findViewById(R.id.btLabelWalk), run = screen.findViewById(R.id.btLabelRun);
		walk.performClick();
		run.performClick(); // labels are mutually exclusive: this closes WALKING
		assertFalse(walk.isChecked());
		// Clicking RUN again ends it, and the await then polls the server until both labels
		// appear.
		run.performClick();
		TestUser.await(() -> serverLabels("LABEL").contains("WALKING") && serverLabels("LABEL").contains("RUNNING"));
		assertEquals(IMUService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(2, shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms().size()); // raw data, calendar

		// A null active network leaves the app offline, so starting and stopping SITTING should go
		// to the pending-operations queue.
		shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ToggleButton sit = screen.findViewById(R.id.btLabelSitting);
		sit.performClick();
		sit.performClick();
		TestUser.await(() -> new PendingOperationsDB(ctx).getAllPendingOperations().size() == 1);
		assertTrue(new PendingOperationsDB(ctx).getAllPendingOperations().get(0).entity_ID.startsWith("SITTING."));
	}

	@Test
	public void imuSamplesBecomeAccAndGyroRows() throws Exception {
		SensorManager sm = sensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE);
		IMUService imu = Robolectric.buildService(IMUService.class).create().startCommand(0, 1).get();
		sense(sm, Sensor.TYPE_ACCELEROMETER, 1, 2, 3);
		// The accelerometer sample opens the window, and after the shift the gyroscope sample
		// closes it, giving one ACC row and one GYRO row.
		windowOpenedAMinuteAgo(imu);
		sense(sm, Sensor.TYPE_GYROSCOPE, 4, 5, 6);
		RawDataEventsDB db = new RawDataEventsDB(ctx, "IMU_DB");
		TestUser.await(() -> db.getEventsFromType("RAW_DATA").size() == 2);
		// Values use four decimals and a dot even under the Italian locale. ACC's trailing field
		// is not pinned here.
		assertTrue(row(db, "ACC").startsWith("1.0000,2.0000,3.0000,"));
		assertEquals("4.0000,5.0000,6.0000,61;", row(db, "GYRO"));
	}

	@Test
	public void lightAndPressureSamplesBecomeEnvRows() throws Exception {
		SensorManager sm = sensors(Sensor.TYPE_LIGHT, Sensor.TYPE_PRESSURE);
		EnvironmentSensorListener env = Robolectric.buildService(EnvironmentSensorListener.class).create().startCommand(0, 1).get();
		sense(sm, Sensor.TYPE_LIGHT, 120);
		windowOpenedAMinuteAgo(env);
		sense(sm, Sensor.TYPE_PRESSURE, 1013.25f);
		RawDataEventsDB db = new RawDataEventsDB(ctx, "ENV_DB");
		// There is no await, so the rows are read right after the samples. LIGHT ends in 0, while
		// PRESSURE, which closed the shifted window, ends in 61.
		assertEquals("120.0000,0;", row(db, "LIGHT"));
		assertEquals("1013.2500,61;", row(db, "PRESSURE"));
	}

	@Test
	public void rawDataAlarmOnWiFiUploadsImuRowsAndLocationAndEmptiesTheDatabases() {
		TestUser.logIn(ctx);
		RawDataEventsDB imu = new RawDataEventsDB(ctx, "IMU_DB"), env = new RawDataEventsDB(ctx, "ENV_DB");
		// i % 10 keeps the minute a single digit, so rows 10 and 11 reuse minutes 0 and 1.
		for (int i = 0; i < 12; i++)
			imu.newEvent("ACC" + i, "RAW_DATA", "2024-05-01T10:0" + i % 10 + ":00.000+0000", "2024-05-01T10:0" + i % 10 + ":59.000+0000", "ACC", "", "x,y,z,t;", "0.1,0.2,9.8,0;");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.07);
		fix.setLongitude(7.69);
		fix.setTime(System.currentTimeMillis());
		shadowOf(ctx.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// The test gives the upload a connected Wi-Fi network and a last known GPS fix.
		shadowOf(ctx.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		DGHRawDataAlarmReceiver.startInvocationAlarm(ctx);
		fireAlarm();
		TestUser.await(() -> imu.getEventsFromType("RAW_DATA").isEmpty() && env.getEventsFromType("RAW_DATA").isEmpty());
		List<String> sent = serverLabels("RAW_DATA");
		// Twelve IMU rows plus one GPS row make 13 RAW_DATA events, and ENV_DB was given no rows.
		assertEquals(13, sent.size());
		assertTrue(sent.contains("GPS"));
	}

	@Test
	public void screenOnPeriodReachesTheServer() {
		TestUser.logIn(ctx);
		Robolectric.buildService(IMUService.class).create();
		ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// Running the queued main-looper tasks lets the screen-on handling finish before
		// screen-off closes the period.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		TestUser.await(() -> serverLabels("LABEL").contains("SCREEN_ON"));
	}

	@Test
	public void calendarEventThatEndedReachesTheServerAsALabel() {
		TestUser.logIn(ctx);
		// An in-memory database, with a null path, backs a fake calendar provider that reads from
		// the instances table.
		SQLiteDatabase calendar = SQLiteDatabase.create(null);
		calendar.execSQL("CREATE TABLE instances (title TEXT, begin INTEGER, end INTEGER)");
		long now = System.currentTimeMillis(), hour = 3600000;
		// Physiotherapy ended an hour ago and Dentist 49 hours ago. Only the first is expected to
		// reach the server as a label.
		calendar.execSQL("INSERT INTO instances VALUES ('Physiotherapy', ?, ?), ('Dentist', ?, ?)",
				new Object[] {now - 2 * hour, now - hour, now - 50 * hour, now - 49 * hour});
		ShadowContentResolver.registerProviderInternal(CalendarContract.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				return calendar.query("instances", columns, where, args, null, null, order);
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String where, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		});

		DGHUpdateCalendarAlarmReceiver.startInvocationAlarm(ctx);
		fireAlarm();
		TestUser.await(() -> serverLabels("LABEL").contains("Physiotherapy"));
		// This is checked after the await, so the receiver has already run.
		assertFalse(serverLabels("LABEL").contains("Dentist"));
	}
}
