package com.valtazo.RESTLayer.marshalling.model;

/**
 * <p>
 * Java class for Report complex type.
 * 
 */
@SuppressWarnings("unused")
public class Report {

	/**
	 * Links for this report; null until set.
	 */
	protected Hypermedia hypermedia;
	/**
	 * A primitive long, so an unset id reads as 0.
	 */
	protected long id;
	/**
	 * Date is a plain string with no format check.
	 */
	protected String date;
	protected String description;
	/**
	 * Duration is a string and is not parsed or checked for a unit here.
	 */
	protected String duration;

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

	/**
	 * Gets the value of the date property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDate() {
		return date;
	}

	/**
	 * Sets the value of the date property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setDate(String value) {
		this.date = value;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * Gets the value of the duration property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDuration() {
		return duration;
	}

	/**
	 * Sets the value of the duration property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setDuration(String value) {
		this.duration = value;
	}

}
