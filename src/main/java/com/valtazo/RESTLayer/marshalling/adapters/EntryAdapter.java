/*
 * Gson adapter that writes a list of AttributeMap entries as a JSON array of single-property
 * objects, one per entry, keyed by each entry's key.
 */
package com.valtazo.RESTLayer.marshalling.adapters;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.valtazo.RESTLayer.marshalling.model.AttributeMap.Entry;
import com.valtazo.RESTLayer.marshalling.model.EntryValue;

import java.lang.reflect.Type;
import java.util.List;

public class EntryAdapter implements JsonSerializer<List<Entry>>, JsonDeserializer<List<Entry>> {
	private static final String CLASSNAME = "CLASSNAME";
	private static final String INSTANCE = "INSTANCE";

	//Java object --> Json Object
	@Override
	public JsonElement serialize(List<Entry> src, Type typeOfSrc, JsonSerializationContext context) {
		
		// The array keeps the list's iteration order, and an empty list yields [].
		JsonArray array = new JsonArray();
		for (Entry entry : src) {
			// A fresh object per entry keeps entries with duplicate keys apart instead of one
			// overwriting another.
			JsonObject retValue = new JsonObject();
			// Serialized against the EntryValue type given here; for example, key "age" produces
			// {"age": {...}}.
			retValue.add(entry.getKey(), context.serialize(entry.getValue(), EntryValue.class));
			array.add(retValue);
		}
		
		return array;
	}
	

	//Json object --> Java Object
	@Override
	public List<Entry> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		return null;
	}
}
