/*
 * Holds one settings row, its key and two values, all null until filled.
 */
package com.valtazo.RESTLayer.cache.persistence;

public class SettingsDBEntry 
{
	public String key;
	public String value1;
	public String value2;
	
	public SettingsDBEntry ()
	{
		key = null;
		value1 = null;
		value2 = null;
	}
	
	
}
