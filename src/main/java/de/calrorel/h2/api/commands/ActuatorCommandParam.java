package de.calrorel.h2.api.commands;

/**
 * One parameter of an ActuatorCommand: the value to set for the node's sensor of that eesy index,
 * in the form the node reports it (a smart plug's BOOLEAN sensor: 1 on, 0 off).
 */
public class ActuatorCommandParam {

	private int sensor_type;
	private int value;

	public ActuatorCommandParam(int sensorType, int value) {
		this.sensor_type = sensorType;
		this.value = value;
	}

}
