package com.valtazo.RESTLayer.marshalling.model;

/**
 * <p>
 * Java class for ERelations.
 * 
 * enumeration contains the relations used in hypermedia (links).
 */
@SuppressWarnings("unused")
public enum ERelations {

	/** The entrypoint. */
	ENTRYPOINT("entrypoint"),

	/** The login. */
	LOGIN("login"),

 /** The logout. */
 LOGOUT("logout"),
 /** The ask_pwd_reset. */
 ASK_PWD_RESET("ask_pwd_reset"),
 /** The new_password. */
 NEW_PASSWORD("new_password"),
 /** The register. */
 REGISTER("register"),
 /** The relations. */
 RELATIONS("relations"),
 /** The describedby. */
 DESCRIBEDBY("describedby"),
 /** The users. */
 USERS("users"),
 /** The sessions. */
 SESSIONS("sessions"),
 /** The settings. */
 SETTINGS("settings"),
 /** The accounts. */
 ACCOUNTS("accounts"),
 /** The events. */
 EVENTS("events"),
 /** The goals. */
 GOALS("goals"),
 /** The reminders. */
 REMINDERS("reminders"),
 /** The symptoms. */
 SYMPTOMS("symptoms"),
 /** The educationals. */
 EDUCATIONALS("educationals"),
 /** The reports. */
 REPORTS("reports"),
 /** The workouts. */
 WORKOUTS("workouts"),
 /** The self. */
 SELF("self"),
 /** The up. */
 UP("up"),
 /** The next. */
 NEXT("next"),
 /** The prev. */
 PREV("prev"),
 /** The conditions. */
 CONDITIONS("conditions"),
 /** The add. */
 ADD("add"),
 /** The add_events. */
 ADD_EVENTS("add_events"),
 /** The add_sessions. */
 ADD_SESSIONS("add_sessions"),
 /** The add_goals. */
 ADD_GOALS("add_goals"),
 /** The add_reminders. */
 ADD_REMINDERS("add_reminders"),
 /** The add_symptoms. */
 ADD_SYMPTOMS("add_symptoms"),
 /** The add_workouts. */
 ADD_WORKOUTS("add_workouts"),
 /** The add_educationals. */
 ADD_EDUCATIONALS("add_educationals"),
 /** The add_reports. */
 ADD_REPORTS("add_reports"),
 /** The update. */
 UPDATE("update"),
 /** The delete. */
 DELETE("delete"),
 /** The events_query. */
 EVENTS_QUERY("events_query");

	/** The value. */
	private final String value;

	/**
	 * Instantiates a new e relations.
	 * 
	 * @param v the v
	 */
	ERelations(String v) {
		// value() returns this wire string, so name() and value() differ for every constant.
		value = v;
	}

	/**
	 * Value.
	 * 
	 * @return the string
	 */
	public String value() {
		return value;
	}

	/**
	 * From value.
	 * 
	 * @param v
	 *            the v
	 * 
	 * @return the e relations
	 */
	public static ERelations fromValue(String v) {
		// Matches the lower-case wire string, not the constant name. "add_events" gives
		// ADD_EVENTS, but "ADD_EVENTS" throws IllegalArgumentException.
		for (ERelations c : ERelations.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		// Any unlisted string, null included, ends here with IllegalArgumentException, since
		// equals is called on the constant's value.
		throw new IllegalArgumentException(v);
	}

}
