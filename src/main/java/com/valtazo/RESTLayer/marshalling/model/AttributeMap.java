package com.valtazo.RESTLayer.marshalling.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Key/value pairs are kept as an ordered list rather than a java.util.Map, so entry order is kept
 * and duplicate keys are allowed.
 */
public class AttributeMap {

	/**
	 * The Class Entry.
	 * 
	 */public static class Entry {

		/** The key. */
		protected String key;
		
		/** The value. */
		protected EntryValue value;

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
		 *     			{@link EntryValue }
		 * 
		 */
		public EntryValue getValue() {
			return value;
		}

		/**
		 * Sets the value of the value property.
		 * 
		 * @param value
		 *     			allowed object is
		 *     			{@link EntryValue }
		 * 
		 */
		public void setValue(EntryValue value) {
			this.value = value;
		}

	}

	/** The entry. */
	protected List<Entry> entry;

	/**
	 * Gets the value of the entry property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 * This is why there is not a <CODE>set</CODE> method for the entry property.
	 * 
	 * 
	 * 
	 * @return
	 *     The value of the entry property.
	 */
	public List<Entry> getEntry() {
		// getEntry never returns null: an empty list is created on first access, and it is the
		// same list every later call returns.
		if (entry == null) {
			entry = new ArrayList<Entry>();
		}
		return this.entry;
	}
}
