/*
 * Singleton in-memory map from gateway id to owner user id; getUserId returns null when unknown.
 */
package app.h2.calrorel.h2app.cloud.integration.data;

import java.util.HashMap;
import java.util.Map;

public class OwnerCache {
	private static OwnerCache instance;
	private Map<String, String> cache;

	private OwnerCache() {
		cache = new HashMap<>();
	}

	public static OwnerCache getInstance() {
		if (instance == null) {
			instance = new OwnerCache();
		}
		return instance;
	}

	public String getUserId(String gatewayId) {
		return cache.containsKey(gatewayId) ? cache.get(gatewayId) : null;
	}

	public void storeUserId(String gatewayId, String userId) {
		cache.put(gatewayId, userId);
	}

	/**
	 * Swaps in a fresh singleton, so later getInstance calls see an empty map while references
	 * already held keep the old one.
	 */
	public void clear() {
		instance = new OwnerCache();
	}
}
