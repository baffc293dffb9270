package com.example.clientapp.reminders;

import android.content.Context;

import com.example.clientapp.R;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.marshalling.model.Reminder;
import com.valtazo.RESTLayer.marshalling.model.Reminders;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Reschedules reminders received in a Reminders object. Frequencies other than "YEARLY", "ON_…"
 * and "EVERY_…" must equal the matching string resource exactly, because equals is case-sensitive.
 */
public class ReminderSync {

	private Context mContext;

	/**
	 * Builds a new instance on every call, so no state is shared between callers.
	 */
	public static ReminderSync getInstance(Context context) {		
		return new ReminderSync(context);
	}

	private ReminderSync (Context context) {
		mContext = context;
	}

	/**
	 * Cleans up all scheduled reminders.
	 * @param context Our context.
	 */
	public void forget(Context context) {
		ReminderSubsystem rs = ReminderSubsystem.getInstance(context);

		// Cancels each scheduled reminder by its id, using the context passed in rather than
		// mContext.
		for (ScheduledReminder s : rs.getScheduledReminders()) {
			rs.cancel(s.getId());
		}
	}

	/**
	 * Cancels all scheduled reminders and schedules the given ones again.
	 * @param context Our context.
	 * @param source The reminders to schedule.
	 */
	public void sync(Context context, Reminders source, Calendar toDate) {

		ReminderManager rm = ReminderManager.getInstance(context);
		ReminderSubsystem rs = ReminderSubsystem.getInstance(context);

		// Everything is cancelled first, so a reminder missing from source stops firing after a
		// sync.
		forget(context);

		Reminder[] sourced = source.getReminders().toArray(new Reminder[0]);

		for (Reminder r : sourced) {
			try {
				handle(rm, r);
			} catch (RuntimeException e) {
				// This reminder cannot be scheduled; go on with the rest.
			}
		}

		// Called only after every reminder in source has been handled.
		rs.resume();

	}

	/**
	 * One schedule call per reminder, except "ON_…", which makes one call per listed weekday under
	 * the same id. A frequency that matches no branch schedules nothing.
	 */
	private void handle(ReminderManager rm, Reminder r) {

		if (r.getFrequency().equals(mContext.getResources().getString(R.string.once))) {

			rm.schedule(
					/*id*/ String.valueOf(r.getId()),
					/*iconId*/ R.drawable.ic_reminder,
					/*title*/ "Reminder",
					/*description*/ r.getText(),
					/*start*/ toCalendar(r.getStartDate()),
					/*interval*/ 0L);

		} else if (r.getFrequency().equals(mContext.getResources().getString(R.string.daily))) {

			// 86400000 ms is 24 * 60 * 60 * 1000, one day.
			rm.schedule(
					/*id*/ String.valueOf(r.getId()),
					/*iconId*/ R.drawable.ic_reminder,
					/*title*/ "Reminder",
					/*description*/  r.getText(),
					/*start*/ toCalendar(r.getStartDate()),
					/*interval*/ 86400000L);

		} else if (r.getFrequency().equals(mContext.getResources().getString(R.string.weekly))) {

			// 604800000 ms is seven days.
			rm.schedule(
					/*id*/ String.valueOf(r.getId()),
					/*iconId*/ R.drawable.ic_reminder,
					/*title*/ "Reminder",
					/*description*/ r.getText(),
					/*start*/ toCalendar(r.getStartDate()),
					/*interval*/ 604800000L);

		} else if (r.getFrequency().equals(mContext.getResources().getString(R.string.monthly))) {

			rm.schedule(
					/*id*/ String.valueOf(r.getId()),
					/*iconId*/ R.drawable.ic_reminder,
					/*title*/ "Reminder",
					/*description*/ r.getText(),
					/*start*/ toCalendar(r.getStartDate()),
					/*interval*/	30L * 24 * 60 * 60 * 1000);

		} else if (r.getFrequency().equals("YEARLY")) {

			rm.schedule(
					/*id*/ String.valueOf(r.getId()),
					/*iconId*/ R.drawable.ic_reminder,
					/*title*/ "Reminder",
					/*description*/  r.getText(),
					/*start*/ toCalendar(r.getStartDate()),
					/*interval*/ 365L * 24 * 60 * 60 * 1000);

		} else if (r.getFrequency().startsWith("ON_")) {

			// The text after "ON_" is split on "_". For example, "ON_" + a + "_" + b gives the
			// tokens [a, b], and each token must match a weekday resource.
			String[] days = r.getFrequency().substring("ON_".length()).split("_");

			for (String day : days) {

				// Skips the empty tokens that doubled underscores produce.
				if (!"".equals(day)) {

					// First occurrence of this weekday on or after the start date
					Calendar d = first(toCalendar(r.getStartDate()), day);

					Date date = d.getTime();
					String dateISO8601 = DateUtils.toISO8601(date);

					rm.schedule(
							/*id*/ String.valueOf(r.getId()),
							/*iconId*/ R.drawable.ic_reminder,
							/*title*/ "Reminder",
							/*description*/  r.getText(),
							/*start*/ toCalendar(dateISO8601),
							/*interval*/ 604800000L);

				}

			}

			// Format: EVERY_<count>_<unit>
		} else if (r.getFrequency().startsWith("EVERY_")) {

			// For example, "EVERY_15_MINUTES" gives the tokens ["EVERY", "15", "MINUTES"], so x =
			// 15 and the interval is 900000 ms. Too few tokens or a non-numeric count throw an
			// exception.
			String[] tokens = r.getFrequency().split("_");
			int x = Integer.parseInt(tokens[1]);

			if (tokens[2].equals("SECONDS")) {

				// The long literal makes the multiplication long, so large counts don't overflow
				// int.
				rm.schedule(
						/*id*/ String.valueOf(r.getId()),
						/*iconId*/ R.drawable.ic_reminder,
						/*title*/ "Reminder",
						/*description*/  r.getText(),
						/*start*/ toCalendar(r.getStartDate()),
						/*interval*/ x * 1000L);

			} else if (tokens[2].equals("MINUTES")) {

				rm.schedule(
						/*id*/ String.valueOf(r.getId()),
						/*iconId*/ R.drawable.ic_reminder,
						/*title*/ "Reminder",
						/*description*/  r.getText(),
						/*start*/ toCalendar(r.getStartDate()),
						/*interval*/ x * 60L * 1000);

			} else if  (tokens[2].equals("HOURS")) {

				rm.schedule(
						/*id*/ String.valueOf(r.getId()),
						/*iconId*/ R.drawable.ic_reminder,
						/*title*/ "Reminder",
						/*description*/  r.getText(),
						/*start*/ toCalendar(r.getStartDate()),
						/*interval*/ x * 60L * 60 * 1000);

			} else if (tokens[2].equals("DAYS")) {

				rm.schedule(
						/*id*/ String.valueOf(r.getId()),
						/*iconId*/ R.drawable.ic_reminder,
						/*title*/ "Reminder",
						/*description*/  r.getText(),
						/*start*/ toCalendar(r.getStartDate()),
						/*interval*/ x * 24L * 60 * 60 * 1000);

			} else if (tokens[2].equals("MONTHS")) {

				rm.schedule(
						/*id*/ String.valueOf(r.getId()),
						/*iconId*/ R.drawable.ic_reminder,
						/*title*/ "Reminder",
						/*description*/  r.getText(),
						/*start*/ toCalendar(r.getStartDate()),
						/*interval*/ x * 30L * 24 * 60 * 60 * 1000);


			} else {

				// Throwing here makes sync skip this reminder and go on with the rest.
				throw new RuntimeException(
						"Unknown time specification '"
								+ tokens[2]
								+ "'.");

			}
		}
	}

