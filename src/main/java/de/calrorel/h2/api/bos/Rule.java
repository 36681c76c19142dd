package de.calrorel.h2.api.bos;

import java.io.Serializable;

/**
 * An alarm rule on one unit of measurement of a node: the limits a reading must stay within.
 */
public class Rule implements Serializable {

	private static final long serialVersionUID = -4511406962470371745L;

	private Node node;
	private UnitOfMeasurement type;
	private Double value;
	private Double lowerLimit;
	private Double upperLimit;
	private boolean enabled;
	private boolean exceeded;
	private boolean acknowledged;

	public Rule(Node node, UnitOfMeasurement type, Double value, Double lowerLimit, Double upperLimit,
			boolean enabled, boolean exceeded, boolean acknowledged) {
		this.node = node;
		this.type = type;
		this.value = value;
		this.lowerLimit = lowerLimit;
		this.upperLimit = upperLimit;
		this.enabled = enabled;
		this.exceeded = exceeded;
		this.acknowledged = acknowledged;
	}

	/**
	 * @return the node
	 */
	public Node getNode() {
		return node;
	}

	/**
	 * @return the type
	 */
	public UnitOfMeasurement getType() {
		return type;
	}

	/**
	 * @return the lowerLimit
	 */
	public Double getLowerLimit() {
		return lowerLimit;
	}

	/**
	 * @return the upperLimit
	 */
	public Double getUpperLimit() {
		return upperLimit;
	}

}
