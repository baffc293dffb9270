package com.valtazo.RESTLayer.marshalling.model;

/**
 * <p>
 * Java class for SettingsData complex type.
 * 
 */
@SuppressWarnings("unused")
public class SettingsData {

	/**
	 * Uses the same SecretMap type as AccountsData.accounts.
	 */
	protected SecretMap settings;
	/**
	 * Links for this resource; null until set.
	 */
	protected Hypermedia hypermedia;

	/**
	 * Gets the value of the settings property.
	 * 
	 * @return possible object is {@link SecretMap }
	 * 
	 */
	public SecretMap getSettings() {
		return settings;
	}

	/**
	 * Sets the value of the settings property.
	 * 
	 * @param value allowed object is {@link SecretMap }
	 * 
	 */
	public void setSettings(SecretMap value) {
		this.settings = value;
	}

	/**
	 * Gets the value of the hypermedia property.
	 * 
	 * @return possible object is {@link Hypermedia }
	 * 
	 */
	public Hypermedia getHypermedia() {
		return hypermedia;
	}

	/**
	 * Sets the value of the hypermedia property.
	 * 
	 * @param value allowed object is {@link Hypermedia }
	 * 
	 */
	public void setHypermedia(Hypermedia value) {
		this.hypermedia = value;
	}

}
