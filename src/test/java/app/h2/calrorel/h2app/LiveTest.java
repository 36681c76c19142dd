package app.h2.calrorel.h2app;

import static app.h2.calrorel.h2app.AppDriver.account;
import static app.h2.calrorel.h2app.AppDriver.cloud;
import static app.h2.calrorel.h2app.AppDriver.logIn;
import static app.h2.calrorel.h2app.AppDriver.open;
import static app.h2.calrorel.h2app.AppDriver.owns;
import static app.h2.calrorel.h2app.AppDriver.pull;
import static app.h2.calrorel.h2app.AppDriver.subscribed;
import static app.h2.calrorel.h2app.AppDriver.subscriptions;
import static app.h2.calrorel.h2app.AppDriver.tap;
import static app.h2.calrorel.h2app.AppDriver.text;
import static app.h2.calrorel.h2app.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.widget.Button;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.repositories.SensorValueManager;
import app.h2.calrorel.h2app.tasks.GetOpenRuleNotifications;
import app.h2.calrorel.h2app.tasks.ITaskListener;
import app.h2.calrorel.h2app.tasks.LoadGatewayOwnerTask;
import app.h2.calrorel.h2app.tasks.LoadGatewayTask;
import app.h2.calrorel.h2app.tasks.LoadIntervalTypesTask;
import app.h2.calrorel.h2app.tasks.LoadRuleTask;
import app.h2.calrorel.h2app.tasks.UpdateTokenTask;
import de.calrorel.h2.api.bos.DataEntry;
import de.calrorel.h2.api.bos.IntervalType;
import de.calrorel.h2.api.bos.Measurement;
import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.NodeType;
import de.calrorel.h2.api.bos.Rule;
import de.calrorel.h2.api.bos.UnitOfMeasurement;
import de.calrorel.h2.api.bos.User;
import de.calrorel.h2.commons.serialize.AppSerializationHelper;
import standin.Broker;
import standin.H2Cloud;

