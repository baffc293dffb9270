package com.valtazo.RESTLayer.marshalling.model;

/**
 * <p>
 * Java class for Parameter complex type.
 * 
 * complex type that describes a parameter present in the
 *  variable part of the REST interface of specified resource.
 * "name" contains the alias of the parameter.
 * "type" contains the type of the parameter ({@link EParameter}).
 */
@SuppressWarnings("unused")
public class Parameter {

	/**
	 * Limited to the EParameter constants; null until setType is called.
	 */
	protected EParameter type;
	/**
	 * Nothing here stops two parameters of one link from sharing a name.
	 */
	protected String name;

	/**
	 * Gets the value of the type property.
	 * 
	 * @return  possible object is {@link EParameter }
	 */
	public EParameter getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value allowed object is {@link EParameter }
	 */
	public void setType(EParameter value) {
		this.type = value;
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
		this.name = value;
	}

}
