package com.valtazo.withings;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OAuth {

	private OAuth() {
	}

	/**
	 * Created eagerly. The class holds no state, so one shared instance serves all callers.
	 */
	private static OAuth mInstance = new OAuth();

	public static OAuth getInstance() {
		return mInstance;
	}

	/**
	 * URL encode a string as UTF-8.
	 * 
	 * @param x
	 *            string to be encoded
	 * @return encoded string
	 */
	public String encode(String x) {
		String encodedValue = null;
		try {
			encodedValue = URLEncoder.encode(x, "UTF-8");
			return encodedValue;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Encode a parameter.
	 * 
	 * @param name
	 *            parameter name
	 * @param value
	 *            parameter value
	 * @return URL encoded parameter in form of 'name=value'
	 */
	public String encodeParam(String name, String value) {
		return encode(name) + "=" + encode(value);
	}

	/**
	 * Encode a parameter.
	 * 
	 * @param param
	 *            the Param object to be encoded
	 * @return URL encoded parameter in form of 'name=value'
	 */
	public String encodeParam(Param param) {
		return encode(param.getName()) + "=" + encode(param.getValue());
	}

	/**
	 * Encodes the parameters. Sorts the parameters.
	 * 
	 * @param params
	 *            list of parameters
	 * @return parameters in form of 'name=value' joined by '&'
	 */
	public String encodeParams(Param[] params) {
		// Sorts the caller's array in place, comparing whole encoded "name=value" strings. Both
		// the signature base and the final URL use this order.
		Arrays.sort(params, 0, params.length, new Comparator<Param>() {
			@Override
			public int compare(Param lhs, Param rhs) {
				return encodeParam(lhs).compareTo(encodeParam(rhs));
			}
		});

		String s;
		// An empty array yields an empty string rather than a stray '&'.
		if (params.length == 0) {
			s = "";
		} else {
			s = encodeParam(params[0]);

			for (int i = 1; i < params.length; ++i) {
				s += "&";
				s += encodeParam(params[i]);
			}
		}

		return s;
	}

	/**
	 * Generate signature base.
	 * 
	 * @param method
	 *            HTTP method
	 * @param requestURL
	 *            request URL
	 * @param params
	 *            list of parameters
	 * @return the signature base
	 */
	public String generateSignatureBaseString(String method, String requestURL, Param[] params) {
		// Reassigns only the local copies, so the caller's method and requestURL stay unencoded.
		method = encode(method);
		requestURL = encode(requestURL);

		String encodedParams = encodeParams(params);
		// The joined string is encoded again, so "a=1&b=2" becomes "a%3D1%26b%3D2". The only raw
		// '&' left are the two separators added below.
		encodedParams = encode(encodedParams);

		String signatureBase = method + "&" + requestURL + "&" + encodedParams;
		return signatureBase;
	}

	/**
	 * Generate signature.
	 * 
	 * @param method
	 *            HTTP method
	 * @param requestURL
	 *            request URL
	 * @param params
	 *            list of parameters
	 * @param keys
	 *            consumer secret + token secret
	 * @return the generated signature
	 */
	public String generateSignature(String method, String requestURL, Param[] params, String keys) {

		String signatureBaseString = generateSignatureBaseString(method, requestURL, params);

		return generateSignature(signatureBaseString, keys);
	}

	/**
	 * Generate signature.
	 * 
	 * @param baseString
	 * 			String for which you want to generate the signature
	 * @param keys
	 *            consumer secret + token secret
	 * @return the generated signature
	 */
	public String generateSignature(String baseString, String keys) {
		
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			// keys is "consumerSecret&tokenSecret". The '&' must be present even when the token
			// secret is empty.
			SecretKeySpec sks = new SecretKeySpec(keys.getBytes("UTF-8"), "HmacSHA1");
			mac.init(sks);
			byte[] hashed = mac.doFinal(baseString.getBytes("UTF-8"));
			// NO_WRAP keeps line breaks out of the signature, which goes straight into a URL.
			return new String(Base64.encode(hashed, Base64.NO_WRAP), "UTF-8");
			
		} catch (NoSuchAlgorithmException ex) {
			// Checked failures are rethrown unchecked, so callers need no checked-exception
			// handling.
			throw new RuntimeException(ex);
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		} catch (InvalidKeyException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Generate signed URL.
	 * 
	 * @param method
	 *            HTTP method
	 * @param requestURL
	 *            request URL
	 * @param params
	 *            list of parameters
	 * @param keys
	 *            consumer secret + token secret
	 * @return the signed URL
	 */
	public String generateURL(String method, String requestURL, Param[] params, String keys) {

		// Generate signature base
		String signatureBaseString = generateSignatureBaseString(method, requestURL, params);

		// Generate signature
		String signature = generateSignature(signatureBaseString, keys);

		// Generate signed URL
		Param[] newparams = Arrays.copyOf(params, params.length + 1);
		// The signature covers only the original params, so it is added afterwards and
		// encodeParams re-sorts it into place. requestURL here is still the unencoded one.
		newparams[newparams.length - 1] = new Param("oauth_signature", signature);
		String paramsEncoded = encodeParams(newparams);

		return requestURL + "?" + paramsEncoded;
	}
}
