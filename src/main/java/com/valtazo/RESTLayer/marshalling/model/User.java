package com.valtazo.RESTLayer.marshalling.model;

/**
 * <p>
 * Java class for User complex type.
 * 
 */
@SuppressWarnings("unused")
public class User {

	/**
	 * Each section of the user is a separate object and is null until its setter is called.
	 */
	protected PersonalData personalData;
	protected AccountsData accounts;
	protected SettingsData settings;
	/**
	 * Sessions, events, goals, reminders and reports are their own collection types, and any of
	 * them may be null.
	 */
	protected Sessions sessions;
	protected Events events;
	protected Goals goals;
	protected Reminders reminders;
	protected Reports reports;
	/**
	 * Links for the user resource itself, separate from the links each section carries.
	 */
	protected Hypermedia hypermedia;
	/**
	 * A primitive long, so an unset id reads as 0.
	 */
	protected long id;

	/**
	 * Gets the value of the personalData property.
	 * 
	 * @return possible object is {@link PersonalData }
	 * 
	 */
	public PersonalData getPersonalData() {
		return personalData;
	}

	/**
	 * Sets the value of the personalData property.
	 * 
	 * @param value allowed object is {@link PersonalData }
	 * 
	 */
	public void setPersonalData(PersonalData value) {
		// Setters store references as given, so the user and the caller share the same section
		// objects.
		this.personalData = value;
	}

	/**
	 * Gets the value of the accounts property.
	 * 
	 * @return possible object is {@link AccountsData }
	 * 
	 */
	public AccountsData getAccounts() {
		return accounts;
	}

	/**
	 * Sets the value of the accounts property.
	 * 
	 * @param value allowed object is {@link AccountsData }
	 * 
	 */
	public void setAccounts(AccountsData value) {
		this.accounts = value;
	}

	/**
	 * Gets the value of the settings property.
	 * 
	 * @return possible object is {@link SettingsData }
	 * 
	 */
	public SettingsData getSettings() {
		return settings;
	}

	/**
	 * Sets the value of the settings property.
	 * 
	 * @param value allowed object is {@link SettingsData }
	 * 
	 */
	public void setSettings(SettingsData value) {
		this.settings = value;
	}

	/**
	 * Gets the value of the sessions property.
	 * 
	 * @return possible object is {@link Sessions }
	 * 
	 */
	public Sessions getSessions() {
		return sessions;
	}

	/**
	 * Sets the value of the sessions property.
	 * 
	 * @param value allowed object is {@link Sessions }
	 * 
	 */
	public void setSessions(Sessions value) {
		this.sessions = value;
	}

	/**
	 * Gets the value of the events property.
	 * 
	 * @return possible object is {@link Events }
	 * 
	 */
	public Events getEvents() {
		return events;
	}

	/**
	 * Sets the value of the events property.
	 * 
	 * @param value allowed object is {@link Events }
	 * 
	 */
	public void setEvents(Events value) {
		this.events = value;
	}

	/**
	 * Gets the value of the goals property.
	 * 
	 * @return possible object is {@link Goals }
	 * 
	 */
	public Goals getGoals() {
		return goals;
	}

	/**
	 * Sets the value of the goals property.
	 * 
	 * @param value allowed object is {@link Goals }
	 * 
	 */
	public void setGoals(Goals value) {
		this.goals = value;
	}

	/**
	 * Gets the value of the reminders property.
	 * 
	 * @return possible object is {@link Reminders }
	 * 
	 */
	public Reminders getReminders() {
		return reminders;
	}

	/**
	 * Sets the value of the reminders property.
	 * 
	 * @param value allowed object is {@link Reminders }
	 * 
	 */
	public void setReminders(Reminders value) {
		this.reminders = value;
	}

	/**
	 * Gets the value of the reports property.
	 * 
	 * @return possible object is {@link Reports }
	 * 
	 */
	public Reports getReports() {
		return reports;
	}

	/**
	 * Sets the value of the reports property.
	 * 
	 * @param value allowed object is {@link Reports }
	 * 
	 */
	public void setReports(Reports value) {
		this.reports = value;
	}

	/**
	 * Gets the value of the hypermedia property.
	 * 
	 * @return possible object is {@link Hypermedia }
	 * 
	 */
	public Hypermedia getHypermedia() {
		return hypermedia;
	}

	/**
	 * Sets the value of the hypermedia property.
	 * 
	 * @param value allowed object is {@link Hypermedia }
	 * 
	 */
	public void setHypermedia(Hypermedia value) {
		this.hypermedia = value;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 * 
	 */
	public long getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * 
	 */
	public void setId(long value) {
		this.id = value;
	}

}
