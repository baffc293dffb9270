package com.valtazo.RESTLayer.marshalling.model;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for Conditions complex type.
 * 
 */
@SuppressWarnings("unused")
public class Conditions {

	protected List<ClinicalCondition> conditions;
	protected Hypermedia hypermedia;

	/**
	 * Gets the value of the conditions property.
	 * 
	 * 
	 * 
	 * @return List<<ClinicalCondition >>
	 */
	public List<ClinicalCondition> getConditions() {
		// Never returns null. A missing list is replaced by an empty live list, and items added to
		// it stay in this object.
		if (conditions == null) {
			conditions = new ArrayList<>();
		}
		return this.conditions;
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
