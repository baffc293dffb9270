package com.valtazo.RESTLayer.marshalling.model;

/**
 * <p>
 * Java class for Reminder complex type.<br>
 * "startDate" hold the start date and time of the task.<br>
 * "endDate" hold the end date and time of the task.<br>
 * "description" hold a free format field used to describe the task.<br>
 * "frequency" hold a string specifying the frequency of the task.<br>
 * "text" hold the actual text to be displayed on the reminder notifications.<br>
 * "urlOfContent" hold the associated URL to remote educational content linked
 * to the task.<br>
 * 
 */
@SuppressWarnings("unused")
public class Reminder {

	/**
	 * A single condition; null when none was set.
	 */
	protected ClinicalCondition condition;
	protected Hypermedia hypermedia;
	/**
	 * A primitive long, so an unset id reads as 0.
	 */
	protected long id;
	/**
	 * Start and end dates are plain strings. No format is checked, and nothing enforces that
	 * endDate follows startDate.
	 */
	protected String startDate;
	protected String endDate;
	protected String description;
	/**
	 * Frequency is stored as free text and is not parsed here.
	 */
	protected String frequency;
	/**
	 * The notification text is a separate field from description, and each is set independently.
	 */
	protected String text;
	/**
	 * Stored as given; nothing checks that it is a well-formed URL.
	 */
	protected String urlOfContent;
	/**
	 * Type is a free string, not restricted to a fixed set of values.
	 */
	protected String type;

	/**
	 * Gets the value of the condition property.
	 * 
	 * @return possible object is {@link ClinicalCondition }
	 * 
	 */
	public ClinicalCondition getCondition() {
		return condition;
	}

	/**
	 * Sets the value of the condition property.
	 * 
	 * @param value allowed object is {@link ClinicalCondition }
	 * 
	 */
	public void setCondition(ClinicalCondition value) {
		this.condition = value;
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
	 * Gets the value of the startDate property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStartDate() {
		return startDate;
	}

	/**
	 * Sets the value of the startDate property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setStartDate(String value) {
		// No validation: any string, null included, replaces the start date.
		this.startDate = value;
	}

	/**
	 * Gets the value of the endDate property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEndDate() {
		return endDate;
	}

	/**
	 * Sets the value of the endDate property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setEndDate(String value) {
		this.endDate = value;
	}

	/**
	 * Gets the value of the frequency property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFrequency() {
		return frequency;
	}

	/**
	 * Sets the value of the frequency property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setFrequency(String value) {
		this.frequency = value;
	}

	/**
	 * Gets the value of the text property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getText() {
		return text;
	}

	/**
	 * Sets the value of the text property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setText(String value) {
		this.text = value;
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
	 * Gets the value of the urlOfContent property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUrlOfContent() {
		return urlOfContent;
	}

	/**
	 * Sets the value of the urlOfContent property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setUrlOfContent(String value) {
		// Stored as given; null and empty strings are accepted.
		this.urlOfContent = value;
	}

	/**
	 * Gets the value of the type property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setType(String value) {
		this.type = value;
	}

}
