/*
 * Exercises UserManager's sign-up, login, token renewal, account, event, goal and reminder calls
 * against AggregatorStandIn, turning each callback into a blocking call through Outcome. Every
 * test registers first and then works as that user, reading UserDBEntry to see what the client
 * stored locally: the address, the token and its expiry. The helper event builds both stored
 * events and query examples, with a zero time meaning the bound is left out. Server errors reach
 * the tests as the HTTPException that await rethrows, which lets assertThrows check their status
 * codes. The static register and newMail are also used by ConditionManagerTest to set up its user.
 */
package com.valtazo.RESTLayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.clientapp.AggregatorStandIn;
import com.valtazo.RESTLayer.cache.persistence.UserDBEntry;
import com.valtazo.RESTLayer.callbacks.AddAccountCallback;
import com.valtazo.RESTLayer.callbacks.AddEventsCallback;
import com.valtazo.RESTLayer.callbacks.AddGoalCallback;
import com.valtazo.RESTLayer.callbacks.AddReminderCallback;
import com.valtazo.RESTLayer.callbacks.DeleteGoalCallback;
import com.valtazo.RESTLayer.callbacks.DeleteReminderCallback;
import com.valtazo.RESTLayer.callbacks.GetAccountCallback;
import com.valtazo.RESTLayer.callbacks.GetEventsCallback;
import com.valtazo.RESTLayer.callbacks.GetGoalsCallback;
import com.valtazo.RESTLayer.callbacks.GetRemindersCallback;
import com.valtazo.RESTLayer.callbacks.LoginCallback;
import com.valtazo.RESTLayer.callbacks.ModifyGoalCallback;
import com.valtazo.RESTLayer.callbacks.ModifyReminderCallback;
import com.valtazo.RESTLayer.callbacks.RegisterCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.AttributeMap;
import com.valtazo.RESTLayer.marshalling.model.EntryValue;
import com.valtazo.RESTLayer.marshalling.model.Event;
import com.valtazo.RESTLayer.marshalling.model.Events;
import com.valtazo.RESTLayer.marshalling.model.Goal;
import com.valtazo.RESTLayer.marshalling.model.Goals;
import com.valtazo.RESTLayer.marshalling.model.Reminder;
import com.valtazo.RESTLayer.marshalling.model.Reminders;
import com.valtazo.RESTLayer.marshalling.model.SecretMap;
import com.valtazo.RESTLayer.marshalling.model.SecretValue;
import com.valtazo.RESTLayer.marshalling.model.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** UserManager's jobs against the aggregator stand-in; every test signs up a user of its own. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

	private final UserManager um = UserManager.getInstance_2();
	private Context ctx;

	@Before
	public void pointAtStandIn() {
		ctx = RuntimeEnvironment.getApplication();
		// No user is made here; each test registers itself, and registerSignsUpOnceThen409 needs
		// to control the address it registers.
		AggregatorStandIn.use(ctx);
	}

	static String newMail() {
		// nanoTime makes each address new, so a sign-up never collides with an earlier one and
		// gets 409.
		return "user" + System.nanoTime() + "@example.org";
	}

	User register(String mail, String password) throws Exception {
		// Same as the static form, using this test's context.
		return register(ctx, mail, password);
	}

	/** Signs up (and so logs in) a user with the condition COPD. */
	static User register(Context ctx, String mail, String password) throws Exception {
		Outcome<User> o = new Outcome<>();
		UserManager.getInstance_2().register(ctx, "Ada", "Rossi", mail, password, "COPD", new RegisterCallback() {
			public void onRegisterSuccess(User u) { o.ok(u); }
			public void onRegisterError(Exception e) { o.fail(e); }
			public void onRegisterHTTPError(HTTPException e) { o.fail(e); }
		});
		// Returns the user the server sent back; an HTTP error such as 409 is rethrown by await as
		// the HTTPException the callback reported.
		return o.await();
	}

	User login(String mail, String password) throws Exception {
		Outcome<User> o = new Outcome<>();
		um.login(ctx, mail, password, new LoginCallback() {
			public void onLoginSuccess(User u) { o.ok(u); }
			public void onLoginError(Exception e) { o.fail(e); }
			public void onLoginHTTPError(HTTPException e) { o.fail(e); }
		});
		// Wrong credentials come back as the HTTPException the callback reported, rethrown by
		// await.
		return o.await();
	}

	private Goals goals() throws Exception {
		Outcome<Goals> o = new Outcome<>();
		um.getGoals(ctx, new GetGoalsCallback() {
			public void onGetGoalsSuccess(Goals g) { o.ok(g); }
			public void onGetGoalsError(Exception e) { o.fail(e); }
			public void onGetGoalsHTTPError(HTTPException e) { o.fail(e); }
		});
		return o.await();
	}

	private Reminders reminders() throws Exception {
		Outcome<Reminders> o = new Outcome<>();
		um.getReminders(ctx, new GetRemindersCallback() {
			public void onGetRemindersSuccess(Reminders r) { o.ok(r); }
			public void onGetRemindersError(Exception e) { o.fail(e); }
			public void onGetRemindersHTTPError(HTTPException e) { o.fail(e); }
		});
		return o.await();
	}

	private List<String> labels(Event example) throws Exception {
		Outcome<Events> o = new Outcome<>();
		um.getEventsByExample(ctx, example, new GetEventsCallback() {
			public void onGetEventsSuccess(Events e) { o.ok(e); }
			public void onGetEventsError(Exception e) { o.fail(e); }
			public void onGetEventsHTTPError(HTTPException e) { o.fail(e); }
		});
		List<String> labels = new ArrayList<>();
		// Labels are listed in the order the server returns the matching events.
		for (Event e : o.await().getEvents())
			labels.add(e.getLabel());
		return labels;
	}

	private static Event event(String type, String label, long start, long end) {
		Event e = new Event();
		e.setType(type);
		e.setLabel(label);
		// A zero time leaves that bound null, so as a query example the event sets no start or
		// end; event(null, "weight", 0, 0) matches by label alone.
		e.setStartTime(start == 0 ? null : DateUtils.toISO8601(start));
		e.setEndTime(end == 0 ? null : DateUtils.toISO8601(end));
		return e;
	}

	@Test
	public void registerSignsUpOnceThen409() throws Exception {
		String mail = newMail();
		User user = register(mail, "secret");
		assertEquals("Ada", user.getPersonalData().getFirstName());
		// The sign-up stores the address in the local user entry, read here through a new
		// UserDBEntry.
		assertEquals(mail, new UserDBEntry(ctx).eMail);
		// Same address with another password: the server refuses with 409, which reaches the test
		// as an HTTPException through Outcome.await.
		HTTPException again = assertThrows(HTTPException.class, () -> register(mail, "other"));
		assertEquals(409, again.getStatusCode());
	}

	@Test
	public void loginRefusesWrongPasswordAndAcceptsRightOne() throws Exception {
		String mail = newMail();
		register(mail, "secret");
		// The token saved at sign-up, kept to show below that a successful login stores a
		// different one.
		String tokenAtSignUp = new UserDBEntry(ctx).token;
		HTTPException wrong = assertThrows(HTTPException.class, () -> login(mail, "guess"));
		// A wrong password is answered with 401 and must not count as a login.
		assertEquals(401, wrong.getStatusCode());
		assertEquals("Ada", login(mail, "secret").getPersonalData().getFirstName());
		assertNotEquals(tokenAtSignUp, new UserDBEntry(ctx).token);
	}

	@Test
	public void tokenIsRenewedWhenAboutToExpire() throws Exception {
		register(newMail(), "secret");
		UserDBEntry before = new UserDBEntry(ctx);
		// Expiry is moved to one minute ahead (60000 ms) and saved, so the next authenticated
		// call, here goals(), finds the token about to expire and renews it first.
		before.expire = DateUtils.toISO8601(System.currentTimeMillis() + 60000);
		before.save();
		goals();
		UserDBEntry after = new UserDBEntry(ctx);
		assertNotEquals(before.token, after.token);
		// The renewed token must differ and must last more than ten minutes (10 × 60000 ms) from
		// now.
		assertTrue(DateUtils.toMillis(after.expire) > System.currentTimeMillis() + 10 * 60000);
	}

	@Test
	public void withingsAccountIsStoredAndFound() throws Exception {
		register(newMail(), "secret");
		SecretMap.Secret withings = new SecretMap.Secret();
		withings.setKey("WITHINGS");
		withings.setValue(new SecretValue());
		// Stored under its key and fetched by that same key; the whole value string must come back
		// unchanged.
		withings.getValue().setValue("key::secret::token::tokenSecret::42");
		Outcome<Void> added = new Outcome<>();
		um.addAccount(ctx, withings, new AddAccountCallback() {
			public void onAddAccountSuccess() { added.ok(null); }
			public void onAddAccountError(Exception e) { added.fail(e); }
			public void onAddAccountHTTPError(HTTPException e) { added.fail(e); }
		});
		added.await();
		Outcome<SecretMap.Secret> found = new Outcome<>();
		um.getAccount(ctx, "WITHINGS", new GetAccountCallback() {
			public void onGetAccountSuccess(SecretMap.Secret s) { found.ok(s); }
			public void onGetAccountError(Exception e) { found.fail(e); }
			public void onGetAccountHTTPError(HTTPException e) { found.fail(e); }
		});
		assertEquals("key::secret::token::tokenSecret::42", found.await().getValue().getValue());
	}

	@Test
	public void eventsAreQueriedByTypeLabelAndTimeSpan() throws Exception {
		register(newMail(), "secret");
		// day is 86,400,000 ms and t lies ten days back, so all three events are in the past.
		long day = 24 * 3600000L, t = System.currentTimeMillis() - 10 * day;
		Events events = new Events();
		// Steps spans t to t+1 h, the body weight sits at t+day with zero length, and the
		// self-reported weight spans t+3 days to one minute later.
		events.getEvents().add(event("WITHINGS.ACTIVITY", "steps", t, t + 3600000));
		events.getEvents().add(event("WITHINGS.BODY", "weight", t + day, t + day));
		events.getEvents().add(event("SELF_REPORT", "weight", t + 3 * day, t + 3 * day + 60000));
		for (Event e : events.getEvents()) {
			// Each event gets one attribute keyed by its label with value 1.
			AttributeMap.Entry entry = new AttributeMap.Entry();
			entry.setKey(e.getLabel());
			entry.setValue(new EntryValue());
			entry.getValue().setValue("1");
			e.setAttributes(new AttributeMap());
			e.getAttributes().getEntry().add(entry);
		}
		Outcome<Void> added = new Outcome<>();
		um.addEvents(ctx, events, new AddEventsCallback() {
			public void onAddEventsSuccess() { added.ok(null); }
			public void onAddEventsError(Exception e) { added.fail(e); }
			public void onAddEventsHTTPError(HTTPException e) { added.fail(e); }
		});
		added.await();
		assertEquals(List.of("steps"), labels(event("WITHINGS.ACTIVITY", null, 0, 0)));
		// Label alone matches both weight events, whatever their type.
		assertEquals(List.of("weight", "weight"), labels(event(null, "weight", 0, 0)));
		// The window t−day to t+day+1 holds steps (at t) and the body weight (at t+day, inside by
		// 1 ms) but not the weight at t+3 days.
		assertEquals(List.of("steps", "weight"), labels(event(null, null, t - day, t + day + 1)));
		// The window t+2 days to t+4 days with label weight leaves only the self-reported weight.
		assertEquals(List.of("weight"), labels(event(null, "weight", t + 2 * day, t + 4 * day)));
	}

	@Test
	public void goalsAreAddedListedModifiedAndDeleted() throws Exception {
		register(newMail(), "secret");
		Goals sent = new Goals();
		// Both goals go in one addGoals call; the listing is expected in the order sent, steps
		// first.
		for (String name : new String[] {"steps", "sleep"}) {
			Goal g = new Goal();
			g.setName(name);
			g.setDescription("Goal " + name);
			sent.getGoals().add(g);
		}
		Outcome<Void> added = new Outcome<>();
		um.addGoals(ctx, sent, new AddGoalCallback() {
			public void onAddGoalSuccess() { added.ok(null); }
			public void onAddGoalError(Exception e) { added.fail(e); }
			public void onAddGoalHTTPError(HTTPException e) { added.fail(e); }
		});
		added.await();
		List<Goal> listed = goals().getGoals();
		assertEquals(2, listed.size());
		// Taken from the server's listing, so it carries the server's id for the modify and delete
		// below.
		Goal steps = listed.get(0);
		steps.setDescription("Walk 10000 steps");
		Outcome<Void> modified = new Outcome<>();
		um.modifyGoal(ctx, steps, new ModifyGoalCallback() {
			public void onModifyGoalSuccess() { modified.ok(null); }
			public void onModifyGoalError(Exception e) { modified.fail(e); }
			public void onModifyGoalHTTPError(HTTPException e) { modified.fail(e); }
		});
		modified.await();
		// Reread after the modify so the stored description is checked, not the local object's.
		assertEquals("Walk 10000 steps", goals().getGoals().get(0).getDescription());
		Outcome<Void> deleted = new Outcome<>();
		// Unlike ConditionManager's deletes, the goal is deleted by passing the Goal object
		// itself.
		um.deleteGoal(ctx, steps, new DeleteGoalCallback() {
			public void onDeleteGoalSuccess() { deleted.ok(null); }
			public void onDeleteGoalError(Exception e) { deleted.fail(e); }
			public void onDeleteGoalHTTPError(HTTPException e) { deleted.fail(e); }
		});
		deleted.await();
		listed = goals().getGoals();
		assertEquals(1, listed.size());
		// Only sleep remains, so the delete removed just the goal it was given.
		assertEquals("sleep", listed.get(0).getName());
	}

	@Test
	public void remindersAreAddedListedModifiedAndDeleted() throws Exception {
		register(newMail(), "secret");
		Reminders sent = new Reminders();
		// Both reminders go in one addReminders call; the inhaler reminder is expected at index 0.
		for (String text : new String[] {"Take the inhaler", "Walk"}) {
			Reminder r = new Reminder();
			r.setText(text);
			r.setFrequency("DAILY");
			sent.getReminders().add(r);
		}
		Outcome<Void> added = new Outcome<>();
		um.addReminders(ctx, sent, new AddReminderCallback() {
			public void onAddReminderSuccess() { added.ok(null); }
			public void onAddReminderError(Exception e) { added.fail(e); }
			public void onAddReminderHTTPError(HTTPException e) { added.fail(e); }
		});
		added.await();
		List<Reminder> listed = reminders().getReminders();
		assertEquals(2, listed.size());
		Reminder inhaler = listed.get(0);
		inhaler.setFrequency("WEEKLY");
		Outcome<Void> modified = new Outcome<>();
		um.modifyReminder(ctx, inhaler, new ModifyReminderCallback() {
			public void onModifyReminderSuccess() { modified.ok(null); }
			public void onModifyReminderError(Exception e) { modified.fail(e); }
			public void onModifyReminderHTTPError(HTTPException e) { modified.fail(e); }
		});
		modified.await();
		// Reread after the modify so the stored frequency is checked, not the local copy.
		assertEquals("WEEKLY", reminders().getReminders().get(0).getFrequency());
		Outcome<Void> deleted = new Outcome<>();
		um.deleteReminder(ctx, inhaler, new DeleteReminderCallback() {
			public void onDeleteReminderSuccess() { deleted.ok(null); }
			public void onDeleteReminderError(Exception e) { deleted.fail(e); }
			public void onDeleteReminderHTTPError(HTTPException e) { deleted.fail(e); }
		});
		deleted.await();
		listed = reminders().getReminders();
		assertEquals(1, listed.size());
		// Only the Walk reminder is left once the inhaler reminder is deleted by object.
		assertEquals("Walk", listed.get(0).getText());
	}
}
