package de.calrorel.h2.api.bos;

import java.io.Serializable;

/**
 * All possible Node Types.
 * This is API into the hub and we expect to have some knowledge here.
 * It is up to the sensor how to deliver the measurements and up to the actuator how to deliver their state based on a command.
 *
 */
public enum NodeType implements Serializable {

	GATEWAY("gw", "000"),

	WEATHER("w", "001", UnitOfMeasurement.PRESSURE_HECTOPASCAL, UnitOfMeasurement.TEMPERATURE_CELCIUS, UnitOfMeasurement.HUMIDITY_PERCENT),
	OPEN_CLOSE("oc", "002", UnitOfMeasurement.BOOLEAN),
	SMART_PLUG("p", "003", UnitOfMeasurement.BOOLEAN),
	AIR_QUALITY("a", "004", UnitOfMeasurement.PARTS_PER_MILLION),
	SMOKE("s", "005", UnitOfMeasurement.SMOKE_STATUS),
	SMART_LOCK("l", "006"),
	MOTION_DETECTOR("m", "007"),
	SMART_BUTTON("b", "008");

	private final String name;
	private final String typeCode;
	private final UnitOfMeasurement[] units;

	/**
	 * Matches the short name that toString returns, so "oc" gives OPEN_CLOSE. A null or unknown
	 * name gives null.
	 */
	public static NodeType byName(String name) {
			for (NodeType type : NodeType.values()) {
				if (type.equalsName(name)) {
					return type;
				}
			}
			return null;
	}

	/**
	 * This is an exact string match, so "002" finds OPEN_CLOSE but "2" finds nothing.
	 */
	public static NodeType byTypeCode(String code) {
		for (NodeType type : NodeType.values()) {
			if (type.getTypeCode().equals(code)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Compares numerically, so 2 matches "002". The catch is reached only if a type code is not
	 * numeric.
	 */
	public static NodeType byTypeCode(int code) {
		try {
			for (NodeType type : NodeType.values()) {
				if (Integer.parseInt(type.getTypeCode()) == code) {
					return type;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private NodeType(String name, String typeCode, UnitOfMeasurement... units) {
		this.name = name;
		this.typeCode = typeCode;
		this.units = units;

	}

	public boolean equalsName(String otherName) {
		return otherName == null? false:name.equals(otherName);
	}

	/**
	 * GATEWAY, SMART_LOCK, MOTION_DETECTOR and SMART_BUTTON have an empty array here.
	 */
	public UnitOfMeasurement[] getUnits() {
		return this.units;
	}

	public String getTypeCode() {
		return this.typeCode;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
