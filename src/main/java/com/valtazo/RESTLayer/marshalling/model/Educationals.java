package com.valtazo.RESTLayer.marshalling.model;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for Educationals complex type.
 * 
 */
@SuppressWarnings("unused")
public class Educationals {

	protected List<Educational> educationals;
	protected Hypermedia hypermedia;

	/**
	 * Gets the value of the educationals property.
	 * 
	 * 
	 * 
	 * @return List<<Educational >>
	 */
	public List<Educational> getEducationals() {
		// Never returns null. A missing list is replaced by an empty live list that callers add to
		// directly.
		if (educationals == null) {
			educationals = new ArrayList<>();
		}
		return this.educationals;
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
