/*
 * Lists the permission levels, each with a one-letter name that toString returns and that byName
 * matches, returning null for an unknown or null name.
 */
package de.calrorel.h2.api.bos;

import java.io.Serializable;

public enum PermissionType implements Serializable {

	OWNS("o"),
	INVITED("i"),
	ACCEPTED("a");

	private final String name;

	public static PermissionType byName(String name) {
		for (PermissionType type : PermissionType.values()) {
			if (type.equalsName(name)) {
				return type;
			}
		}
		return null;
	}

	private PermissionType(String name) {
		this.name = name;
	}

	/**
	 * A null argument gives false before equals runs, so byName(null) returns null.
	 */
	public boolean equalsName(String otherName) {
		return otherName == null? false:name.equals(otherName);
	}

	@Override
	public String toString() {
		return this.name;
	}

}
