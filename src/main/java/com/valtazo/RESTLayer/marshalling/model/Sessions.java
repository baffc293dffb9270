/*
 * Holds sessions along with the hypermedia links of their resource.
 */
package com.valtazo.RESTLayer.marshalling.model;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for Sessions complex type.
 * 
 */
@SuppressWarnings("unused")
public class Sessions {

	protected List<Session> sessions;
	protected Hypermedia hypermedia;

	public List<Session> getSessions() {
		// Created on first read, so every call returns the same list, never null, for callers to
		// add to.
		if (sessions == null) {
			sessions = new ArrayList<>();
		}
		return this.sessions;
	}

	public Hypermedia getHypermedia() {
		return hypermedia;
	}

	public void setHypermedia(Hypermedia value) {
		this.hypermedia = value;
	}

}
