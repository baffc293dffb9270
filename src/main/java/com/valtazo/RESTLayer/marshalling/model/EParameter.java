package com.valtazo.RESTLayer.marshalling.model;

/**
 * The Enum EParameter.
 */
@SuppressWarnings("unused")
public enum EParameter {

	/** The long. */
	LONG,
 /** The string. */
 STRING,
 /** The double. */
 DOUBLE,
 /** The boolean. */
 BOOLEAN,
 /** The event. */
 EVENT,
 /** The session. */
 SESSION;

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
	 * 
	 * @param v  the v
	 * @return  the e parameter
	 */
	public static EParameter fromValue(String v) {
		// Case-sensitive: "LONG" works, while "long" throws IllegalArgumentException and null
		// throws NullPointerException.
		return valueOf(v);
	}

}
