/*
 * Plain data holder for one educational item, filled and read through getter and setter pairs that
 * do no checks. Any reference may be null, and the id reads 0 until it is set.
 */
package com.valtazo.RESTLayer.marshalling.model;

/**
 * <p>
 * Java class for Educational complex type.<br>
 * "type" is "article", "video" or "factoid".
 * 
 */
@SuppressWarnings("unused")
public class Educational {

	protected long id;
	protected String name;
	protected String text;
	protected String description;
	protected String type;
	/**
	 * The content can be reached through this URL or carried inline as bytes in data, and nothing
	 * here requires either one.
	 */
	protected String urlOfContent;
	protected byte[] data;
	protected ClinicalCondition condition;
	protected Hypermedia hypermedia;

	public long getId() {
		return id;
	}

	public void setId(long value) {
		this.id = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getText() {
		return text;
	}

	public void setText(String value) {
		this.text = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

	public String getUrlOfContent() {
		return urlOfContent;
	}

	public void setUrlOfContent(String value) {
		this.urlOfContent = value;
	}

	/**
	 * Returns the stored array itself, not a copy, so a caller's changes show up in this object.
	 */
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] value) {
		this.data = value;
	}

	public ClinicalCondition getCondition() {
		return condition;
	}

	public void setCondition(ClinicalCondition value) {
		this.condition = value;
	}

	public Hypermedia getHypermedia() {
		return hypermedia;
	}

	public void setHypermedia(Hypermedia value) {
		this.hypermedia = value;
	}

}
