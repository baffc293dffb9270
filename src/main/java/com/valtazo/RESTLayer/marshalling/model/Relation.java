package com.valtazo.RESTLayer.marshalling.model;

/**
 * <p>
 * Java class for Relation complex type.
 * 
 */
@SuppressWarnings("unused")
public class Relation {

	/**
	 * The same ERelations type used by Link.rel, so a relation names one of the listed link
	 * relations.
	 */
	protected ERelations type;
	protected Hypermedia hypermedia;
	/**
	 * Free text; null until set.
	 */
	protected String description;

	/**
	 * Gets the value of the type property.
	 * 
	 * @return possible object is {@link ERelations }
	 * 
	 */
	public ERelations getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value allowed object is {@link ERelations }
	 * 
	 */
	public void setType(ERelations value) {
		this.type = value;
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

}
