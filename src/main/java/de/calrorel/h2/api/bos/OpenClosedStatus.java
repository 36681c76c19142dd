/*
 * Maps the open and closed states to integer codes; byEesyValue searches linearly and returns null
 * for an unknown code.
 */
package de.calrorel.h2.api.bos;

public enum OpenClosedStatus {

	OPEN(0xAA),
	CLOSED(0xDD);

	private final int eesyValue;

	private OpenClosedStatus(int eesyValue) {
		this.eesyValue = eesyValue;
	}

	public int getEesyValue() {
		return eesyValue;
	}

	public OpenClosedStatus byEesyValue(int ev) {
		for (OpenClosedStatus status : OpenClosedStatus.values()) {
			if (status.eesyValue == ev) {
				return status;
			}
		}
		return null;
	}

}
