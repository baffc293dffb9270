/*
 * Flat record for one events_struct row in EventsDB. eventFromStruct turns it into an Event
 * carrying a single attribute.
 */
package com.valtazo.RESTLayer.cache.persistence;

import com.valtazo.RESTLayer.marshalling.model.AttributeMap;
import com.valtazo.RESTLayer.marshalling.model.EntryValue;
import com.valtazo.RESTLayer.marshalling.model.Event;

public class EventStruct {
	public String key;
	public String type;
	public String endDate;
	public String label;
	public String startDate;
	public String value;
	public String descriptor;
	public String other;
	
	/**
	 * The attribute's key is the label, not key. key and other are not copied, and no id is set on
	 * the Event.
	 */
	public static Event eventFromStruct( EventStruct es)
	{
		Event e = new Event();
		e.setLabel(es.label);
		e.setType(es.type);
		e.setStartTime(es.startDate);
		e.setEndTime(es.endDate);
		EntryValue evalue = new EntryValue();
		evalue.setValue(es.value); evalue.setDescriptor(es.descriptor);
		AttributeMap.Entry atme = new AttributeMap.Entry();
		atme.setKey(es.label);
		atme.setValue(evalue);
		AttributeMap am = new AttributeMap();
		am.getEntry().add(atme);
		e.setAttributes(am);
		return e;
	}
}
