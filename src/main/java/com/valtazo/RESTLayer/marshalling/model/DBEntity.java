package com.valtazo.RESTLayer.marshalling.model;

public class DBEntity {
	/**
	 * A primitive long, so an id that was never set reads as 0, not null.
	 */
	protected long embedded_id;

	/**
	 * @return the embedded id
	 */
	public long getEmbeddedId() {
		return embedded_id;
	}

	/**
	 * @param embedded_id
	 *            the embedded id to set
	 */
	public void setEmbeddedId(final long embedded_id) {
		this.embedded_id = embedded_id;
	}
}
