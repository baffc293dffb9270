package com.valtazo.RESTLayer.marshalling.model;

/**
 * <p>
 * Java class for SecretValue complex type.<br>
 * "value" holds the secret, "descriptor" what it is.
 * 
 */
@SuppressWarnings("unused")
public class SecretValue {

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
