package com.valtazo.RESTLayer.marshalling.model;

/**
 * <p>
 * Java class for ClinicalCondition complex type.<br>
 * "value" holds the name of the condition (e.g. COPD).
 * 
 */
@SuppressWarnings("unused")
public class ClinicalCondition {

	protected long id;
	protected String value;
	protected String description;
	protected Hypermedia hypermedia;

	public long getId() {
		return id;
	}

	public void setId(long value) {
		this.id = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public Hypermedia getHypermedia() {
		return hypermedia;
	}

	public void setHypermedia(Hypermedia value) {
		this.hypermedia = value;
	}

}
