/*
 * Extracts the value of one named key from an ampersand-separated key=value body.
 */
package com.valtazo.withings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecodeBody {

	public static String getValue(String body, String name ) {
		Pattern pattern = Pattern.compile("(?:&|^|\\?)"+name+"+=(.+?)(?:&|$)");
		Matcher matcher = pattern.matcher(body);
		// When nothing matches, group(1) throws IllegalStateException.
		matcher.find();
		return matcher.group(1);
	}

}
