package com.valtazo.RESTLayer.marshalling.model;

/**
 * <p>
 * Java class for Methods.
 * enumeration contains the various HTTP methods.
 */
@SuppressWarnings("unused")
public enum Methods {

	/** The get. */
	GET, /** The post. */
	POST, /** The patch. */
	PATCH, /** The put. */
	PUT, /** The delete. */
	DELETE, /** The head. */
	HEAD, /** The options. */
	OPTIONS;

	/**
	 * Value.
	 * 
	 * @return  the string
	 */
	public String value() {
		return name();
	}

	/**
	 * From value.
	 * @param v  the v
	 * @return  the methods
	 */
	public static Methods fromValue(String v) {
		// Case-sensitive: "GET" works, while "get" throws IllegalArgumentException and null throws
		// NullPointerException.
		return valueOf(v);
	}

}
