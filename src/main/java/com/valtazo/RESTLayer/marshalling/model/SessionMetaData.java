package com.valtazo.RESTLayer.marshalling.model;

/**
 * <p>
 * Java class for SessionMetaData complex type.<br>
 * 
 */
@SuppressWarnings("unused")
public class SessionMetaData {

	/**
	 * Attributes are null until set, and setAttributes keeps the caller's reference.
	 */
	protected AttributeMap attributes;
	protected Hypermedia hypermedia;
	/**
	 * This id is separate from the owning Session's id; the two are not kept equal here.
	 */
	protected long id;

	/**
	 * Gets the value of the attributes property.
	 * 
	 * @return possible object is {@link AttributeMap }
	 * 
	 */
	public AttributeMap getAttributes() {
		return attributes;
	}

	/**
	 * Sets the value of the attributes property.
	 * 
	 * @param value allowed object is {@link AttributeMap }
	 * 
	 */
	public void setAttributes(AttributeMap value) {
		this.attributes = value;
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

}
