package com.valtazo.RESTLayer.marshalling.model;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for Hypermedia complex type.<br>
 * The links of a resource, searched by rel.
 * 
 */
@SuppressWarnings("unused")
public class Hypermedia {

	protected List<Link> links;

	/**
	 * Never returns null. A missing list is replaced by an empty live list that callers add to
	 * directly.
	 */
	public List<Link> getLinks() {
		if (links == null) {
			links = new ArrayList<>();
		}
		return this.links;
	}

}
