package com.valtazo.RESTLayer.marshalling.model;

/**
 * <p>
 * Java class for EntryValue complex type.<br>
 * "value" holds the measure as text, "descriptor" its unit or name.
 * 
 */
@SuppressWarnings("unused")
public class EntryValue {

	protected String value;
	protected String descriptor;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDescriptor() {
		return descriptor;
	}

	public void setDescriptor(String value) {
		this.descriptor = value;
	}

}
