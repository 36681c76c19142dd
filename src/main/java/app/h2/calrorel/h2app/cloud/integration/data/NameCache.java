/*
 * Singleton in-memory map from user id to name, not persisted; getName returns null for an unknown
 * id, and storeName overwrites any earlier name.
 */
package app.h2.calrorel.h2app.cloud.integration.data;

import java.util.HashMap;
import java.util.Map;

public class NameCache {
	private static NameCache instance;
	private Map<String, String> cache;

	private NameCache() {
		cache = new HashMap<>();
	}

	public static NameCache getInstance() {
		if (instance == null) {
			instance = new NameCache();
		}
		return instance;
	}

	public String getName(String userId) {
		return cache.containsKey(userId) ? cache.get(userId) : null;
	}

	public void storeName(String userId, String name) {
		cache.put(userId, name);
	}

}
