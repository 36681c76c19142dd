/*
 * Names measurement units with short codes for string lookup through byName, and maps them to and
 * from an int index through byEesyIdx and toEesyIdx.
 */
package de.calrorel.h2.api.bos;

import java.io.Serializable;

public enum UnitOfMeasurement implements Serializable {

	TEMPERATURE_CELCIUS("t"),
	PRESSURE_HECTOPASCAL("p"),
	HUMIDITY_PERCENT("h"),
	PARTS_PER_MILLION("ppm"),
	BOOLEAN("b"),
	SMOKE_STATUS("ss"),
	UNKNOWN("u"),
	ERROR("err");

	/**
	 * Matches the short code, not the constant name, and returns null when nothing matches,
	 * whereas byEesyIdx falls back to UNKNOWN instead.
	 */
	public static UnitOfMeasurement byName(String name) {
		for (UnitOfMeasurement m : UnitOfMeasurement.values()) {
			if (m.equalsName(name)) {
				return m;
			}
		}
		return null;
	}

	private final String name;

	private UnitOfMeasurement(String code) {
		name = code;
	}

	public boolean equalsName(String otherName) {
		return (otherName == null) ? false : name.equals(otherName);

	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Any index not listed, including -1, yields UNKNOWN, so this lookup never returns null.
	 */
	public static UnitOfMeasurement byEesyIdx(int idx) {
		switch (idx) {
		case 133:
			return UnitOfMeasurement.HUMIDITY_PERCENT;
		case 137:
			return UnitOfMeasurement.TEMPERATURE_CELCIUS;
		case 142:
			return UnitOfMeasurement.PRESSURE_HECTOPASCAL;
		case 144:
			return UnitOfMeasurement.BOOLEAN;
		case 5:
			return UnitOfMeasurement.PARTS_PER_MILLION;
		case 7:
			return UnitOfMeasurement.SMOKE_STATUS;
		case 152:
			return UnitOfMeasurement.ERROR;
		default:
			return UnitOfMeasurement.UNKNOWN;
		}
	}
	
	/**
	 * Inverse of byEesyIdx for every mapped constant; UNKNOWN takes the default and returns -1,
	 * which byEesyIdx turns back into UNKNOWN.
	 */
	public int toEesyIdx() {
		switch (this) {
		case TEMPERATURE_CELCIUS:
			return 137;
		case HUMIDITY_PERCENT:
			return 133;
		case PRESSURE_HECTOPASCAL:
			return 142;
		case BOOLEAN:
			return 144;
		case PARTS_PER_MILLION:
			return 5;
		case SMOKE_STATUS:
			return 7;
		case ERROR:
			return 152;
		default:
			return -1;

		}
	}

}
