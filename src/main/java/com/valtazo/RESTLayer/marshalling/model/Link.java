package com.valtazo.RESTLayer.marshalling.model;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for Link complex type.<br>
 * "href" hold the associated link (relative).<br>
 * "rel" represents the relation ({@link ERelations}) described by the link.<br>
 * "resourceType" represents the resource (if any) to which the link points.<br>
 * "method" represents the HTTP method ({@link Methods}) used to get access to the linked resource.<br>
 * "param" contains the list of parameters ({@link Parameter}) that must be supplied for the REST interface of the link.<br>
 * 
 */
@SuppressWarnings("unused")
public class Link {

	protected String href;
	/**
	 * rel holds an ERelations constant, so only the listed relations can be stored, and they are
	 * matched by their lower-case value.
	 */
	protected ERelations rel;
	protected String resourceType;
	/**
	 * Null until setMethod is called; only the Methods constants can be stored.
	 */
	protected Methods method;
	/**
	 * Ordered list of parameters. There is no setter; getParam creates and returns the live list.
	 */
	protected List<Parameter> param;

	/**
	 * Gets the value of the href property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getHref() {
		return href;
	}

	/**
	 * Sets the value of the href property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setHref(String value) {
		// Stored as given; no check that the string is a relative path.
		this.href = value;
	}

	/**
	 * Gets the value of the method property.
	 * 
	 * @return possible object is {@link Methods }
	 * 
	 */
	public Methods getMethod() {
		return method;
	}

	/**
	 * Sets the value of the method property.
	 * 
	 * @param value allowed object is {@link Methods }
	 * 
	 */
	public void setMethod(Methods value) {
		this.method = value;
	}

	/**
	 * Gets the value of the resourceType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getResourceType() {
		return resourceType;
	}

	/**
	 * Sets the value of the resourceType property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setResourceType(String value) {
		this.resourceType = value;
	}

	/**
	 * Gets the value of the param property.
	 * 
	 * 
	 * @return List<{@link Parameter}>
	 */
	public List<Parameter> getParam() {
		// getParam never returns null, and additions to the returned list belong to this link.
		if (param == null) {
			param = new ArrayList<>();
		}
		return this.param;
	}

	/**
	 * Gets the value of the rel property.
	 * 
	 * @return possible object is {@link ERelations }
	 * 
	 */
	public ERelations getRel() {
		return rel;
	}

	/**
	 * Sets the value of the rel property.
	 * 
	 * @param value allowed object is {@link ERelations }
	 * 
	 */
	public void setRel(ERelations value) {
		this.rel = value;
	}

}
