package com.valtazo.RESTLayer.marshalling.model;

/**
 * <p>
 * Java class for PersonalData complex type.
 * 
 */
@SuppressWarnings("unused")
public class PersonalData {

	protected String firstName;
	protected String lastName;
	/**
	 * Nothing here checks that the user name is unique or non-empty.
	 */
	protected String userName;
	/**
	 * Date of birth is a plain string; no format or range is checked.
	 */
	protected String dateOfBirth;
	/**
	 * A single condition; null when none was set.
	 */
	protected ClinicalCondition condition;
	/**
	 * Links for this resource; null until set.
	 */
	protected Hypermedia hypermedia;

	/**
	 * Gets the value of the firstName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * Sets the value of the firstName property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setFirstName(String value) {
		// Every setter stores its value as given; null is accepted and clears the field.
		this.firstName = value;
	}

	/**
	 * Gets the value of the lastName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * Sets the value of the lastName property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setLastName(String value) {
		this.lastName = value;
	}

	/**
	 * Gets the value of the userName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Sets the value of the userName property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setUserName(String value) {
		this.userName = value;
	}

	/**
	 * Gets the value of the dateOfBirth property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDateOfBirth() {
		return dateOfBirth;
	}

	/**
	 * Sets the value of the dateOfBirth property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setDateOfBirth(String value) {
		this.dateOfBirth = value;
	}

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

}
