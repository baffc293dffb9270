/*
 * Maps Withings numeric measure type codes to display labels and units, and maps activity and
 * sleep-summary field names to units. The three int-based methods cover the same nine codes, so
 * adding a code means updating each of them. Each method has its own fallback string for
 * unrecognised input instead of throwing.
 */
package com.valtazo.withings;

public class DataUtils {

	/**
	 * Builds the combined label for a code, such as type 1 giving "Weight (kg)", which is the
	 * matching getMeasureName and getMeasureUnit results joined.
	 */
	public static String getMeasureNameUnit(int type) {
		switch (type){
			case 1: return "Weight (kg)";
			case 4: return "Height (meter)";
			case 5: return "Fat Free Mass (kg)";
			case 6: return "Fat Ratio (%)";
			case 8: return "Fat Mass Weight (kg)";
			case 9: return "Diastolic Blood Pressure (mmHg)";
			case 10: return "Systolic Blood Pressure (mmHg)";
			case 11: return "Heart Pulse (bpm)";
			case 54: return "SP02 (%)";

			default: return "Unknown measure";
		}
	}

	public static String getMeasureName(int type) {
		switch (type){
			case 1: return "Weight";
			case 4: return "Height";
			case 5: return "Fat Free Mass";
			case 6: return "Fat Ratio";
			case 8: return "Fat Mass Weight";
			case 9: return "Diastolic Blood Pressure";
			case 10: return "Systolic Blood Pressure";
			case 11: return "Heart Pulse";
			case 54: return "SP02";

			default: return "Unknown measure";
		}
	}

	/**
	 * Unknown codes give "N.A." here but "Unknown measure" in the two name methods.
	 */
	public static String getMeasureUnit(int type) {
		switch (type){
			case 1: return "kg";
			case 4: return "meter";
			case 5: return "kg";
			case 6: return "%";
			case 8: return "kg";
			case 9: return "mmHg";
			case 10: return "mmHg";
			case 11: return "bpm";
			case 54: return "%";

			default: return "N.A.";
		}
	}

	/**
	 * The measure must be non-null because equals is called on it; the count-like "steps" has an
	 * empty unit, and unlisted names give "N.A.".
	 */
	public static String getActivityMeasureUnit(String measure) {
		if(measure.equals("steps")) return "";
		if(measure.equals("distance")) return "m";
		if(measure.equals("calories")) return "kcal";
		if(measure.equals("elevation")) return "m";
		if(measure.equals("soft")) return "s";
		if(measure.equals("moderate")) return "s";
		if(measure.equals("intense")) return "s";
		return "N.A.";
	}

	/**
	 * Uses the same rules as the activity lookup: the measure must not be null, "wakeupcount" gets
	 * an empty unit, and unlisted names give "N.A.".
	 */
	public static String getSleepSummaryMeasureUnit(String measure) {
		if(measure.equals("wakeupcount")) return "";
		if(measure.equals("wakeupduration")) return "s";
		if(measure.equals("lightsleepduration")) return "s";
		if(measure.equals("deepsleepduration")) return "s";
		if(measure.equals("durationtosleep")) return "s";
		return "N.A.";
	}}
