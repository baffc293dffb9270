/*
 * Checked exception that carries an HTTP status code and a separate error message, in addition to
 * the standard Throwable message and cause.
 */
package com.valtazo.RESTLayer.exceptions;

public class HTTPException extends Exception {
	private static final long serialVersionUID = 1L;
	private String  errorMessage;
	private int statusCode;

	/**
	 * Leaves the Throwable message and cause unset, so getMessage() returns null and only
	 * errorMessage and statusCode carry detail.
	 */
	public HTTPException(int httpResponseCode, String errorMessage) {
		super();
		setStatusCode(httpResponseCode);
		setErrorMessage(errorMessage);
	}

	public HTTPException(int httpResponseCode, String errorMessage, String message) {
		super(message);
		setStatusCode(httpResponseCode);
		setErrorMessage(errorMessage);
	}

	public HTTPException(int httpResponseCode, String errorMessage, String message, Throwable cause) {
		super(message, cause);
		setStatusCode(httpResponseCode);
		setErrorMessage(errorMessage);
	}

	/**
	 * Throwable takes its own message from the cause here (cause.toString() when non-null), which
	 * is independent of errorMessage.
	 */
	public HTTPException(int httpResponseCode, String errorMessage, Throwable cause) {
		super(cause);
		setStatusCode(httpResponseCode);
		setErrorMessage(errorMessage);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
