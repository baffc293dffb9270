/*
 * One ev_attribute row: key, value and descriptor for event eventID.
 */
package com.valtazo.RESTLayer.cache.persistence;

public class EventAttributeDBEntry 
{
	public long eventID;
	
	public String key;
	public String value;
	public String descriptor;
}
