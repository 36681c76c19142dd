package app.h2.calrorel.h2app.cloud.integration.data;

import de.calrorel.h2.api.bos.Permission;

import java.util.List;

/**
 * One friend with the permissions the friend holds on gateways the current user owns.
 */
public class FriendAssignment {
	private String userId;
	private String username;
	private List<Permission> gateways;

	public FriendAssignment() {
	}

	public FriendAssignment(String userId, String username, List<Permission> gateways) {
		this.userId = userId;
		this.username = username;
		this.gateways = gateways;
	}

	public String getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * The list itself, not a copy: callers add to it and remove from it.
	 */
	public List<Permission> getGateways() {
		return gateways;
	}
}
