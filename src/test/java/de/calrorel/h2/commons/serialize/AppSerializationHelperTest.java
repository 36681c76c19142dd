/*
 * Round-trips domain objects through the app Gson. A Permission with its gateway, places and nodes
 * must come back equal, with underscores in names formatted as spaces and with each place's
 * preferred node intact. A user's app services are written with a __type__ class name and rebuilt
 * as that subclass.
 */
package de.calrorel.h2.commons.serialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.calrorel.h2.api.bos.AppAndroid;
import de.calrorel.h2.api.bos.AppService;
import de.calrorel.h2.api.bos.Gateway;
import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.NodeType;
import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.PermissionType;
import de.calrorel.h2.api.bos.Place;
import de.calrorel.h2.api.bos.RoomType;
import de.calrorel.h2.api.bos.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class AppSerializationHelperTest {

	private final Gson gson = AppSerializationHelper.createGson();

	@Test
	public void permissionWithPlacesAndNodesSurvivesTheRoundTrip() {
		Node weather = new Node("1001", "Weather_Station", NodeType.WEATHER);
		// The door has no node type, so a null enum value is part of the round trip.
		Node door = new Node("1002", "Front_Door", null);
		Place kitchen = new Place("p1", weather, "Kitchen_Window", RoomType.LIVING_ROOM);
		kitchen.getNodes().add(weather);
		List<Node> nodes = new ArrayList<>();
		nodes.add(weather);
		nodes.add(door);
		Gateway gateway = new Gateway("4711", nodes, new ArrayList<>(Collections.singletonList(kitchen)));
		Permission permission = new Permission(PermissionType.OWNS, new User("alice", null, "en", "DE"), gateway, "My_Home");

		Permission back = gson.fromJson(gson.toJson(permission), Permission.class);

		assertEquals(PermissionType.OWNS, back.getPermissionType());
		// The stored name My_Home is formatted with the underscore turned into a space.
		assertEquals("My Home", back.getGatewayNameFormatted());
		assertEquals(permission, back);
		assertEquals(nodes, back.getTarget().getNodes());
		Place place = back.getTarget().getPlaces().get(0);
		assertEquals("Kitchen Window", place.getNameFormatted());
		assertEquals(RoomType.LIVING_ROOM, place.getRoomType());
		// The preferred node comes back equal to the weather node.
		assertEquals(weather, place.getPreferredNode());
		assertEquals("Weather Station", place.getNodes().get(0).getFormattedName());
		assertEquals(NodeType.WEATHER, place.getNodes().get(0).getNodeType());
		// contains finds a node given only the id 1002, so node equality here needs neither name
		// nor type.
		assertTrue(back.getTarget().getNodes().contains(new Node("1002", null, null)));
	}

	@Test
	public void userAppsAreWrittenWithTheirTypeAndRebuilt() {
		List<AppService> apps = new ArrayList<>();
		apps.add(new AppAndroid("firebase-token"));
		User user = new User("bob", apps, "de", "DE");

		JsonObject json = gson.toJsonTree(user).getAsJsonObject();
		JsonObject app = json.getAsJsonArray("userApps").get(0).getAsJsonObject();
		// Each app is tagged with its full class name under __type__ so the list can be rebuilt as
		// the right subclass.
		assertEquals(AppAndroid.class.getName(), app.get("__type__").getAsString());

		User back = gson.fromJson(json, User.class);
		assertEquals("firebase-token", ((AppAndroid) back.getUserApps().get(0)).getClientId());
		// A __type__ that names no known app class gives null instead of an exception.
		assertNull(gson.fromJson("{\"__type__\":\"other.App\"}", AppService.class));
	}

}
