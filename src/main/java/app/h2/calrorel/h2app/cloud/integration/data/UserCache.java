/*
 * Holds the current User for 60 seconds after setUser; getUser returns null once that passes or
 * before any user is set.
 */
package app.h2.calrorel.h2app.cloud.integration.data;

import de.calrorel.h2.api.bos.User;

import java.util.Arrays;

public class UserCache {
	private static UserCache instance;
	private Cache<User> userCache = new Cache<>(60000);

	private UserCache() {
	}

	public static UserCache getInstance() {
		if (instance == null) {
			instance = new UserCache();
		}
		return instance;
	}

	public User getUser() {
		return userCache.isDirty() || userCache.size() == 0 ? null : userCache.get(0);
	}

	public void setUser(User user) {
		userCache.clear();
		userCache.update(Arrays.asList(user));
	}

	/**
	 * Replaces the Cache itself; the new one has a zero timestamp, so it reads as dirty until
	 * setUser.
	 */
	public void clear() {
		userCache = new Cache<>(60000);
	}
}
