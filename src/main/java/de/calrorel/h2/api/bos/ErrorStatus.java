package de.calrorel.h2.api.bos;

/**
 * Errors are subgroups of the state of a sensor or actuator.
 *
 */
public enum ErrorStatus {

	WATCHDOG(0xef),
	THERMAL_SHUTDOWN(0xee),
	LOW_BATT(0xed),
	CRIT_BAT(0xec),
	CONNECTION_LOST(0x91),
	// all other error states are meant for the developers only and the end user should not be concerned about those.

	LOAD_FROM_FLASH(0x10),
	STORE_IN_FLASH(0x20),
	INIT_FLASH(0x30),

	SENSOR_SHT21(0x40),
	SENSOR_BMP280(0x60);

	private final int eesyValue;

	private ErrorStatus(int eesyValue) {
		this.eesyValue = eesyValue;
	}

	public int getEesyValue() {
		return eesyValue;
	}

	/**
	 * This is a linear search that returns null when no constant has the value. Because the method
	 * is not static, it can only be called on an existing constant.
	 */
	public ErrorStatus byEesyValue(int ev) {
		for (ErrorStatus status : ErrorStatus.values()) {
			if (status.eesyValue == ev) {
				return status;
			}
		}
		return null;
	}

}
