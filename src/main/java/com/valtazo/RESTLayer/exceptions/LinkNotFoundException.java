package com.valtazo.RESTLayer.exceptions;

/**
 * Checked exception thrown when a resource's hypermedia holds no link with the relation asked for.
 */
public class LinkNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public LinkNotFoundException(String message) {
		super(message);
	}
}
