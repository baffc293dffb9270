/*
 * Drives the account flows through real activity lifecycles: first-run configuration of the
 * aggregator entry point and sign-up, logout followed by a failed and then a successful login, a
 * profile edit, and a weight-unit choice. The static helpers carry each test from screen to
 * screen. next builds the activity the previous one launched, and dialog finds a DialogFragment's
 * dialog by its tag. fill and filled enter values. onServer reads the user back through
 * UserManager, so each test checks what reached the server as well as what the screen shows. The
 * first test points the app at the server through the settings screens, and the others log in with
 * TestUser.logIn.
 */
package com.example.clientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.clientapp.preferences.UserPreferencesActivity;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.UserDBEntry;
import com.valtazo.RESTLayer.callbacks.GetUserCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.PersonalData;
import com.valtazo.RESTLayer.marshalling.model.User;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, run through the screens from MainActivity against the aggregator stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Application context set before each test and shared by Settings, UserDBEntry and onServer.
	 */
	private Context ctx;

	@Before
	public void homeWithoutLabeling() {
		ctx = RuntimeEnvironment.getApplication();
		// DATA_LABELING is stored before any activity is built, so every screen reads FALSE from
		// its first start.
		new Settings(ctx).newSetting("DATA_LABELING", "FALSE", "");
	}

	/** The screen the activity started last, set up. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		// peekNextStartedActivity leaves the intent in place, so this waits for a launch that may
		// follow a callback; getNextStartedActivity then consumes it, so a second next from the
		// same activity sees the following launch.
		TestUser.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent in = shadowOf(from).getNextStartedActivity();
		// buildActivity below would build the expected class whatever was launched; only this
		// assertion catches a launch of the wrong screen.
		assertEquals(screen.getName(), in.getComponent().getClassName());
		// The launched intent is handed on so its extras reach the new screen; setup runs it
		// through create, start and resume.
		return Robolectric.buildActivity(screen, in).setup().get();
	}

	static Dialog dialog(Activity a, String tag) {
		// Pending fragment transactions run only when the main looper idles; without this
		// findFragmentByTag can return null and getDialog fails.
		shadowOf(Looper.getMainLooper()).idle();
		return ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static Spinner filled(Activity a, int id) {
		Spinner s = (Spinner) a.findViewById(id);
		// The spinner's entries arrive asynchronously, so a selection made before the adapter
		// holds its three entries would not stick.
		TestUser.await(() -> s.getAdapter() != null && s.getAdapter().getCount() == 3);
		return s;
	}

	static PersonalData onServer(Context ctx) {
		// A one-element array lets the anonymous callback hand the user back; both error callbacks
		// turn a failure into an AssertionError.
		final User[] user = new User[1];
		UserManager.getInstance_2().getUser(ctx, null, null, new GetUserCallback() {
			public void onGetUserSuccess(User u) { user[0] = u; }
			public void onGetUserError(Exception e) { throw new AssertionError(e); }
			public void onGetUserHTTPError(HTTPException e) { throw new AssertionError(e.getErrorMessage()); }
		});
		TestUser.await(() -> user[0] != null);
		return user[0].getPersonalData();
	}

	static MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void firstStartSetsTheEntryPointThroughSettingsThenSignsUp() {
		String url = AggregatorStandIn.start();
		// With no user logged in, MainActivity's first start goes on to LoginSignUpActivity.
		LoginSignUpActivity login = next(home(), LoginSignUpActivity.class);
		shadowOf(login).clickMenuItem(R.id.itSettings);
		AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
		// The settings password is computed from the current month and year. Calendar.MONTH is
		// zero-based, hence the + 1, and computing it at run time keeps the test valid in any
		// month.
		Calendar c = Calendar.getInstance();
		((EditText) shadowOf(password).getView()).setText(String.valueOf(((c.get(Calendar.MONTH) + 1 + c.get(Calendar.YEAR)) * 327) % 9999));
		password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SettingsActivity settings = next(login, SettingsActivity.class);
		// Screens.click is given the visible label of the preference entry.
		Screens.click(settings.getWindow().getDecorView(), "Aggregator entry point");
		Dialog entryPoint = dialog(settings, "AGEntryPointFragment");
		((EditText) entryPoint.findViewById(R.id.etAGEntryPoint)).setText(url);
		entryPoint.findViewById(R.id.btAGEntryPoint).performClick();
		// The dialog's button has already written the URL to the AG_ENTRY_POINT setting, before
		// the login screen makes any request.
		assertEquals(url, new Settings(ctx).getSettingFromKey("AG_ENTRY_POINT").value1);

		// Tab index 1 holds the sign-up fields filled below; idling lets its fragment replace the
		// login fragment.
		login.getActionBar().selectTab(login.getActionBar().getTabAt(1));
		shadowOf(Looper.getMainLooper()).idle();
		filled(login, R.id.sign_up_condition_spinner).setSelection(1);
		fill(login, R.id.etSignUpName, "Ada");
		fill(login, R.id.etSignUpSurname, "Rossi");
		// nanoTime makes the address differ on each run, so repeated runs against the same server
		// sign up a new user each time.
		String mail = "ada+" + System.nanoTime() + "@example.org";
		fill(login, R.id.etSignUpEmail, mail);
		fill(login, R.id.etSignUpPassword, "secret");
		Screens.click(login.findViewById(R.id.fragment_container), "Sign up");
		MainActivity home = next(login, MainActivity.class);
		assertEquals("Hi Ada!", ((TextView) home.findViewById(R.id.tvWelcome)).getText().toString());
		// Each onServer call makes its own request; both read the user created by this sign-up.
		assertEquals("Stroke", onServer(ctx).getCondition().getValue());
		assertEquals(mail, onServer(ctx).getUserName());
	}

	@Test
	public void logOutThenLogInWithWrongAndRightPassword() {
		// TestUser.logIn returns the e-mail address it logged in with, reused below for the manual
		// login.
		String mail = TestUser.logIn(ctx);
		MainActivity home = home();
		shadowOf(home).clickMenuItem(R.id.itLogout);
		// The logout is carried out only after the confirmation dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LoginSignUpActivity login = next(home, LoginSignUpActivity.class);
		assertFalse(new UserDBEntry(ctx).isLoggedIn());

		fill(login, R.id.etEmail, mail);
		fill(login, R.id.etPassword, "guess");
		Screens.click(login.findViewById(R.id.fragment_container), "Login");
		// The failed login shows only a toast and starts no activity.
		TestUser.await(() -> "wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast()));
		fill(login, R.id.etPassword, TestUser.PASSWORD);
		Screens.click(login.findViewById(R.id.fragment_container), "Login");
		// next asserts that the second login reaches MainActivity.
		next(login, MainActivity.class);
		assertTrue(new UserDBEntry(ctx).isLoggedIn());
	}

	@Test
	public void editProfile() {
		TestUser.logIn(ctx);
		MainActivity home = home();
		shadowOf(home).clickMenuItem(R.id.itUserProfile);
		UserProfileActivity profile = next(home, UserProfileActivity.class);
		filled(profile, R.id.condition_spinner).setSelection(2);
		fill(profile, R.id.etName, "Grace");
		profile.findViewById(R.id.etDOB).performClick();
		AlertDialog picker = (AlertDialog) dialog(profile, "picker");
		((DatePicker) picker.findViewById(R.id.DatePicker)).updateDate(1950, Calendar.MARCH, 2);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1950/03/02", ((TextView) profile.findViewById(R.id.etDOB)).getText().toString());
		Screens.click(profile.getWindow().getDecorView(), "Save");
		next(profile, MainActivity.class);
		PersonalData onServer = onServer(ctx);
		assertEquals("Grace", onServer.getFirstName());
		assertEquals("Dementia", onServer.getCondition().getValue());
		assertTrue(onServer.getDateOfBirth(), onServer.getDateOfBirth().startsWith("1950-03-02"));
	}

	@Test
	public void setWeightUnit() {
		TestUser.logIn(ctx);
		MainActivity home = home();
		shadowOf(home).clickMenuItem(R.id.itUserPreferences);
		UserPreferencesActivity prefs = next(home, UserPreferencesActivity.class);
		Screens.click(prefs.getWindow().getDecorView(), "Weight unit");
		// The radio button stores WEIGHT_UOM on click, with no confirmation step.
		dialog(prefs, "WeightPreferenceFragment").findViewById(R.id.rbWeightLb).performClick();
		assertEquals("lb", new Settings(ctx).getSettingFromKey("WEIGHT_UOM").value1);
	}
}
