package com.valtazo.RESTLayer.marshalling.model;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for Workouts complex type.
 * 
 */
@SuppressWarnings("unused")
public class Workouts {

	protected List<Workout> workouts;
	protected Hypermedia hypermedia;

	/**
	 * Gets the value of the workouts property.
	 * 
	 * 
	 * 
	 * @return the live list of {@link Workout}
	 */
	public List<Workout> getWorkouts() {
		// Never returns null. A missing list is replaced by an empty live list that callers add to
		// directly.
		if (workouts == null) {
			workouts = new ArrayList<>();
		}
		return this.workouts;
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

}
