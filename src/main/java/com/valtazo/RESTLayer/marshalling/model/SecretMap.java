package com.valtazo.RESTLayer.marshalling.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Same layout as AttributeMap but holding SecretValue values. It is an ordered list, so entry
 * order is kept and duplicate keys are allowed.
 */
public class SecretMap {

	/**
	 * The Class Secret.
	 * 
	 */
	public static class Secret {

		/** The key. */
		protected String key;
		
		/** The value. */
		protected SecretValue value;

		/**
		 * Gets the value of the key property.
		 * 
		 * @return
		 *     			possible object is
		 *     			{@link String }
		 * 
		 */
		public String getKey() {
			return key;
		}

		/**
		 * Sets the value of the key property.
		 * 
		 * @param value
		 *     			allowed object is
		 *     			{@link String }
		 * 
		 */
		public void setKey(String value) {
			this.key = value;
		}

		/**
		 * Gets the value of the value property.
		 * 
		 * @return
		 *     			possible object is
		 *     			{@link SecretValue }
		 * 
		 */
		public SecretValue getValue() {
			return value;
		}

		/**
		 * Sets the value of the value property.
		 * 
		 * @param value
		 *     			allowed object is
		 *     			{@link SecretValue }
		 * 
		 */
		public void setValue(SecretValue value) {
			this.value = value;
		}

	}

	/** The secret. */
	protected List<Secret> secret;

	/**
	 * Gets the value of the secret property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 * This is why there is not a <CODE>set</CODE> method for the secret property.
	 * 
	 * @return the live list of {@link Secret}
	 */
	public List<Secret> getSecret() {
		// getSecret never returns null; the empty list made here is the same live list later calls
		// return.
		if (secret == null) {
			secret = new ArrayList<Secret>();
		}
		return this.secret;
	}
}
