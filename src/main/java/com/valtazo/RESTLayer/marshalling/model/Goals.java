/*
 * Holds goals and the resource's hypermedia links.
 */
package com.valtazo.RESTLayer.marshalling.model;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for Goals complex type.
 * 
 */
@SuppressWarnings("unused")
public class Goals {

	protected List<Goal> goals;
	protected Hypermedia hypermedia;

	public List<Goal> getGoals() {
		// The first call builds the list empty, so the getter never returns null and edits go into
		// this list.
		if (goals == null) {
			goals = new ArrayList<>();
		}
		return this.goals;
	}

	public Hypermedia getHypermedia() {
		return hypermedia;
	}

	public void setHypermedia(Hypermedia value) {
		this.hypermedia = value;
	}

}
