/*
 * Checks that a gateway report parsed with the command Gson becomes one DataEntry per node that
 * has a sensors array. The timestamp goes from seconds to milliseconds and the sensor type codes
 * become units.
 */
package de.calrorel.h2.api.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.calrorel.h2.api.bos.DataEntry;
import de.calrorel.h2.api.bos.Measurement;
import de.calrorel.h2.api.bos.UnitOfMeasurement;
import de.calrorel.h2.commons.serialize.CommandSerializationHelper;

import java.util.List;

import org.junit.Test;

public class NodeResponseTest {

	@Test
	public void gatewayJsonBecomesOneEntryPerNodeInMilliseconds() {
		String json = "{\"gw_id\":4711,\"security_token\":\"s\",\"nodes\":["
				+ "{\"node_id\":1001,\"node_type\":1,\"timestamp\":1500000000,\"sensors\":["
				+ "{\"sensor_type\":137,\"value\":2150},{\"sensor_type\":133,\"value\":4520}]},"
				+ "{\"node_id\":1002,\"node_type\":2,\"timestamp\":1500000060,\"sensors\":[]},"
				+ "{\"node_id\":1003,\"node_type\":3,\"timestamp\":1500000120}]}";

		NodeResponse response = CommandSerializationHelper.createGson().fromJson(json, NodeResponse.class);
		// Node 1003 has no sensors key and yields no entry, while node 1002 with an empty array
		// still yields one, so two entries result.
		List<DataEntry> entries = response.toDataEntries();

		assertEquals(2, entries.size());
		DataEntry weather = entries.get(0);
		assertEquals("1001", weather.getNode().getId());
		// 1500000000 s times 1000 gives 1500000000000 ms.
		assertEquals(1500000000000L, weather.getTimestamp());
		Measurement temperature = weather.getData().get(0);
		assertEquals(UnitOfMeasurement.TEMPERATURE_CELCIUS, temperature.getType());
		// The raw value 2150 is kept as it is, not scaled.
		assertEquals(2150.0, temperature.getValue(), 0.0);
		assertEquals(UnitOfMeasurement.HUMIDITY_PERCENT, weather.getData().get(1).getType());
		assertEquals("1002", entries.get(1).getNode().getId());
		assertTrue(!entries.get(1).hasData());

		// A response whose node list is null gives an empty list instead of failing.
		assertTrue(new NodeResponse(4711, null, "s").toDataEntries().isEmpty());
	}

}
