package com.valtazo.RESTLayer.marshalling.model;

/**
 * <p>
 * Java class for Session complex type.<br>
 * "startTime" hold the time of the start of the session.<br>
 * "endTime" hold the time of the end of the session.<br>
 * "description" hold a free format field used to describe the session.<br>
 * 
 */
@SuppressWarnings("unused")
public class Session {

	protected Hypermedia hypermedia;
	/**
	 * Metadata is a separate object with its own id and links; null until set.
	 */
	protected SessionMetaData metadata;
	/**
	 * A primitive long, so an unset id reads as 0.
	 */
	protected long id;
	/**
	 * Start and end times are plain strings. No format is checked, and nothing enforces that
	 * endTime follows startTime.
	 */
	protected String startTime;
	protected String endTime;
	protected String description;

	/**
	 * Gets the value of the metadata property.
	 * 
	 * @return possible object is {@link SessionMetaData }
	 * 
	 */
	public SessionMetaData getMetadata() {
		return metadata;
	}

	/**
	 * Sets the value of the metadata property.
	 * 
	 * @param value allowed object is {@link SessionMetaData }
	 * 
	 */
	public void setMetadata(SessionMetaData value) {
		// Stores the reference as given, so later changes to that metadata object show up in this
		// session.
		this.metadata = value;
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
	 * Gets the value of the startTime property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStartTime() {
		return startTime;
	}

	/**
	 * Sets the value of the startTime property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setStartTime(String value) {
		this.startTime = value;
	}

	/**
	 * Gets the value of the endTime property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEndTime() {
		return endTime;
	}

	/**
	 * Sets the value of the endTime property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setEndTime(String value) {
		this.endTime = value;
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
		// Stored as given; null is accepted.
		this.description = value;
	}

}
