/*
 * Resolves component names by looking them up in a dictionary held by reference, so later
 * additions are visible.
 */
package com.valtazo.devices;

import java.util.Dictionary;

public final class DictionaryCatalog implements ICatalog {
	Dictionary<String, Object> mDict;

	public DictionaryCatalog(Dictionary<String, Object> dict) {
		mDict = dict;
	}

	@Override
	public Object require(String componentName) {
		return mDict.get(componentName);
	}

}
