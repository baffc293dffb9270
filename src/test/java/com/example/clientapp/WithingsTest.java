/*
 * Drives Withings linking and import end to end under Robolectric. Each test signs up a fresh user
 * through TestUser, seeds readings on the local Withings server that WithingsStandIn runs, and
 * links the device through the home menu, the past-data dialog and the AddDeviceActivity WebView.
 * It then fires the sync alarms and reads back what landed in the local EventsDB and on the
 * aggregator server. setUp shifts the default time zone and clears the DeviceManager singleton,
 * and tearDown restores both. The withings.host system property is shared by all tests; the one
 * test that points it at a dead port puts it back in a finally block.
 */
package com.example.clientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.clientapp.dgh.DGHAlarmReceiver;
import com.example.clientapp.dgh.DGHConnectivityChangeListener;
import com.example.clientapp.dgh.DGHService;
import com.example.clientapp.dgh.DGHSleepMeasurementService;
import com.example.clientapp.dgh.DGHSleepServiceAlarmReceiver;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.EventsDB;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.callbacks.GetAccountCallback;
import com.valtazo.RESTLayer.callbacks.GetEventsCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.Event;
import com.valtazo.RESTLayer.marshalling.model.Events;
import com.valtazo.RESTLayer.marshalling.model.SecretMap;
import com.valtazo.devices.DeviceManager;
import com.valtazo.devices.Utils;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Linking a Withings device and importing its data, against the Withings and aggregator stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WithingsTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Captured before setUp replaces the default zone, so tearDown can put the real one back for
	 * later tests.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * A Withings user id made unique by nanoTime, so each test instance seeds and checks readings
	 * under an id of its own.
	 */
	private final String user = "w" + System.nanoTime();
	/**
	 * The test's start in Unix seconds; reading dates and the zone offset chosen in setUp are both
	 * derived from it.
	 */
	private final long now = System.currentTimeMillis() / 1000;

	/** Local time near noon (the services skip the late evening), and no DeviceManager yet, as in a new process. */
	@Before
	public void setUp() throws Exception {
		// Written before any activity or service of the app starts, so the setting is already
		// present when they read it.
		new Settings(ctx).newSetting("DATA_LABELING", "FALSE", "");
		// Chooses the offset that puts the current UTC hour at local noon. At 03:xx UTC, 12 - 3 =
		// 9 gives GMT+09:00 and 12:xx local time. At 20:xx UTC, 12 - 20 = -8 gives GMT-08:00. The
		// offsets run from -11 to +12, and %+03d always writes a sign and two digits.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - (int) (now / 3600 % 24))));
		// Runs after the zone change, so no DeviceManager from an earlier test survives into this
		// one.
		newProcess();
		// Passes the key and secret the app reads from its own resources. After the first call in
		// the JVM, this only returns the running server's URL.
		WithingsStandIn.start(ctx.getString(R.string.withings_api_key), ctx.getString(R.string.withings_secret_key));
	}

	/**
	 * Undoes both changes from setUp, so the next test class starts with the real zone and no
	 * DeviceManager.
	 */
	@After
	public void tearDown() throws Exception {
		TimeZone.setDefault(zone);
		newProcess();
	}

	/**
	 * Sets DeviceManager's private static mInstance to null through reflection, so no instance
	 * bound to an earlier context remains, as in a freshly started process.
	 */
	private static void newProcess() throws Exception {
		Field dm = DeviceManager.class.getDeclaredField("mInstance");
		dm.setAccessible(true);
		dm.set(null, null);
	}

	/** This user's readings: a day's activity n days ago; a weight taken at a time (seconds). */
	private String activity(int daysAgo, int steps) {
		// The date is formatted in the default zone, which setUp shifted, so it names the app's
		// local day. daysAgo * 86400L forces long arithmetic before the conversion to
		// milliseconds; daysAgo 2 gives now - 172800 seconds.
		return String.format("{\"userid\":\"%s\",\"activities\":[{\"date\":\"%s\",\"steps\":%d,\"distance\":900,\"calories\":80,"
				+ "\"elevation\":3,\"soft\":600,\"moderate\":300,\"intense\":60}]}", user,
				new SimpleDateFormat("yyyy-MM-dd").format(new Date((now - daysAgo * 86400L) * 1000)), steps);
	}

	/**
	 * date is in Unix seconds and value is the whole number given as kg. The tests later expect it
	 * on the server as, for example, Weight=72.0.
	 */
	private String weight(long date, int kg) {
		return String.format("{\"userid\":\"%s\",\"measuregrps\":[{\"date\":%d,\"measures\":[{\"type\":1,\"value\":%d,\"unit\":0}]}]}", user, date, kg);
	}

	/** Signs up, links the device from the home screen's menu answering the past-data question; returns the e-mail. */
	private String link(boolean importPast, String... readings) throws Exception {
		// The user must be signed up first, because linking and the later account checks go
		// through the logged-in UserManager.
		String mail = TestUser.logIn(ctx);
		for (String r : readings)
			WithingsStandIn.addReadings(r);
		// addDevice leaves the app waiting in the WebView for the Withings login. logInAtWithings
		// returns the redirect the browser would follow. Handing that URL to the app's
		// WebViewClient as a started page completes the link, and the app then returns to
		// MainActivity.
		AddDeviceActivity add = addDevice(importPast);
		WebView www = add.findViewById(R.id.www);
		shadowOf(www).getWebViewClient().onPageStarted(www, logInAtWithings(www), null);
		AccountTest.next(add, MainActivity.class);
		return mail;
	}

	/** Home menu → Device manager → Add device, answering the past-data question. */
	private AddDeviceActivity addDevice(boolean importPast) {
		// A new home activity for each call, since link may run after other activities have
		// already finished.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.itDevManager);
		DeviceManagerActivity manager = AccountTest.next(home, DeviceManagerActivity.class);
		manager.findViewById(R.id.btAddDevice).performClick();
		// The dialog opened by Add device asks about past data: the positive button imports it and
		// the negative button does not.
		ShadowAlertDialog.getLatestAlertDialog().getButton(importPast ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		return AccountTest.next(manager, AddDeviceActivity.class);
	}

	/** The browser: the Withings login page the WebView loads sends the user back to this redirect URL. */
	private static String logInAtWithings(WebView www) throws Exception {
		// The URL is set only after the app has fetched it over HTTP on another thread, so this
		// waits up to TestUser.await's 30 seconds.
		TestUser.await(() -> shadowOf(www).getLastLoadedUrl() != null);
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(www).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the Location header pointing back to the app is read and
		// not fetched. getHeaderField sends the request.
		page.setInstanceFollowRedirects(false);
		return page.getHeaderField("Location");
	}

	/** Fires the alarm set for the receiver, as AlarmManager does, and runs the service the receiver starts. */
	private void run(Class<?> receiver, Class<? extends IntentService> service) {
		// Every scheduled alarm whose PendingIntent targets the receiver is fired, not only the
		// first one.
		ShadowAlarmManager alarms = shadowOf(ctx.getSystemService(AlarmManager.class));
		for (ScheduledAlarm a : alarms.getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
				alarms.fireAlarm(a);
		// Idling delivers the broadcast, so the receiver runs and asks to start the service.
		// Robolectric records that start without running it.
		shadowOf(ctx.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(service.getName(), started.getComponent().getClassName());
		// Runs onHandleIntent synchronously on the test thread with the very intent the receiver
		// built.
		Robolectric.buildIntentService(service, started).create().handleIntent().destroy();
	}

	private String stored(String key) {
		// Waits for the row because the service's imports finish on other threads. The value is
		// read again from a fresh EventsDB.
		TestUser.await(() -> new EventsDB(ctx).getEventFromKey(key) != null);
		return new EventsDB(ctx).getEventFromKey(key).value;
	}

	/** "label=value" of the user's events of this type on the server. */
	private List<String> serverEvents(String type) {
		// A query by example that sets only the type, so every event of that type on the server
		// matches.
		Event example = new Event();
		example.setType(type);
		List<String> found = new ArrayList<>();
		boolean[] done = new boolean[1];
		UserManager.getInstance_2().getEventsByExample(ctx, example, new GetEventsCallback() {
			public void onGetEventsSuccess(Events e) {
				for (Event ev : e.getEvents())
					found.add(ev.getLabel() + "=" + ev.getAttributes().getEntry().get(0).getValue().getValue());
				done[0] = true;
			}
			public void onGetEventsError(Exception e) { throw new AssertionError(e); }
			public void onGetEventsHTTPError(HTTPException e) { throw new AssertionError(e.getErrorMessage()); }
		});
		TestUser.await(() -> done[0]);
		return found;
	}

	/** The user's WITHINGS account secret on the server, once saved. */
	private String account() {
		String[] secret = new String[1];
		// Saving the account can finish after linking returns. A failed get counts as not yet
		// saved and is retried, up to 100 tries of one request each. An HTTP error fails the test
		// at once.
		for (int tries = 0; secret[0] == null; tries++) {
			assertTrue("account not saved", tries < 100);
			boolean[] done = new boolean[1];
			UserManager.getInstance_2().getAccount(ctx, "WITHINGS", new GetAccountCallback() {
				public void onGetAccountSuccess(SecretMap.Secret s) { secret[0] = s.getValue().getValue(); done[0] = true; }
				public void onGetAccountError(Exception e) { done[0] = true; }
				public void onGetAccountHTTPError(HTTPException e) { throw new AssertionError(e.getErrorMessage()); }
			});
			TestUser.await(() -> done[0]);
		}
		return secret[0];
	}

	/** The queued uploads go out, as on a change of connectivity. */
	private List<String> uploaded(String type) {
		// Uploads wait in the pending-operations queue until this runs. The list is then polled
		// until the server has at least one event of the type, and read once more to return it.
		DGHConnectivityChangeListener.doPendingOperations(ctx);
		TestUser.await(() -> !serverEvents(type).isEmpty());
		return serverEvents(type);
	}

	@Test
	public void linkingSavesTheAccountOnTheServer() throws Exception {
		link(true, activity(1, 100));
		// The secret is split on "::". Fields 0, 1 and 4 must equal the API key, the secret key
		// and this test's user id, and field 2 must equal the access-token secret kept in
		// Settings; field 3 is not checked.
		String[] parts = account().split("::");
		assertEquals(ctx.getString(R.string.withings_api_key) + "|" + ctx.getString(R.string.withings_secret_key) + "|" + user,
				parts[0] + "|" + parts[1] + "|" + parts[4]);
		assertEquals(new Settings(ctx).getSettingFromKey("devices.WITHINGS.AccessTokenSecret").value1, parts[2]);
		// A freshly built DeviceManagerActivity must show the linked state, read from what linking
		// stored.
		TextView device = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get().findViewById(R.id.tvDevice1);
		assertEquals("Withings Device Linked", device.getText().toString());
	}

	@Test
	public void linkingThatLosesTheConnectionReportsTheDeviceNotLinked() throws Exception {
		String host = System.getProperty("withings.host"), offline;
		// Opening and then closing a socket on a free port leaves a local address that refuses
		// connections.
		try (ServerSocket closed = new ServerSocket(0)) {
			offline = "http://127.0.0.1:" + closed.getLocalPort();
		}
		TestUser.logIn(ctx);
		try {
			// With the host unreachable from the start, the request-token step fails, and the app
			// must report it in a toast.
			System.setProperty("withings.host", offline); // no request token
			addDevice(true);
			TestUser.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Withings device not linked"));

			// The toast is cleared so the second await can't pass on the first failure's toast.
			ShadowToast.reset();
			System.setProperty("withings.host", host);
			// DeviceManager is rebuilt so nothing from the failed attempt carries into the second
			// one.
			newProcess();
			WebView www = addDevice(true).findViewById(R.id.www);
			String back = logInAtWithings(www);
			// The Withings login succeeds against the real server, but the host is cut just before
			// the redirect is handed back, so only the access-token exchange fails.
			System.setProperty("withings.host", offline); // no access token
			shadowOf(www).getWebViewClient().onPageStarted(www, back, null);
			TestUser.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Withings device not linked"));
		} finally {
			// Restored even on failure, because later tests in the same JVM share this property.
			System.setProperty("withings.host", host);
		}
	}

	@Test
	public void syncImportsPastAndCurrentActivityAndBody() throws Exception {
		// Readings from two days ago (5200 steps, 72 kg) and today's 1234 steps. With past data
		// imported, today's steps land in the local cache, the weight is uploaded, and the old
		// activity reaches the server.
		link(true, activity(2, 5200), activity(0, 1234), weight(now - 2 * 86400, 72));
		run(DGHAlarmReceiver.class, DGHService.class);
		assertEquals("1234", stored(Utils.today() + ".steps"));
		assertEquals("[Weight=72.0]", uploaded("WITHINGS.BODY").toString());
		assertTrue(serverEvents("WITHINGS.ACTIVITY").contains("steps=5200"));
	}

	@Test
	public void sleepServiceImportsANightsSummary() throws Exception {
		long end = Utils.yesterday() - 6 * 3600; // yesterday 06:00
		// The night spans the eight hours up to end, and its summary carries five data values: the
		// number of uploads asserted below.
		link(true, String.format("{\"userid\":\"%s\",\"sleepsummary\":[{\"startdate\":%d,\"enddate\":%d,\"data\":{\"wakeupduration\":900,"
				+ "\"lightsleepduration\":14400,\"deepsleepduration\":7200,\"durationtosleep\":600,\"wakeupcount\":2}}]}", user, end - 8 * 3600, end));
		run(DGHSleepServiceAlarmReceiver.class, DGHSleepMeasurementService.class);
		// The night is cached under yesterday's day key, not under today's.
		assertEquals("7200", stored(Utils.nDaysAgo(1) + ".deepsleepduration"));
		assertEquals(5, uploaded("WITHINGS.SLEEP_SUMMARY").size());
	}

	@Test
	public void noToPastDataImportsOnlyLaterReadings() throws Exception {
		// Answering no to past data: the 80 kg weight and the activity from one day ago, both
		// seeded before linking, must not reach the server.
		link(false, activity(1, 5200), activity(0, 1234), weight(now - 2 * 86400, 80));
		// Timed one second past the clock after linking, so this 79 kg weight counts as later than
		// the link and is the only body reading uploaded. Today's steps are still cached locally.
		WithingsStandIn.addReadings(weight(System.currentTimeMillis() / 1000 + 1, 79));
		run(DGHAlarmReceiver.class, DGHService.class);
		assertEquals("1234", stored(Utils.today() + ".steps"));
		assertEquals("[Weight=79.0]", uploaded("WITHINGS.BODY").toString());
		assertEquals("[]", serverEvents("WITHINGS.ACTIVITY").toString());
	}

	@Test
	public void loginWithTheAccountCreatesTheDeviceAndImports() throws Exception {
		String mail = link(true, activity(0, 4321));
		// Waits until the account is on the server, because the second login restores the device
		// from it.
		account();
		// The same user on a new install.
		for (String db : ctx.databaseList())
			ctx.deleteDatabase(db);
		// Every database is deleted and the singleton cleared, so the app starts as a new install
		// with no cache or settings.
		newProcess();
		AggregatorStandIn.use(ctx);
		// Written again because deleting the databases removed the copy setUp stored.
		new Settings(ctx).newSetting("DATA_LABELING", "FALSE", "");
		// On a new install MainActivity opens the login screen; AccountTest.next returns that
		// started activity.
		LoginSignUpActivity login = AccountTest.next(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginSignUpActivity.class);
		AccountTest.fill(login, R.id.etEmail, mail);
		AccountTest.fill(login, R.id.etPassword, TestUser.PASSWORD);
		Screens.click(login.findViewById(R.id.fragment_container), "Login");
		AccountTest.next(login, MainActivity.class);
		// The first service run after login is the login refresh, which clears PENDING_LOGIN once
		// it is done. The import happens on the second run.
		run(DGHAlarmReceiver.class, DGHService.class); // the login refresh
		TestUser.await(() -> "false".equals(new Settings(ctx).getSettingFromKey("PENDING_LOGIN").value1));
		run(DGHAlarmReceiver.class, DGHService.class);
		assertEquals("4321", stored(Utils.today() + ".steps"));
	}
}
