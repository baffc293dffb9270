package com.valtazo.RESTLayer;

import com.valtazo.RESTLayer.exceptions.HTTPException;

import java.util.List;
import java.util.Map;

/**
 * La risposta del RESTServer: header e body in caso di successo, altrimenti l'eccezione con lo status code.
 */
public class Response {

	String body;
	private Map<String, List<String>> headers;
	private HTTPException exception;

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Map<String, List<String>> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, List<String>> headers) {
		this.headers = headers;
	}

	public HTTPException getException() {
		return exception;
	}

	public void setException(HTTPException exception) {
		this.exception = exception;
	}

	public boolean hasHTTPException() {
		return exception != null;
	}
}
