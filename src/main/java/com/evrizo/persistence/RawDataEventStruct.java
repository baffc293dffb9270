/*
 * Flat record of one raw data window, as built by the IMU writer thread, with a converter to the
 * REST Event model. eventFromStruct copies label, type and dates, stores other as US-ASCII bytes
 * in the event data, and wraps value and descriptor in a single attribute keyed by the label.
 */
package com.evrizo.persistence;

import android.util.Base64;

import com.valtazo.RESTLayer.marshalling.model.AttributeMap;
import com.valtazo.RESTLayer.marshalling.model.EntryValue;

import java.io.UnsupportedEncodingException;

public class RawDataEventStruct {

	public String type;
	public String label;
	public String value;
	public String descriptor;
	public String startDate;
	public String endDate;
	public String other;
	public String key;
	
	public static com.valtazo.RESTLayer.marshalling.model.Event eventFromStruct(RawDataEventStruct es){

		com.valtazo.RESTLayer.marshalling.model.Event e = new com.valtazo.RESTLayer.marshalling.model.Event();
		e.setLabel(es.label);
		e.setType(es.type);
		e.setStartTime(es.startDate);
		e.setEndTime(es.endDate);
		try {

			byte[] acc_bytes;
			// Java always supports US-ASCII, so the fallback below to the bytes of "0" does not
			// run in practice; non-ASCII characters become '?'.
			acc_bytes = es.other.getBytes("US-ASCII");
			Base64.encode(acc_bytes, 0);
			e.setData(acc_bytes);
		} catch (UnsupportedEncodingException exc) {
			exc.printStackTrace();
			byte[] acc_bytes = "0".getBytes();
			e.setData(acc_bytes);
		}
		EntryValue evalue = new EntryValue();
		evalue.setValue(es.value);
		evalue.setDescriptor(es.descriptor);
		AttributeMap.Entry atme = new AttributeMap.Entry();
		atme.setKey(es.label);
		atme.setValue(evalue);
		AttributeMap am = new AttributeMap();
		am.getEntry().add(atme);
		e.setAttributes(am);
		return e;
	}
	
}
