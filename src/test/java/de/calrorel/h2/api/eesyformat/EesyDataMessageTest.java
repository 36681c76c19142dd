/*
 * Checks the Eesy message format both ways with plain Gson. Entries are written with numeric node
 * ids, whole-second timestamps and short t and v sensor fields. When read back, nodes without
 * sensors are left out and unknown sensor codes become UNKNOWN.
 */
package de.calrorel.h2.api.eesyformat;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import de.calrorel.h2.api.bos.DataEntry;
import de.calrorel.h2.api.bos.Measurement;
import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.UnitOfMeasurement;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EesyDataMessageTest {

	@Test
	public void entriesGoToEesyAndBackInWholeSeconds() {
		// 1500000000999 ms carries a fraction of a second that the format cannot hold.
		DataEntry entry = new DataEntry(Arrays.asList(new Measurement(101325.0, UnitOfMeasurement.PRESSURE_HECTOPASCAL),
				new Measurement(1.0, UnitOfMeasurement.BOOLEAN)), 1500000000999L, new Node("1001", "Weather", null));

		String json = new Gson().toJson(new EesyDataMessage(entry));
		// Milliseconds are cut off, not rounded: 1500000000999 / 1000 gives 1500000000. The node's
		// name and type are not written.
		assertEquals("{\"nodes\":[{\"id\":1001,\"timestamp\":1500000000,\"sensors\":[{\"t\":142,\"v\":101325.0},{\"t\":144,\"v\":1.0}]}]}", json);

		List<DataEntry> back = new Gson().fromJson(json, EesyDataMessage.class).getDataEntries();
		assertEquals(1, back.size());
		// The node read back equals one with the same id and no name or type.
		assertEquals(new Node("1001", null, null), back.get(0).getNode());
		// The dropped 999 ms do not come back: 1500000000 s times 1000 gives 1500000000000.
		assertEquals(1500000000000L, back.get(0).getTimestamp());
		assertEquals(UnitOfMeasurement.PRESSURE_HECTOPASCAL, back.get(0).getData().get(0).getType());
		assertEquals(101325.0, back.get(0).getData().get(0).getValue(), 0.0);
		assertEquals(UnitOfMeasurement.BOOLEAN, back.get(0).getData().get(1).getType());
	}

	@Test
	public void nodesWithoutSensorsGiveNoEntry() {
		String json = "{\"nodes\":[{\"id\":7,\"timestamp\":1},{\"id\":8,\"timestamp\":2,\"sensors\":[{\"t\":99,\"v\":3}]}]}";

		List<DataEntry> entries = new Gson().fromJson(json, EesyDataMessage.class).getDataEntries();

		assertEquals(1, entries.size());
		assertEquals("8", entries.get(0).getNode().getId());
		// Code 99 has no unit, so the reading keeps its value with the type UNKNOWN.
		assertEquals(UnitOfMeasurement.UNKNOWN, entries.get(0).getData().get(0).getType());
		// A null node list gives no entries instead of failing.
		assertEquals(0, new EesyDataMessage((List<EesyNode>) null).getDataEntries().size());
	}

}
