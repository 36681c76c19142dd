package de.calrorel.h2.api.bos;

import java.io.Serializable;

/**
 * An Interval describes in which timely fashion the data shall be collected
 *
 */
public class IntervalType implements Serializable {

	private static final long serialVersionUID = -224493576030532217L;

	private long periodSec;
	private long lifetimeSec;
	
	private IntervalType successor;
	private int depth = 0;

	/**
	 * @param period time slot for which this is collected in seconds
	 * @param lifetime time in s when this data is dropped
	 */
	public IntervalType(long period, long lifetime) {
		super();
		this.periodSec = period;
		this.lifetimeSec = lifetime;
	}

	public Interval createInterval(Node node, long currentTimeSec) {
		return new Interval(this, node, currentTimeSec);
	}

	/**
	 * Appends t at the end of the chain. Depth is reassigned at each recursion step, so appending
	 * to a chain of depths 0 and 1 gives t depth 2.
	 */
	public void append(IntervalType t) {
		t.depth = depth + 1;
		if (successor == null) {
			successor = t;
		} else {
			successor.append(t);
		}
	}

	/**
	 * @return time slot for which this is collected in seconds
	 */
	public long getPeriodSec() {
		return periodSec;
	}

	/**
	 * @return time in seconds when this data is dropped
	 */
	public long getLifetimeSec() {
		return lifetimeSec;
	}

	public IntervalType getSuccessor() {
		return successor;
	}

	public int getDepth() {
		return depth;
	}
	
	/**
	 * Walks the chain starting from this type. Returns null when neither this type nor any later
	 * one has depth d.
	 */
	public IntervalType byDepth(int d) {
		if (depth == d) {
			return this;
		}
		if (successor != null)
		return successor.byDepth(d);
		return null;
	}


	@Override
	public String toString() {
		return  "interval-"+depth;
	}

}
