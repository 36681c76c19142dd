package app.h2.calrorel.h2app;

import static app.h2.calrorel.h2app.AppDriver.PASSWORD;
import static app.h2.calrorel.h2app.AppDriver.account;
import static app.h2.calrorel.h2app.AppDriver.clearStarted;
import static app.h2.calrorel.h2app.AppDriver.logIn;
import static app.h2.calrorel.h2app.AppDriver.open;
import static app.h2.calrorel.h2app.AppDriver.owns;
import static app.h2.calrorel.h2app.AppDriver.started;
import static app.h2.calrorel.h2app.AppDriver.submitLogIn;
import static app.h2.calrorel.h2app.AppDriver.tap;
import static app.h2.calrorel.h2app.AppDriver.text;
import static app.h2.calrorel.h2app.AppDriver.type;
import static app.h2.calrorel.h2app.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.h2.calrorel.h2app.cloud.integration.LocalConnection;
import app.h2.calrorel.h2app.cloud.integration.data.GatewayInfo;
import app.h2.calrorel.h2app.cloud.integration.data.GatewayInfoStore;
import app.h2.calrorel.h2app.cloud.integration.data.PermissionsCache;
import app.h2.calrorel.h2app.utility.Preferences;
import standin.LanGateway;

/**
 * Jobs 7, 45 and 48: after a failed login the app finds a gateway it knows on the local network and
 * shows its nodes and readings, which polling keeps fresh until the gateway stops answering.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalGatewayTest {

	private LanGateway gateway;
	private LoginActivity login;

	@After
	public void leaveLocalMode() {
		LocalConnection.getInstance().stopPolling();
		LocalConnection.getInstance().setIp(null);
		LocalConnection.getInstance().setGatewayInfo(null);
		if (login != null) {
			login.getCloudConnection().setLocal(false);
		}
		if (gateway != null) {
			gateway.stop();
		}
	}

	@Test
	public void afterAFailedLoginAKnownGatewayOnTheLocalNetworkShowsItsNodesAndReadings() throws Exception {
		startGateway("wanda", 1, "t599", 2150);
		chooseAfterFailedLogin("wanda", 1, "127.0.0.1:" + gateway.port());
		tap(login, R.id.login_local);
		until(() -> login.findViewById(R.id.connect_local_ip_container).isShown());
		assertFalse(login.isFinishing());
		assertEquals(login.getString(R.string.login_failed), text(login, R.id.login_status));

		write(1, "t501", 2150);
		clearStarted();
		tap(login, R.id.login_local);
		PlaceOverview overview = open(PlaceOverview.class, started(PlaceOverview.class));
		assertEquals(overview.getString(R.string.local_gateway) + " 21.5°C", card(overview));
	}

	@Test
	public void pollingKeepsTheReadingsFreshUntilTheGatewayStopsAnswering() throws Exception {
		startGateway("walburga", 2, "t502", 2150);
		chooseAfterFailedLogin("walburga", 2, "127.0.0.1:" + gateway.port());
		clearStarted();
		tap(login, R.id.login_local);
		PlaceOverview overview = open(PlaceOverview.class, started(PlaceOverview.class));

		write(2, "t502", 2375);
		until(() -> card(overview).endsWith(" 23.8°C"));
		gateway.stop();
		started(ConnectionLost.class);
	}

	@Test
	public void discoveryFindsTheAddressOfAKnownGateway() throws Exception {
		startGateway("wieland", 3, "t503", 2150);
		Preferences.getInstance().set(Preferences.DISCOVERY_ADDRESS, "127.0.0.1", RuntimeEnvironment.getApplication());
		// A process discovers once; here each test is a new process.
		Field discovering = GatewayInfoStore.class.getDeclaredField("discovering");
		discovering.setAccessible(true);
		discovering.set(GatewayInfoStore.getInstance(), false);
		chooseAfterFailedLogin("wieland", 3, null);
		assertEquals("127.0.0.1", text(login, R.id.connect_local_ip_txt));
	}

	/** Gateway k of this class's block. */
	private static String gw(int k) {
		return String.format("1000000000500%02d", k);
	}

	/** The user owns gateway k, which answers on the local network with its weather node's temperature. */
	private void startGateway(String user, int k, String token, int temperature) throws Exception {
		account(user);
		owns(user, gw(k), "Home");
		write(k, token, temperature);
		gateway = new LanGateway(file(k).getPath(), 0);
	}

	/** The LAN gateway's file: its weather node's temperature and the other nodes without readings. */
	private static void write(int k, String token, int temperature) throws IOException {
		String node = "3" + gw(k).substring(2);
		String json = "{\"gw_id\":" + gw(k) + ",\"security_token\":\"" + token + "\",\"nodes\":[{\"node_id\":" + node + "1,\"node_type\":1,\"sensors\":[{\"sensor_type\":137,\"value\":" + temperature
				+ "}]},{\"node_id\":" + node + "2,\"node_type\":2},{\"node_id\":" + node + "3,\"node_type\":3},{\"node_id\":" + node + "4,\"node_type\":4},{\"node_id\":" + node + "5,\"node_type\":5}]}";
		Files.write(file(k).toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	private static File file(int k) {
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), "lan-gateway-" + k + ".json");
	}

	/**
	 * The user, who logged in to the cloud before, fails a login and chooses the gateway on the
	 * local network; a non-null address is typed in.
	 */
	private void chooseAfterFailedLogin(String user, int k, String address) throws Exception {
		logIn(user);
		// the live-readings task loads the permissions first, and the overview takes them from the cache
		until(() -> PermissionsCache.getInstance().getPermissions() != null);
		card(open(PlaceOverview.class, new Intent()));
		submitLogIn(user, PASSWORD + "x", false);
		login = open(LoginActivity.class, started(LoginActivity.class));
		assertTrue(login.findViewById(R.id.connect_local).isShown());
		tap(login, R.id.connect_local);
		ListView gateways = (ListView) login.findViewById(R.id.local_gateway_list);
		int row = gateways.getAdapter().getCount() - 1;
		while (!gw(k).equals(((GatewayInfo) gateways.getAdapter().getItem(row)).getGatewayId())) {
			row--;
		}
		if (address == null) {
			final int r = row;
			until(() -> ((TextView) gateways.getAdapter().getView(r, null, gateways).findViewById(R.id.ip)).getText().toString().equals("127.0.0.1"));
		}
		gateways.performItemClick(null, row, row);
		if (address != null) {
			type(login, R.id.connect_local_ip_txt, address);
		}
	}

	/** The first place card of the overview as drawn now: name and featured reading. */
	private static String card(PlaceOverview overview) throws Exception {
		final ListView[] cards = new ListView[1];
		until(() -> (cards[0] = (ListView) overview.findViewById(R.id.place_overview_places_list)) != null && cards[0].getAdapter() != null && cards[0].getAdapter().getCount() > 0);
		View card = cards[0].getAdapter().getView(0, null, cards[0]);
		return ((TextView) card.findViewById(R.id.item_place_overview_name_txt)).getText() + " " + ((TextView) card.findViewById(R.id.fs_sensor_value)).getText();
	}
}
