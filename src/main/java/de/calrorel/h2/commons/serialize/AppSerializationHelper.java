package de.calrorel.h2.commons.serialize;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.calrorel.h2.api.bos.AppAndroid;
import de.calrorel.h2.api.bos.AppService;

/**
 * Helper class to serialize and deserialize a stream of JSON text into an object graph or vice versa.
 * 
 */

public class AppSerializationHelper {



	public static Gson createGson() {
		GsonBuilder builder = createBuilder();
		
		return builder.create();
	}

	public static GsonBuilder createBuilder() {
		GsonBuilder builder = new GsonBuilder();
		// AppService and AppAndroid share one adapter, so either declared type reads and writes
		// the "__type__" form.
		builder.registerTypeAdapter(AppService.class, new AppServiceSerializer());
		builder.registerTypeAdapter(AppAndroid.class, new AppServiceSerializer());
		return builder;
	}

}
