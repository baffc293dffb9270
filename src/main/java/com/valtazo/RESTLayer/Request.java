package com.valtazo.RESTLayer;

import com.valtazo.RESTLayer.marshalling.model.Link;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Una richiesta al RESTServer: il link (href e metodo), gli header e l'eventuale body. RESTTasks legge i campi
 * direttamente.
 */
public class Request {

	Link link;
	String body;
	Map<String, List<String>> headers;

	public void setLink(Link link) {
		this.link = link;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * Appends the value to those already given for the name; RESTTasks joins them with ", ".
	 */
	public void addHeader(String name, String value) {
		if (headers == null)
			headers = new HashMap<String, List<String>>();

		List<String> values = headers.get(name);
		if (values == null) {
			values = new ArrayList<String>();
			headers.put(name, values);
		}
		values.add(value);
	}
}
