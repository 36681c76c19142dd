/*
 * Pairs each room kind with a one-letter code, which toString returns and byName resolves back to
 * a constant.
 */
package de.calrorel.h2.api.bos;

import java.io.Serializable;

public enum RoomType implements Serializable {

	LIVING_ROOM("l"),
	BATHROOM("b"),
	SLEEPING_ROOM("s"),
	CHILD_ROOM("c"),
	KITCHEN("k"),
	GARDEN("g");

	/**
	 * Matches the code, not the constant name: byName("k") gives KITCHEN, while byName("KITCHEN"),
	 * null or an unknown code gives null.
	 */
	public static RoomType byName(String name) {
		for (RoomType type : RoomType.values()) {
			if (type.equalsName(name)) {
				return type;
			}
		}
		return null;
	}

	private final String name;

	private RoomType(String code) {
		name = code;
	}

	public boolean equalsName(String otherName) {
		return (otherName == null) ? false : name.equals(otherName);

	}

	@Override
	public String toString() {
		return name;
	}

}
