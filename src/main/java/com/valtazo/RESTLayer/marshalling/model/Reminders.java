/*
 * Holds reminders and the hypermedia links of the resource they came with.
 */
package com.valtazo.RESTLayer.marshalling.model;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for Reminders complex type.
 * 
 */
@SuppressWarnings("unused")
public class Reminders {

	protected List<Reminder> reminders;
	protected Hypermedia hypermedia;

	public List<Reminder> getReminders() {
		// Created empty on first read, so MainActivity fills it in place through this getter.
		if (reminders == null) {
			reminders = new ArrayList<>();
		}
		return this.reminders;
	}

	public Hypermedia getHypermedia() {
		return hypermedia;
	}

	public void setHypermedia(Hypermedia value) {
		this.hypermedia = value;
	}

}
