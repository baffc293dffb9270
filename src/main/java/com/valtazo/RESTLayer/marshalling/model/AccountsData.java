package com.valtazo.RESTLayer.marshalling.model;

/**
 * <p>
 * Java class for AccountsData complex type.
 * 
 */
@SuppressWarnings("unused")
public class AccountsData {

	/**
	 * Account key/value pairs kept in a SecretMap; null until setAccounts is called.
	 */
	protected SecretMap accounts;
	/**
	 * Links for this resource; null when none were set.
	 */
	protected Hypermedia hypermedia;

	/**
	 * Gets the value of the accounts property.
	 * 
	 * @return possible object is {@link SecretMap }
	 * 
	 */
	public SecretMap getAccounts() {
		return accounts;
	}

	/**
	 * Sets the value of the accounts property.
	 * 
	 * @param value allowed object is {@link SecretMap }
	 * 
	 */
	public void setAccounts(SecretMap value) {
		this.accounts = value;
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
