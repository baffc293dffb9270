package com.valtazo.RESTLayer.marshalling.model;

/**
 * <p>
 * Java class for EMediaType.
 * 
 * enumeration contains the various representations (media types) that can be used in requests and responses, xml and json.
 * 
 */
@SuppressWarnings("unused")
public enum EMediaType {

	/** The application/vnd.ag+xml media type. */
	APPLICATION_VND_AG_XML("application/vnd.ag+xml"),

 /** The application/vnd.ag+json media type. */
 APPLICATION_VND_AG_JSON("application/vnd.ag+json");

	/** The value. */
	private final String value;

	/**
	 * Instantiates a new e media type.
	 * 
	 * @param v  the v
	 */
	EMediaType(String v) {
		value = v;
	}

	/**
	 * Value.
	 * 
	 * @return  the string
	 */
	public String value() {
		return value;
	}

	/**
	 * From value.
	 * 
	 * @param v  the v
	 * @return  the e media type
	 */
	public static EMediaType fromValue(String v) {
		for (EMediaType c : EMediaType.values()) {
			// Exact, case-sensitive match on the media type string. Since equals is called on the
			// constant's value, null ends in IllegalArgumentException, not NullPointerException.
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