	/**
	 * A day name that matches no weekday resource falls back to Sunday.
	 */
	private Calendar first(Calendar startDate, String dayOfWeek) {
		if (dayOfWeek.equals(mContext.getResources().getString(R.string.sunday)))
			return first(startDate, Calendar.SUNDAY);
		else if (dayOfWeek.equals(mContext.getResources().getString(R.string.monday)))
			return first(startDate, Calendar.MONDAY);
		else if (dayOfWeek.equals(mContext.getResources().getString(R.string.tuesday)))
			return first(startDate, Calendar.TUESDAY);
		else if (dayOfWeek.equals(mContext.getResources().getString(R.string.wednesday)))
			return first(startDate, Calendar.WEDNESDAY);
		else if (dayOfWeek.equals(mContext.getResources().getString(R.string.thursday)))
			return first(startDate, Calendar.THURSDAY);
		else if (dayOfWeek.equals(mContext.getResources().getString(R.string.friday)))
			return first(startDate, Calendar.FRIDAY);
		else if (dayOfWeek.equals(mContext.getResources().getString(R.string.saturday)))
			return first(startDate, Calendar.SATURDAY);
		else
			return first(startDate, Calendar.SUNDAY);
	}

	/**
	 * Works on a clone, so the caller's calendar is left unchanged. Returns the start date itself
	 * if it is already that weekday, and otherwise moves forward at most six days, keeping the
	 * time of day.
	 */
	private Calendar first(Calendar startDate, int dayOfWeek) {
		Calendar calendar = (Calendar) startDate.clone();
		while (calendar.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
			calendar.add(Calendar.DAY_OF_WEEK, 1);
		}

		return calendar;
	}

	private Calendar toCalendar(String s) {
		try {
			Date date = DateUtils.toDate(s);

			Calendar when = new GregorianCalendar();
			when.setTime(date);

			return when;
		} catch (ParseException e) {
			// A parse failure becomes an unchecked exception and stops the caller.
			throw new RuntimeException(e);
		}
	}
}
