/*
 * Date helpers return Unix seconds for local noon of a chosen day. The class also counts days from
 * today, searches events for labels and converts entry values between units. Anchoring dates at
 * noon makes two results for the same day equal, and Calendar day arithmetic rolls over month and
 * year boundaries.
 */
package com.valtazo.devices;

import com.valtazo.RESTLayer.marshalling.model.EntryValue;
import com.valtazo.RESTLayer.marshalling.model.Event;
import com.valtazo.RESTLayer.marshalling.model.Events;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Utils {

	/**
	 * Noon of the previous local day in seconds; same as nDaysAgo(1).
	 */
	public static long yesterday() {
		final GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(System.currentTimeMillis());
		gc.set(Calendar.HOUR_OF_DAY, 12);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		gc.set(Calendar.MILLISECOND, 0);
		gc.add(Calendar.DAY_OF_MONTH, -1);
		final long t = gc.getTimeInMillis() / 1000;
		return t;
	}

	public static long today() {
		final GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(System.currentTimeMillis());
		gc.set(Calendar.HOUR_OF_DAY, 12);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		gc.set(Calendar.MILLISECOND, 0);
		final long t = gc.getTimeInMillis() / 1000;
		return t;
	}

	/**
	 * nDaysAgo(0) equals today(); a negative n moves forward.
	 */
	public static long nDaysAgo(int n) {
		final GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(System.currentTimeMillis());
		gc.set(Calendar.HOUR_OF_DAY, 12);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		gc.set(Calendar.MILLISECOND, 0);
		gc.add(Calendar.DAY_OF_MONTH, -n);
		final long t = gc.getTimeInMillis() / 1000;
		return t;
	}

	/**
	 * Takes milliseconds and returns seconds. A Monday input returns its own noon; any other day
	 * steps back one day at a time, e.g. Thursday goes back three days.
	 */
	public static long getLastMonday(long dayInMillisec) {
		final GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(dayInMillisec);
		gc.set(Calendar.HOUR_OF_DAY, 12);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		gc.set(Calendar.MILLISECOND, 0);
		int nDay = gc.get(Calendar.DAY_OF_WEEK);
		while (nDay != Calendar.MONDAY) {
			gc.add(Calendar.DAY_OF_MONTH, -1);
			nDay = gc.get(Calendar.DAY_OF_WEEK);
		}

		final long t = gc.getTimeInMillis() / 1000;
		return t;
	}

	public static long nDaysBeforeDate(int n, long nADay) {
		final GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(nADay);
		gc.set(Calendar.HOUR_OF_DAY, 12);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		gc.set(Calendar.MILLISECOND, 0);
		gc.add(Calendar.DAY_OF_MONTH, -n);
		final long t = gc.getTimeInMillis() / 1000;
		return t;
	}

	/**
	 * Both dates are cut to local midnight and the gap is counted one day at a time: negative for
	 * past dates, positive for future ones, zero for today, e.g. the day before yesterday gives
	 * -2.
	 */
	public static int daysDiffernceFromToday(Long dateInMilliseconds) {
		int nDiff = 0;
		final Calendar aDate = Calendar.getInstance();
		aDate.setTimeInMillis(dateInMilliseconds);
		aDate.set(Calendar.HOUR_OF_DAY, 0);
		aDate.set(Calendar.MINUTE, 0);
		aDate.set(Calendar.SECOND, 0);
		aDate.set(Calendar.MILLISECOND, 0);
		final Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		if (aDate.before(today)) {
			while (aDate.before(today)) {
				nDiff--;
				aDate.add(Calendar.DAY_OF_MONTH, 1);
			}
			return nDiff;
		} else {
			while (today.before(aDate)) {
				nDiff++;
				today.add(Calendar.DAY_OF_MONTH, 1);
			}
			return nDiff;
		}
	}

	 /**
	  * True when any event's label is a substring of labels, e.g. label weight matches
	  * "steps,weight"; an empty event list gives false.
	  */
	 public static boolean eventsListContainsLabels(String labels,
	 Events evs) {
	 for (Event ev: evs.getEvents()) {
	 if (labels.contains(ev.getLabel()))
	 return true;
	 }
	 return false;
	 }

	/**
	 * Changes ev in place and returns it, keying the conversion as from->to, e.g. 1500 m to km
	 * gives 1.5. An unlisted pair keeps its value and descriptor but is still reformatted. A
	 * non-numeric value throws NumberFormatException.
	 */
	public static EntryValue convertValue(EntryValue ev, String outputUoM) {
		final String conversion = ev.getDescriptor() + "->" + outputUoM;
		double dValue = Double.parseDouble(ev.getValue());
		if (conversion.equals("m->km")) {
			dValue /= 1000.0;
			ev.setDescriptor("km");
		} else if (conversion.equals("m->mi")) {
			dValue *= 0.000621371192;
			ev.setDescriptor("mi");
		} else if (conversion.equals("m->ft")) {
			dValue *= 3.2808399;
			ev.setDescriptor("ft");
		} else if (conversion.equals("ft->m")) {
			dValue *= 0.3048;
			ev.setDescriptor("m");
		} else if (conversion.equals("kg->lb")) {
			dValue *= 2.20462262;
			ev.setDescriptor("lb");
		} else if (conversion.equals("lb->kg")) {
			dValue *= 0.45359237;
			ev.setDescriptor("kg");
		}

		// One decimal in the US locale, so the separator is always a dot; 150 lb to kg gives 68.0.
		ev.setValue(String.format(Locale.US, "%.1f", dValue));

		return ev;
	}
}
