/*
 * Singleton holding the permission list in a Cache that goes stale 60 s after each setPermissions.
 * getPermissions returns a copy while fresh and null when stale, dirty or never set, which
 * MQTTConnection takes as a cue to reload.
 */
package app.h2.calrorel.h2app.cloud.integration.data;

import de.calrorel.h2.api.bos.Permission;

import java.util.ArrayList;
import java.util.List;

public class PermissionsCache {
	private static PermissionsCache instance;
	private Cache<Permission> _permissions = new Cache<>(60000);

	private PermissionsCache() {
	}

	/**
	 * The cache itself, so a caller can markDirty it and force the next reload.
	 */
	public Cache<Permission> getPermissionsCache() {
		return _permissions;
	}

	public static PermissionsCache getInstance() {
		if (instance == null) {
			instance = new PermissionsCache();
		}
		return instance;
	}

	public void setPermissions(List<Permission> permissions) {
		_permissions.update(permissions);
	}

	public List<Permission> getPermissions() {
		return _permissions.isDirty() ? null : new ArrayList<>(_permissions);
	}

	public void clear() {
		instance = new PermissionsCache();
	}

}
