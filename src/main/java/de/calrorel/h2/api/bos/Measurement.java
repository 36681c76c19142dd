package de.calrorel.h2.api.bos;

import java.io.Serializable;

public class Measurement implements Serializable {

	private static final long serialVersionUID = -7398431263536460719L;

	private Double value;
	private UnitOfMeasurement type;

	public Measurement(Double value, UnitOfMeasurement type) {
		this.value = value;
		this.type = type;
	}

	/**
	 * @return the value
	 */
	public Double getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(Double value) {
		this.value = value;
	}

	/**
	 * @return the type
	 */
	public UnitOfMeasurement getType() {
		return type;
	}

}
