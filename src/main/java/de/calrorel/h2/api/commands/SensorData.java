package de.calrorel.h2.api.commands;

import de.calrorel.h2.api.bos.Measurement;
import de.calrorel.h2.api.bos.UnitOfMeasurement;

/**
 * One raw sensor reading of a node: the sensor's eesy index and its value as the gateway sent it.
 */
public class SensorData {

	private int sensor_type;
	private Double value;

	/**
	 * The value is passed on unscaled; the receivers rescale it by its unit.
	 */
	public Measurement toMeasurement() {
		return new Measurement(value, UnitOfMeasurement.byEesyIdx(sensor_type));
	}

}
