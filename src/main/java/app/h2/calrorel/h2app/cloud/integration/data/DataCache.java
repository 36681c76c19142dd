package app.h2.calrorel.h2app.cloud.integration.data;

/**
 * Holds the friend list, valid for 60 s after it was loaded.
 */
public class DataCache {
	private static DataCache instance;
	private Cache<FriendAssignment> friends = new Cache<>(60000);

	private DataCache() {
	}

	public static synchronized DataCache getInstance() {
		if (instance == null) {
			instance = new DataCache();
		}
		return instance;
	}

	public Cache<FriendAssignment> getFriendsCache() {
		return friends;
	}

	/**
	 * Swaps the singleton, as PermissionsCache does.
	 */
	public void clear() {
		instance = new DataCache();
	}
}
