package app.h2.calrorel.h2app;

import static app.h2.calrorel.h2app.AppDriver.account;
import static app.h2.calrorel.h2app.AppDriver.ask;
import static app.h2.calrorel.h2app.AppDriver.cell;
import static app.h2.calrorel.h2app.AppDriver.clearStarted;
import static app.h2.calrorel.h2app.AppDriver.cloud;
import static app.h2.calrorel.h2app.AppDriver.logIn;
import static app.h2.calrorel.h2app.AppDriver.newPlace;
import static app.h2.calrorel.h2app.AppDriver.owns;
import static app.h2.calrorel.h2app.AppDriver.row;
import static app.h2.calrorel.h2app.AppDriver.rows;
import static app.h2.calrorel.h2app.AppDriver.settle;
import static app.h2.calrorel.h2app.AppDriver.started;
import static app.h2.calrorel.h2app.AppDriver.tap;
import static app.h2.calrorel.h2app.AppDriver.text;
import static app.h2.calrorel.h2app.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.service.handler.NotificationMessageHandler;
import app.h2.calrorel.h2app.service.handler.TokenIdServiceHandler;
import de.calrorel.h2.api.bos.AppAndroid;
import de.calrorel.h2.api.bos.AppService;
import de.calrorel.h2.api.bos.Rule;
import de.calrorel.h2.api.bos.User;
import standin.H2Cloud;

