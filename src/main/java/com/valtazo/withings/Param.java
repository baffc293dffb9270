/*
 * Holds one name and value pair and provides factories for the standard OAuth 1.0 parameters. Each
 * factory without arguments fills in a default or freshly generated value, and its overload takes
 * the value from the caller.
 */
package com.valtazo.withings;

import android.annotation.SuppressLint;

import java.security.SecureRandom;

public class Param {

	/**
	 * One shared generator serves every nonce call.
	 */
	private static final SecureRandom sRandom = new SecureRandom();

	private String mName;
	private String mValue;

	public Param(String name, String value) {
		mName = name;
		mValue = value;
	}

	public String getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}

	public static Param OAuthSignatureMethod() {
		return new Param("oauth_signature_method", "HMAC-SHA1");
	}

	public static Param OAuthSignatureMethod(String value) {
		return new Param("oauth_signature_method", value);
	}

	public static Param OAuthTimestamp() {

		// Milliseconds are divided down to whole seconds, so 1500000000123 ms becomes
		// "1500000000".
		long ts = System.currentTimeMillis();
		return new Param("oauth_timestamp", Long.toString(ts / 1000));
	}

	public static Param OAuthTimestamp(long timestamp) {
		return new Param("oauth_timestamp", Long.toString(timestamp));
	}

	/**
	 * Nonce built from a cryptographically strong random number.
	 * 
	 * @return the nonce parameter
	 */
	@SuppressLint("TrulyRandom")
	public static Param OAuthNonce() {

		// The mask clears the sign bit so the nonce is never negative and has no minus sign; for
		// example, -1 becomes 9223372036854775807.
		long nonce = sRandom.nextLong() & Long.MAX_VALUE;
		return new Param("oauth_nonce", Long.toString(nonce));
	}

	public static Param OAuthNonce(String value) {
		return new Param("oauth_nonce", value);
	}

	public static Param OAuthVersion() {
		return new Param("oauth_version", "1.0");
	}

	public static Param OAuthVersion(String value) {
		return new Param("oauth_version", value);
	}

}