/**
 * Jobs 43, 44, 47 and 49: readings reach the open screens live over MQTT, history asked for after
 * the login fills the charts, the latest readings outlast a restart, and the tasks that nothing
 * calls yet give their results; with the rules of the values MQTT brings.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	private static final Gson GSON = AppSerializationHelper.createGson();

	@Test
	public void aReadingTheGatewayReportsReachesTheOpenSensorDetail() throws Exception {
		owner("walter", 4);
		SensorDetail detail = weather(4);
		until(() -> subscribed(gw(4) + "_sensors"));
		H2Cloud.get().report(gw(4), reading(4, now(), 2150));
		until(() -> text(detail, R.id.fragment_weather_current).equals("21.5°C"));
	}

	@Test
	public void historyAskedForAfterTheLoginFillsTheChart() throws Exception {
		account("wendelin");
		owns("wendelin", gw(5), "Home");
		H2Cloud.get().report(gw(5), reading(5, now() - 7200, 1800));
		H2Cloud.get().report(gw(5), reading(5, now() - 3600, 2500));
		H2Cloud.get().report(gw(5), reading(5, now() - 600, 2150));
		logIn("wendelin");
		until(() -> subscribed(gw(5) + "_history"));
		// the overview that the login opens asks for the history of the user's nodes
		open(PlaceOverview.class, new Intent());
		SensorDetail detail = weather(5);
		until(() -> text(detail, R.id.fragment_weather_min).equals("18.0°C") && text(detail, R.id.fragment_weather_max).equals("25.0°C"), 750);
		assertEquals("21.5°C", text(detail, R.id.fragment_weather_current));
		assertEquals(true, detail.findViewById(R.id.fragment_weather_node_detail_chart).isShown());

		// a week's 7 days, then the humidity tab, which starts again on the day's 23 hours
		LineChart chart = (LineChart) detail.findViewById(R.id.fragment_weather_node_detail_chart);
		tap(detail, R.id.weekly_btn);
		assertEquals(7, chart.getLineData().getXValCount());
		((TabLayout) detail.findViewById(R.id.fragment_weather_tabs)).getTabAt(1).select();
		assertEquals(23, chart.getLineData().getXValCount());
		assertEquals(detail.getColor(R.color.color_text), ((Button) detail.findViewById(R.id.dayly_btn)).getCurrentTextColor());
	}

	@Test
	public void theLatestReadingsAreKeptAcrossARestart() throws Exception {
		restart();
		owner("wido", 6);
		until(() -> subscribed(gw(6) + "_sensors"));
		H2Cloud.get().report(gw(6), reading(6, now(), 2150));
		until(() -> latest(node(6, 1)) != null);
		File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "latestValues.set");
		until(saved::exists, 750);

		restart();
		open(LoginActivity.class, new Intent());
		assertEquals(21.5, latest(node(6, 1)), 0);
	}

	@Test
	public void theTasksNothingCallsYetGiveTheirResults() throws Exception {
		CloudConnection connection = owner("wotan", 7).getCloudConnection();
		String node = node(7, 1);
		cloud("wotan", "IRuleManagement/setRule", "{\"arg0\":\"" + node + "\",\"arg1\":\"TEMPERATURE_CELCIUS\",\"arg2\":5,\"arg3\":25,\"arg4\":true}");
		H2Cloud.get().report(gw(7), reading(7, now(), 3000));
		final Map<String, String> results = new TreeMap<>();

		new LoadIntervalTypesTask(connection, done(results, "intervals", (List<IntervalType> r) -> r.size())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		new LoadGatewayOwnerTask(connection, gw(7), done(results, "owner", User::getUserId)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		ITaskListener<Integer> gateway = done(results, "gateway", (Integer r) -> r);
		new LoadGatewayTask(connection, gw(7), (success, message, g) -> gateway.notifyDone(success, message, g.getNodes().size())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		new LoadRuleTask(connection, node, UnitOfMeasurement.TEMPERATURE_CELCIUS, done(results, "rule", (Rule r) -> r.getNode().getId() + " " + r.getUpperLimit()))
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		new GetOpenRuleNotifications(connection, done(results, "open", (Rule[] r) -> r.length + " " + r[0].getNode().getId())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		assertTrue(new UpdateTokenTask(connection, "wotan", "token-wotan").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get());

		until(() -> results.size() == 5);
		assertEquals("{gateway=5, intervals=2, open=1 " + node + ", owner=wotan, rule=" + node + " 25.0}", results.toString());
	}

	@Test
	public void mqttCorrectsTheRawValuesAndFallsBackToTheEesyFormat() throws Exception {
		owner("wiebke", 8);
		until(() -> subscribed(gw(8) + "_sensors"));
		long t = now();
		// 16-bit two's complement temperatures, also with more bits than 16; humidity and pressure in hundredths
		H2Cloud.get().report(gw(8), "{\"gw_id\":" + gw(8) + ",\"nodes\":[{\"node_id\":" + node(8, 1) + ",\"timestamp\":" + (t - 30)
				+ ",\"sensors\":[{\"sensor_type\":137,\"value\":65336},{\"sensor_type\":133,\"value\":4550},{\"sensor_type\":142,\"value\":101325}]}]}");
		H2Cloud.get().report(gw(8), reading(8, t - 20, 130872));
		H2Cloud.get().report(gw(8), reading(8, t - 10, 2150));
		Broker.publish(gw(8) + "_sensors", ("{\"nodes\":[{\"id\":" + node(8, 1) + ",\"timestamp\":" + t + ",\"sensors\":[{\"t\":137,\"v\":-250}]}]}").getBytes());

		until(() -> values(node(8, 1)).size() == 4, 750);
		assertEquals("[[-2.0, 45.5, 1013.25], [-2.0], [21.5], [-2.5]]", values(node(8, 1)).toString());
	}

	@Test
	public void liveAndHistoricalReadingsAreKeptInTheirTimeOrder() throws Exception {
		owner("wilfried", 9);
		until(() -> subscribed(gw(9) + "_sensors"));
		long t = now();
		H2Cloud.get().report(gw(9), reading(9, t - 20, 2000));
		until(() -> latest(node(9, 1)) != null);
		H2Cloud.get().report(gw(9), reading(9, t, 2200));
		until(() -> Double.valueOf(22.0).equals(latest(node(9, 1))));
		// an older reading, and one at a time already known, leave the latest reading as it is
		H2Cloud.get().report(gw(9), reading(9, t - 10, 2100));
		H2Cloud.get().report(gw(9), reading(9, t, 2300));
		until(() -> values(node(9, 1)).size() == 3);
		Thread.sleep(200);

		assertEquals("[[20.0], [21.0], [22.0]]", values(node(9, 1)).toString());
		assertEquals(22.0, latest(node(9, 1)), 0);
	}

	/** Gateway k of this class's block. */
	private static String gw(int k) {
		return String.format("1000000000500%02d", k);
	}

	/** Node d (1 weather .. 5 smoke) of gateway k. */
	private static String node(int k, int d) {
		return "3" + gw(k).substring(2) + d;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** A user who owns gateway k and has logged in. */
	private static LoginActivity owner(String user, int k) {
		account(user);
		owns(user, gw(k), "Home");
		return logIn(user);
	}

	/** The gateway's report of its weather node's raw temperature at the time (seconds). */
	private static String reading(int k, long time, int temperature) {
		return "{\"gw_id\":" + gw(k) + ",\"nodes\":[{\"node_id\":" + node(k, 1) + ",\"timestamp\":" + time + ",\"sensors\":[{\"sensor_type\":137,\"value\":" + temperature + "}]}]}";
	}

	/** The sensor detail of gateway k's weather node. */
	private static SensorDetail weather(int k) {
		return open(SensorDetail.class, new Intent().putExtra(SensorDetail.PARAMETER_GATEWAY_ID, gw(k))
				.putExtra(SensorDetail.PARAMETER_NODE, GSON.toJson(new Node(node(k, 1), null, NodeType.WEATHER))).putExtra(SensorDetail.PARAMETER_PLACE, "null"));
	}

	/** The node's latest temperature as the app keeps it, or null. */
	private static Double latest(String node) {
		DataEntry e = SensorValueManager.getInstance().getLatestEntry(node);
		return e == null ? null : e.getData().get(0).getValue();
	}

	/** The values of each of the node's readings, oldest first. */
	private static List<List<Double>> values(String node) {
		List<List<Double>> all = new ArrayList<>();
		for (DataEntry e : SensorValueManager.getInstance().getEntries(node)) {
			List<Double> values = new ArrayList<>();
			for (Measurement m : e.getData()) {
				values.add(m.getValue());
			}
			all.add(values);
		}
		return all;
	}

	/** A listener that notes what the result shows under the name. */
	private static <T> ITaskListener<T> done(Map<String, String> results, String name, java.util.function.Function<T, Object> shown) {
		return (success, message, result) -> {
			synchronized (results) {
				results.put(name, success ? String.valueOf(shown.apply(result)) : "failed: " + message);
			}
		};
	}

	/** The app's process ends: the next login screen starts the store of the latest readings anew. */
	private static void restart() throws ReflectiveOperationException {
		Field instance = SensorValueManager.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void theUsersOwnTopicIsSubscribedOnceHoweverOftenTheTaskRuns() throws Exception {
		owner("wilma", 10);
		until(() -> subscribed(gw(10) + "_sensors"));
		int once = subscriptions("idmtest");
		// a gateway gained later, which a later run of the live-readings task subscribes to
		owns("wilma", gw(11), "Cabin");
		pull(open(PlaceOverview.class, new Intent()), R.id.refresh_container);
		until(() -> subscribed(gw(11) + "_sensors"));
		assertEquals(once, subscriptions("idmtest"));
	}
}
