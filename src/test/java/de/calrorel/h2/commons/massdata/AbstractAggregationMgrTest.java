/*
 * Tests AbstractAggregationMgr through MemoryAggregationMgr, a subclass that keeps saved intervals
 * in a list and declares two interval types, (60, 3600) and (3600, 86400). The test feeds readings
 * 30 s apart and checks that only one reading per 60 s period is accepted. It also checks that
 * saveActive writes the active interval to the list, and that data read back lists the saved
 * history before newer readings.
 */
package de.calrorel.h2.commons.massdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.calrorel.h2.api.bos.DataEntry;
import de.calrorel.h2.api.bos.Interval;
import de.calrorel.h2.api.bos.IntervalType;
import de.calrorel.h2.api.bos.Measurement;
import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.NodeType;
import de.calrorel.h2.api.bos.UnitOfMeasurement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class AbstractAggregationMgrTest {

	/** Keeps saved intervals in a list, as a database would. */
	private static class MemoryAggregationMgr extends AbstractAggregationMgr {
		final List<Interval> saved = new ArrayList<>();

		MemoryAggregationMgr() {
			// start(null) builds the interval chain at once, so getRoot in the test already has a
			// successor.
			start(null);
		}

		@Override
		protected List<Interval> getExpiredIntervals(int depth, long currentTimeSec) {
			return new ArrayList<>();
		}

		@Override
		protected List<Interval> getHistory(String nodeId) {
			List<Interval> history = new ArrayList<>();
			for (Interval i : saved) {
				if (i.getNode().getId().equals(nodeId)) {
					history.add(i);
				}
			}
			return history;
		}

		@Override
		public IntervalType[] getIntervalTypes() {
			return new IntervalType[] { new IntervalType(60, 3600), new IntervalType(3600, 86400) };
		}

		@Override
		protected void removeHistory(String sensorId) {
			saved.removeAll(getHistory(sensorId));
		}

		@Override
		protected void removeInterval(String nodeId, long expiresSec) {
		}

		@Override
		protected void save(Interval interval) {
			saved.add(interval);
		}
	}

	private static DataEntry reading(long timestampMs, double value) {
		return new DataEntry(Collections.singletonList(new Measurement(value, UnitOfMeasurement.TEMPERATURE_CELCIUS)),
				timestampMs, new Node("1001", "Weather", NodeType.WEATHER));
	}

	@Test
	public void readingsCloserThanOnePeriodAreDroppedAndHistoryComesFirst() {
		MemoryAggregationMgr mgr = new MemoryAggregationMgr();
		// The root's first successor is at depth 1.
		assertEquals(1, mgr.getRoot().getSuccessor().getDepth());

		// Readings 30 s apart in a 60 s period: 1000000 and 1060000 ms are accepted, while 1030000
		// and 1090000 ms fall in the same period as the reading before them and are refused.
		assertTrue(mgr.addData(reading(1000000, 20), 1000));
		assertFalse(mgr.addData(reading(1030000, 21), 1000));
		assertTrue(mgr.addData(reading(1060000, 22), 1000));
		assertFalse(mgr.addData(reading(1090000, 23), 1000));
		// Only the two accepted readings are returned.
		assertEquals(2, mgr.getData("1001", 1100000).size());

		mgr.saveActive();
		assertEquals(1, mgr.saved.size());
		// With the active interval saved, the reading at 1090000 ms that was refused before is now
		// accepted when the second argument is 1100 instead of 1000.
		assertTrue(mgr.addData(reading(1090000, 23), 1100));
		List<DataEntry> data = mgr.getData("1001", 1100000);
		// The two entries from the saved history come first, then the new reading as the third.
		assertEquals(3, data.size());
		assertEquals(1090000, data.get(2).getTimestamp());
		assertEquals(23.0, data.get(2).getData().get(0).getValue(), 0.0);

		mgr.removeAllData("1001");
		// removeAllData clears the saved history as well as the active data.
		assertTrue(mgr.getData("1001", 1100000).isEmpty());
		mgr.dispose();
	}

}
