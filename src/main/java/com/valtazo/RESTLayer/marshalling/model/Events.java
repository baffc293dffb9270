/*
 * Holds events plus the resource's hypermedia links.
 */
package com.valtazo.RESTLayer.marshalling.model;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for Events complex type.
 * 
 */
@SuppressWarnings("unused")
public class Events {

	protected List<Event> events;
	protected Hypermedia hypermedia;

	public List<Event> getEvents() {
		// A null list becomes an empty one here, so callers fill the returned list in place.
		if (events == null) {
			events = new ArrayList<>();
		}
		return this.events;
	}

	public Hypermedia getHypermedia() {
		return hypermedia;
	}

	public void setHypermedia(Hypermedia value) {
		this.hypermedia = value;
	}

}
