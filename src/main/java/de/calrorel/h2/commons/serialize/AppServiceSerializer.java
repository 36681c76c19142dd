/*
 * Converts AppService objects to and from JSON, writing the concrete class name under "__type__"
 * and, for AppAndroid, its clientId. Reading reverses this, but only the AppAndroid type name
 * yields an object.
 */
package de.calrorel.h2.commons.serialize;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.calrorel.h2.api.bos.AppAndroid;
import de.calrorel.h2.api.bos.AppService;

import java.lang.reflect.Type;

public class AppServiceSerializer implements JsonSerializer<AppService>,JsonDeserializer<AppService> {

	private static final String TYPE_PROP = "__type__";

	public JsonElement serialize(AppService src, Type typeOfSrc, 
			JsonSerializationContext context) {
		try {
			JsonObject result = new JsonObject();
			// Only AppAndroid carries extra state; any other AppService is written with just its
			// type name.
			if (src instanceof AppAndroid) {
				result.addProperty("clientId", ((AppAndroid)src).getClientId());
			}
			result.addProperty(TYPE_PROP, src.getClass().getName());
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public AppService deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		
		
		AppAndroid app  = null;
		
		// Non-objects, JSON null and objects without a type tag all deserialize to null instead of
		// throwing.
		if (json==null || !json.isJsonObject())
			return null;

		if (!json.getAsJsonObject().has(TYPE_PROP))
			return null;
		
		String type = json.getAsJsonObject().get(TYPE_PROP).getAsString();
		try {
			// Any type name other than AppAndroid's leaves app null, so unknown subclasses come
			// back as null.
			if (type.equals(AppAndroid.class.getName())) {
				app = new AppAndroid();
				// clientId is optional and stays unset when absent or null.
				if (json.getAsJsonObject().has("clientId") && !json.getAsJsonObject().get("clientId").isJsonNull()) {
					app.setClientId(json.getAsJsonObject().get("clientId").getAsString());
				}
			} 
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return app;
	}

}
