/*
 * Singleton that remembers for the process lifetime which notification ids were shown, so any
 * notification with the same id counts as shown. Marking twice changes nothing, and remove lets it
 * count as unshown again.
 */
package app.h2.calrorel.h2app.cloud.integration.data;

import app.h2.calrorel.h2app.notifications.Notification;

import java.util.HashSet;
import java.util.Set;

public class NotificationsCache {
	private static NotificationsCache instance;

	private NotificationsCache() {
		shownNotifications = new HashSet<>();
	}

	private Set<String> shownNotifications;

	public static NotificationsCache getInstance() {
		if (instance == null) {
			instance = new NotificationsCache();
		}
		return instance;
	}

	public boolean wasShown(Notification not) {
		return shownNotifications.contains(not.getId());
	}

	public void markShown(Notification not) {
		shownNotifications.add(not.getId());
	}

	public void remove(Notification not) {
		shownNotifications.remove(not.getId());
	}
}
