/*
 * Plain data holder for one timed event, read and written through getter and setter pairs that do
 * no checks. The fields stay null, or 0 for the id, until they are set.
 */
package com.valtazo.RESTLayer.marshalling.model;

/**
 * <p>
 * Java class for Event complex type.<br>
 * Times are ISO-8601 strings (DateUtils.toISO8601); "label" is returned as the very string that was set.
 * 
 */
@SuppressWarnings("unused")
public class Event {

	protected long id;
	protected String startTime;
	protected String endTime;
	protected String label;
	/**
	 * The tests query events by type values such as LABEL and RAW_DATA.
	 */
	protected String type;
	protected AttributeMap attributes;
	protected byte[] data;
	protected Hypermedia hypermedia;

	public long getId() {
		return id;
	}

	public void setId(long value) {
		this.id = value;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String value) {
		this.startTime = value;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String value) {
		this.endTime = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String value) {
		this.label = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

	public AttributeMap getAttributes() {
		return attributes;
	}

	public void setAttributes(AttributeMap value) {
		this.attributes = value;
	}

	/**
	 * Returns the stored array itself, not a copy, so a caller's edits change this event.
	 */
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] value) {
		this.data = value;
	}

	public Hypermedia getHypermedia() {
		return hypermedia;
	}

	public void setHypermedia(Hypermedia value) {
		this.hypermedia = value;
	}

}
