/*
 * Stores measurement lists keyed by timestamp in seconds for one node, under an IntervalType that
 * sets the minimum spacing between stored timestamps and a lifetime. putData accepts a sample only
 * when it lies at least one period from the latest stored timestamp. transit copies the data into
 * an Interval of the successor type, filtering it again by that type's period. join merges two
 * intervals without any filtering, and convertData turns entries back into DataEntry objects with
 * millisecond timestamps.
 */
package de.calrorel.h2.api.bos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Interval implements Serializable {

	private static final long serialVersionUID = 358800205765665357L;

	/**
	 * expiresLifetime is an absolute expiry time, not a duration; join passes the later expiry of
	 * the two intervals.
	 */
	public Interval(IntervalType type, Node sensor, long currentTime, long expiresLifetime) {
		this.type = type;
		this.expiresLifetimeSec = expiresLifetime;
		this.startedSec = currentTime;
		this.node = sensor;
	}

	/**
	 * The expiry is the current time plus the type's lifetime; for example, a lifetime of 3600 at
	 * time 1000 gives 4600.
	 */
	public Interval(IntervalType type, Node sensor, long currentTime) {
		this.type = type;
		this.expiresLifetimeSec = type.getLifetimeSec() + currentTime;
		this.startedSec = currentTime;
		this.node = sensor;
	}
	
	public long getExpiresSec() {
		return expiresLifetimeSec;
	}

	public Map<Long, List<Measurement>> getData() {
		return Collections.unmodifiableMap(data);
	}

	private void computeLatest() {
		for (Long t : data.keySet()) {
			if (t > latestSec) {
				latestSec = t;
			}
		}
	}

	/**
	 * latestSec is first set by computeLatest, which runs while latestSec is still -1 (on an empty
	 * map it stays -1), and then advances with each later timestamp stored.
	 */
	public boolean putData(Long timestampSec, List<Measurement> measurements) {
		if (latestSec == -1) {
			computeLatest();
		}

		boolean stored = false;
		// only store if at least one period away from the latest timestamp
		if (Math.abs(timestampSec - latestSec) >= type.getPeriodSec()) {
			// With a period of 60 and latest 1000, a timestamp of 1030 is rejected, while 1060 or
			// 940 is stored, because the absolute difference also admits older samples.
			data.put(timestampSec, measurements);
			// Taking the max keeps latestSec from moving backward when an older sample is stored.
			latestSec = Math.max(latestSec, timestampSec);
			stored = true;
		}

		return stored;
	}
	
	public long getLatestSec() {
		return latestSec;
	}

	public boolean putData(DataEntry entry) {
		// DataEntry timestamps are in milliseconds; integer division truncates to whole seconds,
		// so 1500 ms becomes 1 s.
		return putData(entry.getTimestamp() / 1000l, entry.getData());
	}

	public IntervalType getType() {
		return type;
	}

	public Node getNode() {
		return node;
	}

	public long getStartedSec() {
		return startedSec;
	}

	public Interval join(Interval other) {
		Interval joint = new Interval(type, node, Math.min(startedSec, other.startedSec), Math.max(expiresLifetimeSec, other.expiresLifetimeSec));

		// The other interval's entries are put second, so on an equal timestamp its list replaces
		// this one; putAll skips the period check.
		joint.data.putAll(data);
		joint.data.putAll(other.data);

		return joint;
	}

	public Interval transit(long currentTimeSec) { 
		// Returns null at the end of the type chain or when there is no data to carry over.
		if (type.getSuccessor() == null || data.isEmpty()) {
			return null;
		}

		// The successor keeps the original start time but gets a new expiry counted from
		// currentTimeSec.
		Interval successorInterval = new Interval(type.getSuccessor(), node, startedSec, type.getSuccessor().getLifetimeSec() + currentTimeSec);

		for (Map.Entry<Long, List<Measurement>> e : data.entrySet()) {
			// Each stored sample moves latestSec, so the HashMap's iteration order decides which
			// samples pass the successor's period check.
			successorInterval.putData(e.getKey(), e.getValue());
		}

		return successorInterval;
	}

	public List<DataEntry> convertData() {
		List<DataEntry> result = new ArrayList<>();
		for (Map.Entry<Long, List<Measurement>> e : data.entrySet()) {
			// The key is multiplied back to milliseconds, so a sample stored at 1 s comes out as
			// 1000 ms.
			DataEntry d = new DataEntry(e.getValue(), e.getKey() * 1000, node);
			result.add(d);
		}
		return result;
	}

	private Map<Long, List<Measurement>> data = new HashMap<Long, List<Measurement>>();
	private long expiresLifetimeSec;
	private long startedSec;
	/**
	 * -1 means the latest timestamp has not been computed yet.
	 */
	private long latestSec = -1;

	private IntervalType type;

	private Node node;

	@Override
	public String toString() {
		return node + "::"+type.getDepth() + "-Interval" + data;
	}

}
