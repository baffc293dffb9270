package com.valtazo.RESTLayer.marshalling.model;

/**
 * <p>
 * Java class for Workout complex type.<br>
 * "name" hold the name of the workout.<br>
 * "text" hold a describing text of the workout.<br>
 * "description" hold a comprehensive description of the workout.<br>
 * "urlOfInstructionalContent" hold the associated URL to remote educational content of the workout.<br>
 * "type" hold a classification for the type of workout.<br>
 */
@SuppressWarnings("unused")
public class Workout {

	/**
	 * A single condition per workout; null when none was set.
	 */
	protected ClinicalCondition condition;
	protected Hypermedia hypermedia;
	protected String name;
	/**
	 * A primitive long, so an unset id reads as 0.
	 */
	protected long id;
	/**
	 * Type is a free classification string, not restricted to a fixed set.
	 */
	protected String type;
	protected String description;
	/**
	 * The short text and the full description are separate fields, and each is set independently.
	 */
	protected String text;
	/**
	 * Stored as given; nothing checks that it is a well-formed URL.
	 */
	protected String urlOfInstructionalContent;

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
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		// Stored as given; null and empty names are accepted.
		this.name = value;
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
	 * Gets the value of the urlOfInstructionalContent property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUrlOfInstructionalContent() {
		return urlOfInstructionalContent;
	}

	/**
	 * Sets the value of the urlOfInstructionalContent property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setUrlOfInstructionalContent(String value) {
		this.urlOfInstructionalContent = value;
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
