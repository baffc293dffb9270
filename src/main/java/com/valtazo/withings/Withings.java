package com.valtazo.withings;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Withings {
	// The system property withings.host (e.g. http://127.0.0.1:8089) stands in for both hosts below.

	private Withings() {
	}

	private static Withings mInstance = new Withings();

	public static Withings getInstance() {
		return mInstance;
	}

	/**
	 * Generates Withings URL to request token.
	 * 
	 * @param consumerKey
	 * @param consumerSecret
	 * @param callbackUrl
	 * @return generated URL
	 */
	public String getURLRequestToken(String consumerKey, String consumerSecret, String callbackUrl) {

		String method = "GET";
		String requestURL = System.getProperty("withings.host", "https://developer.health.nokia.com") + "/account/request_token";
		// Order here does not matter because generateURL sorts the params before signing. The
		// timestamp and nonce are fresh on each call, so the URL differs even for the same inputs.
		Param[] params = { new Param("oauth_callback", callbackUrl), new Param("oauth_consumer_key", consumerKey),
				Param.OAuthSignatureMethod(), Param.OAuthVersion(), Param.OAuthTimestamp(), Param.OAuthNonce() };
		// No token secret exists yet at this step, but the trailing '&' is still part of the HMAC
		// key.
		String tokens = consumerSecret + "&";
		return OAuth.getInstance().generateURL(method, requestURL, params, tokens);
	}

	/**
	 * Generates Withings URL to authorize user.
	 * 
	 * @param consumerKey
	 * @param consumerSecret
	 * @param requestToken
	 * @param requestSecret
	 * @return generated URL
	 */
	public String getURLUserAuthorization(String consumerKey, String consumerSecret, String requestToken,
			String requestSecret) {

		String method = "GET";
		String requestURL = System.getProperty("withings.host", "https://developer.health.nokia.com") + "/account/authorize";
		// Signed with the request token and its secret, as is the access-token exchange below.
		Param[] params = { new Param("oauth_token", requestToken), new Param("oauth_consumer_key", consumerKey),
				Param.OAuthSignatureMethod(), Param.OAuthVersion(), Param.OAuthTimestamp(), Param.OAuthNonce() };
		String tokens = consumerSecret + "&" + requestSecret;
		return OAuth.getInstance().generateURL(method, requestURL, params, tokens);
	}

	/**
	 * Generates Withings URL to access token.
	 * 
	 * @param consumerKey
	 * @param consumerSecret
	 * @param requestToken
	 * @param requestSecret
	 * @return generated URL
	 */
	public String getURLAccessToken(String consumerKey, String consumerSecret, String requestToken, String requestSecret) {

		String method = "GET";
		String requestURL = System.getProperty("withings.host", "https://developer.health.nokia.com") + "/account/access_token";
		Param[] params = { new Param("oauth_token", requestToken), new Param("oauth_consumer_key", consumerKey),
				Param.OAuthSignatureMethod(), Param.OAuthVersion(), Param.OAuthTimestamp(), Param.OAuthNonce() };
		String tokens = consumerSecret + "&" + requestSecret;
		return OAuth.getInstance().generateURL(method, requestURL, params, tokens);
	}

	/**
	 * Generates Withings URL to get activity measures.
	 * 
	 * @param consumerKey
	 * @param consumerSecret
	 * @param accessToken
	 * @param accessSecret
	 * @param userid
	 * @param startTime
	 *            start time in seconds
	 * @param endTime
	 *            end time in seconds
	 * @return generated URL
	 */
	public String getURLActivityMeasures(String consumerKey, String consumerSecret, String accessToken, String accessSecret, String userid, long startTime, long endTime) {
		// Inputs are seconds and Date takes milliseconds, so 1500000000 becomes 1500000000000.
		Date d1 = new Date((startTime*1000L));
		Date d2 = new Date((endTime*1000L));
		
		String method = "GET";
		String requestURL = System.getProperty("withings.host", "https://api.health.nokia.com") + "/v2/measure";
		Param[] params;

		// The yyyy-MM-dd dates use the device's default time zone, so one instant can fall on
		// different days on different devices. The time of day is dropped.
		params = new Param[] { new Param("oauth_token", accessToken), new Param("oauth_consumer_key", consumerKey),
				new Param("action", "getactivity"), new Param("startdateymd", new SimpleDateFormat("yyyy-MM-dd").format(d1)), new Param("enddateymd", new SimpleDateFormat("yyyy-MM-dd").format(d2)),
				new Param("userid", userid), Param.OAuthSignatureMethod(), Param.OAuthVersion(), Param.OAuthTimestamp(), Param.OAuthNonce() };

		// Every data request is signed with the consumer secret and the access secret.
		String tokens = consumerSecret + "&" + accessSecret;
		return OAuth.getInstance().generateURL(method, requestURL, params, tokens);
	}

	/**
	 * Generates Withings URL to get measurements.
	 * 
	 * @param consumerKey
	 * @param consumerSecret
	 * @param accessToken
	 * @param accessSecret
	 * @param userid
	 * @param startTime
	 * @return generated URL
	 */
	public String getURLBodyMeasures(String consumerKey, String consumerSecret, String accessToken, String accessSecret, String userid, long startTime) {
		
		String method = "GET";
		// Activity and sleep calls use the v2 path, but body measures use the path without it.
		String requestURL = System.getProperty("withings.host", "https://api.health.nokia.com") + "/measure";
		Param[] params;
		// startdate is sent as raw seconds, unlike the activity call, which sends calendar dates.
		params = new Param[] { new Param("oauth_token", accessToken), new Param("oauth_consumer_key", consumerKey),
				new Param("action", "getmeas"), new Param("startdate", Long.toString(startTime)), new Param("userid", userid),
				Param.OAuthSignatureMethod(), Param.OAuthVersion(), Param.OAuthTimestamp(), Param.OAuthNonce() };
		String tokens = consumerSecret + "&" + accessSecret;
		return OAuth.getInstance().generateURL(method, requestURL, params, tokens);
	}

	/**
	 * Generates Withings URL to get sleep measures.
	 * 
	 * @param consumerKey
	 * @param consumerSecret
	 * @param accessToken
	 * @param accessSecret
	 * @param userid
	 * @param startDate
	 * @param endDate
	 * @return generated URL
	 */
	public String getURLSleepMeasures(String consumerKey, String consumerSecret, String accessToken, String accessSecret, String userid, long startDate, long endDate) {
		
		String method = "GET";
		String requestURL = System.getProperty("withings.host", "https://api.health.nokia.com") + "/v2/sleep";
		Param[] params;
		// Both sleep calls share one URL and differ only in action. The dates are sent as the
		// given seconds.
		params = new Param[] { new Param("oauth_token", accessToken), new Param("oauth_consumer_key", consumerKey),
				new Param("action", "get"), new Param("startdate", Long.toString(startDate)), new Param("enddate", Long.toString(endDate)),
				new Param("userid", userid), Param.OAuthSignatureMethod(), Param.OAuthVersion(), Param.OAuthTimestamp(), Param.OAuthNonce() };
		String tokens = consumerSecret + "&" + accessSecret;
		return OAuth.getInstance().generateURL(method, requestURL, params, tokens);
	}

	/**
	 * Generates Withings URL to get sleep summary measures.
	 * 
	 * @param consumerKey
	 * @param consumerSecret
	 * @param accessToken
	 * @param accessSecret
	 * @param userid
	 * @param startDate
	 * @param endDate
	 * @return generated URL
	 */
	public String getURLSleepSummary(String consumerKey, String consumerSecret, String accessToken, String accessSecret, String userid, long startDate, long endDate) {
		
		String method = "GET";
		String requestURL = System.getProperty("withings.host", "https://api.health.nokia.com") + "/v2/sleep";
		Param[] params;
		// Same endpoint and parameters as getURLSleepMeasures, except that action is getsummary.
		params = new Param[] { new Param("oauth_token", accessToken), new Param("oauth_consumer_key", consumerKey),
				new Param("action", "getsummary"), new Param("startdate", Long.toString(startDate)), new Param("enddate", Long.toString(endDate)),
				new Param("userid", userid), Param.OAuthSignatureMethod(), Param.OAuthVersion(), Param.OAuthTimestamp(), Param.OAuthNonce() };
		String tokens = consumerSecret + "&" + accessSecret;
		return OAuth.getInstance().generateURL(method, requestURL, params, tokens);
	}


}
