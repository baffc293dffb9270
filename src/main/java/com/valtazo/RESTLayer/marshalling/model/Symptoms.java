/*
 * Holds symptoms with the resource's hypermedia links.
 */
package com.valtazo.RESTLayer.marshalling.model;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for Symptoms complex type.
 * 
 */
@SuppressWarnings("unused")
public class Symptoms {

	protected List<Symptom> symptoms;
	protected Hypermedia hypermedia;

	public List<Symptom> getSymptoms() {
		// The empty list made on first access is kept and returned later, so callers never see
		// null and add to it directly.
		if (symptoms == null) {
			symptoms = new ArrayList<>();
		}
		return this.symptoms;
	}

	public Hypermedia getHypermedia() {
		return hypermedia;
	}

	public void setHypermedia(Hypermedia value) {
		this.hypermedia = value;
	}

}
