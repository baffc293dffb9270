/*
 * An ICatalog that reads from the given Dictionary by reference, so components added to it later
 * are visible; unknown names return null.
 */
package it.calviria.devices;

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