/**
 * Jobs 12, 38 to 41 and 46: the notification overview with invitations and alarms, acknowledging
 * an alarm and opening its sensor, the bell and the card of a push, the app's token, and the alarm
 * rules behind the ok and alert icons; the alarms come from readings that gateways report.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	/** The screens the test opened. */
	private static final List<ActivityController<?>> screens = new ArrayList<>();

	/** The second of the latest reading. */
	private static long reported;

	/** The user leaves the test's screens, which would go on loading for the users of the later tests. */
	@After
	public void leaveTheScreens() {
		for (ActivityController<?> screen : screens) {
			screen.pause();
		}
		screens.clear();
	}

	@Test
	public void theOverviewListsInvitationsWithTheOwnersNameAndAlarmsWithTheNodesName() throws Exception {
		alarmOwner("berta", "100000000040002", "300000000400021", "Porch");
		cloud("berta", "IRuleManagement/setRule", "{\"arg0\":\"300000000400021\",\"arg1\":\"HUMIDITY_PERCENT\",\"arg2\":20.0,\"arg3\":60.0,\"arg4\":true}");
		invitedBy("bernd", "100000000040001", "berta");
		// 35 °C and 80 %: both of the node's rules are exceeded, the node has one alarm
		report("100000000040002", "300000000400021", "{\"sensor_type\":137,\"value\":3500},{\"sensor_type\":133,\"value\":8000}");

		logIn("berta");
		ListView list = rows(open(NotificationOverview.class, new Intent()), R.id.notification_overview_list, 2);
		View invitation = row(list, 0);
		assertEquals("New invitation", cell(invitation, R.id.li_notification_title));
		until(() -> cell(invitation, R.id.li_notification_text).equals("bernd has invited you"));
		assertEquals("Sensor alarm", cell(list, 1, R.id.li_notification_title));
		assertEquals("Porch is out of range", cell(list, 1, R.id.li_notification_text));

		// the alarm's row scrolled on to the invitation drops the alarm's text, and back again keeps it when the name comes
		View recycled = row(list, 1);
		list.getAdapter().getView(0, recycled, list);
		assertEquals("", ((TextView) recycled.findViewById(R.id.li_notification_text)).getText().toString());
		list.getAdapter().getView(1, recycled, list);
		settle();
		assertEquals("Porch is out of range", cell(recycled, R.id.li_notification_text));
	}

	@Test
	public void anAcknowledgedAlarmLeavesTheListForTheEmptyState() throws Exception {
		loggedInWithAlarm("birte", "100000000040003", "300000000400031");
		NotificationOverview screen = open(NotificationOverview.class, new Intent());
		row(rows(screen, R.id.notification_overview_list, 1), 0).findViewById(R.id.li_notification_dismiss_btn).performClick();
		rows(screen, R.id.notification_overview_list, 0);
		assertTrue(screen.findViewById(R.id.notification_overview_no_notifications_container).isShown());
		assertEquals(0, ask("birte", "IRuleManagement/getAllNonAcknowledgeRules", "{}", Rule[].class).length);
	}

	@Test
	public void tappingAnAlarmOpensTheSensorDetailOfItsNodeInItsPlaceOrUnassigned() throws Exception {
		String gw = "100000000040004";
		alarmOwner("bjarne", gw, "300000000400041", "Thermometer");
		newPlace("bjarne", gw, "Garden", "k", "300000000400041");
		cloud("bjarne", "IRuleManagement/setRule", "{\"arg0\":\"300000000400044\",\"arg1\":\"PARTS_PER_MILLION\",\"arg2\":0.0,\"arg3\":1000.0,\"arg4\":true}");
		exceeds(gw, "300000000400041");
		report(gw, "300000000400044", "{\"sensor_type\":5,\"value\":1500}");

		logIn("bjarne");
		ListView list = rows(open(NotificationOverview.class, new Intent()), R.id.notification_overview_list, 2);
		SensorDetail first = tapRow(list, 0);
		assertEquals("Thermometer", text(first, R.id.sensor_detail_title_txt));
		assertEquals("Garden", text(first, R.id.sensor_detail_place_txt));
		assertEquals("Unassigned", text(tapRow(list, 1), R.id.sensor_detail_place_txt));
	}

	@Test
	public void theBellShowsPendingNotificationsAndAPushShowsTheCard() throws Exception {
		loggedInWithAlarm("bianca", "100000000040005", "300000000400051");
		PlaceOverview home = open(PlaceOverview.class, new Intent());
		until(() -> home.findViewById(R.id.notification_icon_container).isShown());
		clearStarted();
		tap(home, R.id.notification_icon_container);
		started(NotificationOverview.class);

		push("type", "1", "node_id", "300000000400051", "unit", "t");
		assertTrue(home.findViewById(R.id.notification_container).isShown());
		assertEquals("Sensor alarm", text(home, R.id.notification_title));
		assertEquals("Value is out of range", text(home, R.id.notification_message));
		tap(home, R.id.notification_item);
		started(NotificationOverview.class);
		tap(home, R.id.notification_dismiss_btn);
		assertFalse(home.findViewById(R.id.notification_container).isShown());
	}

	@Test
	public void aPushedInvitationOpensTheOverviewWhichReloadsOnTheNextPush() throws Exception {
		alarmOwner("boris", "100000000040007", "300000000400071", "Porch");
		logIn("boris");
		PlaceOverview home = open(PlaceOverview.class, new Intent());
		until(() -> home.findViewById(R.id.place_overview_places_list) != null && ((ListView) home.findViewById(R.id.place_overview_places_list)).getCount() > 0);
		// invited after the permissions were loaded
		invitedBy("bodo", "100000000040006", "boris");
		push("type", "0", "gateway_id", "100000000040006");
		assertEquals("New invitation", text(home, R.id.notification_title));
		assertEquals("You have been invited to a gateway.", text(home, R.id.notification_message));
		clearStarted();
		tap(home, R.id.notification_item);
		NotificationOverview overview = open(NotificationOverview.class, started(NotificationOverview.class));
		ListView list = rows(overview, R.id.notification_overview_list, 1);

		exceeds("100000000040007", "300000000400071");
		push("type", "1", "node_id", "300000000400071", "unit", "t");
		rows(overview, R.id.notification_overview_list, 2);
		assertEquals("Porch is out of range", cell(list, 1, R.id.li_notification_text));
	}

	@Test
	public void aPushWithoutItsTypeGatewayNodeOrKnownUnitShowsNothing() throws Exception {
		account("bela");
		logIn("bela");
		PlaceOverview home = open(PlaceOverview.class, new Intent());
		push("gateway_id", "100000000040008");
		push("type", "2", "gateway_id", "100000000040008");
		push("type", "0");
		push("type", "1", "unit", "t");
		push("type", "1", "node_id", "300000000400081", "unit", "celsius");
		ShadowLooper.idleMainLooper();
		assertFalse(home.findViewById(R.id.notification_container).isShown());
	}

	@Test
	public void theLoginRegistersTheAppsTokenAndARefreshRegistersItForTheNextUser() throws Exception {
		String token = FirebaseInstanceId.getInstance().getToken();
		account("ben");
		account("bruno");
		newProcess();
		logIn("ben");
		assertTrue(tokens("ben").contains(token));

		// the app registers its token at the first login of its process only
		logIn("bruno");
		((TokenIdServiceHandler) declared("com.google.firebase.INSTANCE_ID_EVENT")).onTokenRefresh();
		until(() -> tokens("bruno").contains(token));
	}

	@Test
	public void theAlarmRulesGiveTheOkAndAlertIconsOnThePlaceAndSensorScreens() throws Exception {
		String gw = "100000000040009";
		alarmOwner("birgit", gw, "300000000400091", "Porch");
		newPlace("birgit", gw, "Garden", "k", "300000000400091");

		logIn("birgit");
		PlaceOverview home = open(PlaceOverview.class, new Intent());
		ViewPager pager = (ViewPager) home.findViewById(R.id.place_overview_pager);
		until(() -> {
			// the pager makes its pages when it is laid out, in a frame
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			ListView cards = (ListView) home.findViewById(R.id.place_overview_places_list);
			return pager.getAdapter().getCount() == 1 && cards != null && cards.getCount() > 0;
		});
		ImageView card = (ImageView) row((ListView) home.findViewById(R.id.place_overview_places_list), 0).findViewById(R.id.fs_sensor_value_icon);
		shows(gw, "300000000400091", 2150, card, R.drawable.ic_ok);
		shows(gw, "300000000400091", 3500, card, R.drawable.ic_alert);

		SensorDetail detail = open(SensorDetail.class, new Intent().putExtra(SensorDetail.PARAMETER_GATEWAY_ID, gw)
				.putExtra(SensorDetail.PARAMETER_NODE, "{\"id\":\"300000000400091\",\"name\":\"Porch\",\"nodeType\":\"WEATHER\"}"));
		ImageView current = (ImageView) detail.findViewById(R.id.fragment_weather_current_icon);
		until(() -> shows(current, R.drawable.ic_alert));
	}

	/**
	 * A new account that owns the gateway, with the weather node named and a temperature rule of
	 * 10 to 30 °C on it, as editing the node sets it.
	 */
	private static void alarmOwner(String user, String gw, String node, String name) {
		account(user);
		owns(user, gw, "Home");
		cloud(user, "IInfrastructureManagement/renameNode", "{\"arg0\":\"" + node + "\",\"arg1\":\"" + name + "\"}");
		cloud(user, "IRuleManagement/setRule", "{\"arg0\":\"" + node + "\",\"arg1\":\"TEMPERATURE_CELCIUS\",\"arg2\":10.0,\"arg3\":30.0,\"arg4\":true}");
	}

	/** The guest's invitation to the gateway of a new account, as job 34 sends it. */
	private static void invitedBy(String owner, String gw, String guest) {
		account(owner);
		owns(owner, gw, "Cabin");
		cloud(owner, "IInfrastructureManagement/invite", "{\"arg0\":\"" + guest + "\",\"arg1\":\"" + gw + "\"}");
	}

	/** A new account with an alarm of its weather node, as the overview shows it, logged in. */
	private static void loggedInWithAlarm(String user, String gw, String node) throws InterruptedException {
		alarmOwner(user, gw, node, "Porch");
		exceeds(gw, node);
		logIn(user);
	}

	/** The gateway reports 35 °C from the weather node, above its rule. */
	private static void exceeds(String gw, String node) throws InterruptedException {
		report(gw, node, "{\"sensor_type\":137,\"value\":3500}");
	}

	/** A reading of the node; each is of a second of its own, as a gateway reports them. */
	private static void report(String gw, String node, String sensors) throws InterruptedException {
		long now;
		while ((now = System.currentTimeMillis() / 1000) <= reported) {
			Thread.sleep(50);
		}
		reported = now;
		H2Cloud.get().report(gw, "{\"gw_id\":" + gw + ",\"nodes\":[{\"node_id\":" + node + ",\"timestamp\":" + now + ",\"sensors\":[" + sensors + "]}]}");
	}

	/**
	 * The gateway reports the node's temperature (x100) again and again until the icon shows the
	 * drawable: the app subscribes to the gateway's readings and loads the rules a little after the
	 * login, later while the earlier tests' screens load theirs.
	 */
	private static void shows(String gw, String node, int temperature, ImageView icon, int drawable) throws Exception {
		int[] tries = {0};
		until(() -> {
			if (tries[0]++ % 25 == 0) {
				report(gw, node, "{\"sensor_type\":137,\"value\":" + temperature + "}");
			}
			return shows(icon, drawable);
		}, 1000);
	}

	private static boolean shows(ImageView icon, int drawable) {
		return icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == drawable;
	}

	/** A push as Firebase delivers it to the declared service. */
	private static void push(String... data) throws Exception {
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < data.length; i += 2) {
			map.put(data[i], data[i + 1]);
		}
		((NotificationMessageHandler) declared("com.google.firebase.MESSAGING_EVENT")).onMessageReceived(new RemoteMessage(map));
		ShadowLooper.idleMainLooper();
	}

	/** The service that the manifest declares for the Firebase event, created as Android creates it. */
	private static Service declared(String action) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<ResolveInfo> found = app.getPackageManager().queryIntentServices(new Intent(action).setPackage(app.getPackageName()), 0);
		assertEquals(1, found.size());
		return Robolectric.buildService(Class.forName(found.get(0).serviceInfo.name).asSubclass(Service.class)).create().get();
	}

	/** The app tokens the cloud holds for the user. */
	private static List<String> tokens(String user) {
		List<String> tokens = new ArrayList<>();
		for (AppService app : ask(user, "IUserManagement/getMe", "{}", User.class).getUserApps()) {
			tokens.add(((AppAndroid) app).getClientId());
		}
		return tokens;
	}

	/** The app registers its token once per process; the test JVM has run other tests' logins. */
	private static void newProcess() throws ReflectiveOperationException {
		Field token = CloudConnection.class.getDeclaredField("token");
		token.setAccessible(true);
		token.set(null, null);
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> opened = Robolectric.buildActivity(screen, intent).setup();
		screens.add(opened);
		return opened.get();
	}

	/** Taps the alarm and answers the sensor detail it opens. */
	private static SensorDetail tapRow(ListView list, int row) {
		clearStarted();
		list.performItemClick(row(list, row), row, row);
		return open(SensorDetail.class, started(SensorDetail.class));
	}
}
