/*
 * Holds reports together with the resource's hypermedia links.
 */
package com.valtazo.RESTLayer.marshalling.model;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for Reports complex type.
 * 
 */
@SuppressWarnings("unused")
public class Reports {

	protected List<Report> reports;
	protected Hypermedia hypermedia;

	public List<Report> getReports() {
		// A null field becomes a new empty list, so the result is never null and is filled in
		// place.
		if (reports == null) {
			reports = new ArrayList<>();
		}
		return this.reports;
	}

	public Hypermedia getHypermedia() {
		return hypermedia;
	}

	public void setHypermedia(Hypermedia value) {
		this.hypermedia = value;
	}

}
