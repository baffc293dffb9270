/*
 * Pairs a Reminder object with a long local ID.
 */
package com.valtazo.RESTLayer.cache.persistence;

import com.valtazo.RESTLayer.marshalling.model.Reminder;

public class ReminderStruct 
{
	public Reminder rm; 
	public long localID;
}
