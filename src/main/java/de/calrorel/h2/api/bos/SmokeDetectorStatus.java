/*
 * Ties each detector status to an int value, each a single distinct bit from 0x80 down to 0x01.
 */
package de.calrorel.h2.api.bos;

import java.io.Serializable;

public enum SmokeDetectorStatus implements Serializable {

	LEARN_MODE(0x80),
	TEST_MODE(0x40),
	ALARM_TYPE_1(0x20),
	ALARM_TYPE_2(0x10),
	BATTERY_FAULT(0x08),
	ALL_SOUNDS_OFF(0x04),
	STATUS_OK(0x01);

	private final int eesyValue;

	private SmokeDetectorStatus(int eesyValue) {
		this.eesyValue = eesyValue;
	}

	public int getEesyValue() {
		return eesyValue;
	}

	/**
	 * Needs an exact match, so a combined value such as 0x21 matches no constant and yields null;
	 * the receiving constant plays no part in the search.
	 */
	public SmokeDetectorStatus byEesyValue(int value) {

		for (SmokeDetectorStatus s : SmokeDetectorStatus.values()) {
			if (s.eesyValue == value)
				return s;
		}

		return null;
	}

}
