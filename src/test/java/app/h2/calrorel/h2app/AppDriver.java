package app.h2.calrorel.h2app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.cloud.integration.data.DataCache;
import app.h2.calrorel.h2app.cloud.integration.data.PermissionsCache;
import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.Place;
import de.calrorel.h2.api.services.IInfrastructureManagement;
import de.calrorel.h2.api.services.IRuleManagement;
import de.calrorel.h2.api.services.IUserManagement;
import de.calrorel.h2.commons.serialize.AppSerializationHelper;
import standin.Accounts;
import standin.Broker;
import standin.H2Cloud;

/**
 * Drives the app as a user does: accounts in the sign-in stand-in, typing and tapping on screens,
 * and waiting for the app's background threads.
 */
final class AppDriver {

	static final String PASSWORD = "password1";

	private AppDriver() {
	}

	/** A confirmed account, as after jobs 3 and 4. */
	static void account(String user) {
		Accounts.get().signUp(user, PASSWORD, user + "@example.org");
		Accounts.get().confirm(user, Accounts.get().lastCode(user));
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	static void tap(Activity screen, int view) {
		screen.findViewById(view).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String text(Activity screen, int view) {
		ShadowLooper.idleMainLooper();
		return ((TextView) screen.findViewById(view)).getText().toString();
	}

	/** Fills the login form of a new login screen and taps log in. */
	static LoginActivity submitLogIn(String user, String password, boolean remember) {
		LoginActivity login = open(LoginActivity.class, new Intent());
		forgetWaitingLogin();
		type(login, R.id.login_mail_txt, user);
		type(login, R.id.login_password_txt, password);
		((CheckBox) login.findViewById(R.id.remember_chk)).setChecked(remember);
		tap(login, R.id.login_login_btn);
		return login;
	}

	/** Logs in on the login screen and waits for the place overview. */
	static LoginActivity logIn(String user) {
		LoginActivity login = submitLogIn(user, PASSWORD, false);
		started(PlaceOverview.class);
		freshProxies(login);
		// An earlier test's screen may have loaded with the earlier user's session and cached it
		// after this login screen cleared the caches.
		PermissionsCache.getInstance().clear();
		DataCache.getInstance().clear();
		return login;
	}

	/**
	 * The cloud proxies keep the connection, and so the screen, that made them first in the
	 * process. The test JVM holds the screens of earlier tests, so each test makes them again with
	 * its first login screen, as the first login of a process does. Each is replaced in one step,
	 * so that an earlier test's thread cannot make it in between.
	 */
	static void freshProxies(CloudActivity screen) {
		try {
			Field proxies = CloudConnection.class.getDeclaredField("proxies");
			proxies.setAccessible(true);
			Map<Class<?>, Object> made = (Map<Class<?>, Object>) proxies.get(null);
			for (Class<?> service : new Class<?>[] {IUserManagement.class, IInfrastructureManagement.class, IRuleManagement.class}) {
				made.put(service, Proxy.newProxyInstance(CloudConnection.class.getClassLoader(), new Class<?>[] {service}, screen.getCloudConnection()));
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Pulls the screen's refresh container down, as the container reports it. */
	static void pull(Activity screen, int container) throws Exception {
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(container))).onRefresh();
	}

	/** A call of the user's to the cloud, as an earlier job made it. */
	static void cloud(String user, String method, String arguments) {
		String answer = H2Cloud.get().handle("/" + method, arguments, user);
		assertFalse(answer, answer.contains("exception"));
	}

	/** A gateway the user registered and named, as registering in the app leaves it. */
	static void owns(String user, String gateway, String name) {
		cloud(user, "IInfrastructureManagement/registerGateway", "{\"arg0\":\"" + gateway + "\"}");
		cloud(user, "IInfrastructureManagement/nameGateway", "{\"arg0\":\"" + gateway + "\",\"arg1\":\"" + name + "\"}");
	}

	/** A place of the user's gateway, holding the node if given, as the user adds it; answers the place id. */
	static String newPlace(String user, String gw, String name, String roomType, String node) {
		String answer = H2Cloud.get().handle("/IInfrastructureManagement/addPlace", "{\"arg0\":\"" + gw + "\",\"arg1\":\"" + name + "\",\"arg2\":\"\",\"arg3\":\"" + roomType + "\"}", user);
		String place = answer.replaceAll(".*o\\\\\":\\\\\"([0-9]+).*", "$1");
		if (node != null) {
			cloud(user, "IInfrastructureManagement/addNodeToPlace", "{\"arg0\":\"" + gw + "\",\"arg1\":\"" + place + "\",\"arg2\":\"" + node + "\"}");
		}
		return place;
	}

	/** What the cloud answers the user, read as the app reads it. */
	static <T> T ask(String user, String method, String arguments, Class<T> type) {
		String out = JsonParser.parseString(H2Cloud.get().handle("/" + method, arguments, user)).getAsJsonObject().get("out").getAsString();
		return AppSerializationHelper.createGson().fromJson(JsonParser.parseString(out).getAsJsonObject().get("o"), type);
	}

	/** The user's permissions on the gateway. */
	static List<Permission> permissions(String user, String gateway) {
		List<Permission> found = new ArrayList<>();
		for (Permission p : ask(user, "IInfrastructureManagement/getPermissions", "{}", Permission[].class)) {
			if (p.getTarget().getGatewayId().equals(gateway)) {
				found.add(p);
			}
		}
		return found;
	}

	/** The permission's place, or null. */
	static Place place(Permission permission, String placeId) {
		for (Place p : permission.getTarget().getPlaces()) {
			if (p.getId().equals(placeId)) {
				return p;
			}
		}
		return null;
	}

	/** The ids of the place's nodes, sorted. */
	static List<String> nodeIds(Place place) {
		List<String> ids = new ArrayList<>();
		for (Node n : place.getNodes()) {
			ids.add(n.getId());
		}
		Collections.sort(ids);
		return ids;
	}

	/**
	 * A session check of an earlier test's screen may have left a login flow waiting for the user,
	 * which the next login would resume on that test's screens. A process runs one user's screens
	 * only, so each test's login starts a flow of its own.
	 */
	private static void forgetWaitingLogin() {
		try {
			Field waiting = CloudConnection.class.getDeclaredField("authenticationContinuation");
			waiting.setAccessible(true);
			waiting.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets an hour pass for the sign-in service: every id token it issued has expired. */
	static void tokensExpire() {
		try {
			Field expirations = Accounts.class.getDeclaredField("expirations");
			expirations.setAccessible(true);
			synchronized (Accounts.get()) {
				for (Map.Entry<?, java.util.Date> e : ((Map<?, java.util.Date>) expirations.get(Accounts.get())).entrySet()) {
					e.getValue().setTime(0);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Forgets the screens started so far. */
	static void clearStarted() {
		ShadowLooper.idleMainLooper();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** Waits for the next start of the screen, skipping others, and answers its intent. */
	static Intent started(Class<? extends Activity> screen) {
		for (int i = 0; i < 250; i++) {
			ShadowLooper.idleMainLooper();
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent().getClassName().equals(screen.getName())) {
					return next;
				}
			}
			sleep();
		}
		fail(screen.getSimpleName() + " was not started");
		return null;
	}

	/** Waits until the condition holds. */
	static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		until(condition, 250);
	}

	/** Gives the app's threads time, then answers whether a screen was started. */
	static boolean nothingStarted() {
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper();
			sleep();
		}
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null;
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Whether the app listens on the MQTT topic. */
	static boolean subscribed(String topic) throws ReflectiveOperationException {
		Field subscribers = Broker.class.getDeclaredField("subscribers");
		subscribers.setAccessible(true);
		synchronized (Broker.class) {
			return ((Map<?, ?>) subscribers.get(null)).containsKey(topic);
		}
	}

	/** Waits until the screen's list shows this many rows. */
	static ListView rows(Activity screen, int id, int count) throws Exception {
		ListView list = (ListView) screen.findViewById(id);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** The list's row, as its adapter makes it. */
	static View row(ListView list, int row) {
		return list.getAdapter().getView(row, null, list);
	}

	/** The text that the row's view shows. */
	static String cell(View row, int id) {
		ShadowLooper.idleMainLooper();
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String cell(ListView list, int row, int id) {
		return cell(row(list, row), id);
	}

	/** Waits until the condition holds, asking it at most this many times. */
	static void until(java.util.concurrent.Callable<Boolean> condition, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			sleep();
		}
		fail("timed out");
	}

	/** Node d (1 weather .. 5 smoke) of the gateway. */
	static String gatewayNode(String gw, int d) {
		return "3" + gw.substring(2) + d;
	}

	/** The gateway's report of one sensor's value of its node d at the time (seconds). */
	static String sensorReading(String gw, int d, long time, int sensor, int value) {
		return "{\"gw_id\":" + gw + ",\"nodes\":[{\"node_id\":" + gatewayNode(gw, d) + ",\"timestamp\":" + time + ",\"sensors\":[{\"sensor_type\":" + sensor + ",\"value\":" + value + "}]}]}";
	}

	/** The sensor detail of the gateway's node, in no place, opened as a row of the place detail opens it, and resumed. */
	static ActivityController<SensorDetail> sensorDetail(String gw, Node node) {
		return Robolectric.buildActivity(SensorDetail.class, new Intent().putExtra(SensorDetail.PARAMETER_GATEWAY_ID, gw)
				.putExtra(SensorDetail.PARAMETER_NODE, AppSerializationHelper.createGson().toJson(node))
				.putExtra(SensorDetail.PARAMETER_PLACE, "null")).setup();
	}

	/** How many subscriptions to the MQTT topic the broker holds. */
	static int subscriptions(String topic) throws ReflectiveOperationException {
		Field subscribers = Broker.class.getDeclaredField("subscribers");
		subscribers.setAccessible(true);
		synchronized (Broker.class) {
			List<?> list = ((Map<String, List<?>>) subscribers.get(null)).get(topic);
			return list == null ? 0 : list.size();
		}
	}

	/** The gateway wizard, filled in and past the serial check, on its last page. */
	static RegisterGateway gatewayChecked(String name, String serial) throws Exception {
		RegisterGateway register = open(RegisterGateway.class, new Intent());
		type(register, R.id.register_gateway_name_txt, name);
		type(register, R.id.register_gateway_id_txt, serial);
		tap(register, R.id.register_gateway_next);
		ViewPager pages = (ViewPager) register.findViewById(R.id.register_gateway_viewer_pager);
		until(() -> pages.getCurrentItem() == 1);
		return register;
	}

	/** Taps through the place wizard that the screen started, hands its result back and answers the new place's id. */
	static String placeAdded(Activity screen, Intent placeWizard) throws Exception {
		AddPlace addPlace = open(AddPlace.class, placeWizard);
		ViewPager pages = (ViewPager) addPlace.findViewById(R.id.add_place_viewer_pager);
		while (pages.getCurrentItem() < pages.getAdapter().getCount() - 1) {
			tap(addPlace, R.id.add_place_register_next);
		}
		tap(addPlace, R.id.add_place_register_next);
		until(addPlace::isFinishing);
		shadowOf(screen).receiveResult(placeWizard, Activity.RESULT_OK, shadowOf(addPlace).getResultIntent());
		ShadowLooper.idleMainLooper();
		return shadowOf(addPlace).getResultIntent().getStringExtra(AddPlace.PARAMETER_RESULT_ID);
	}

	/** Gives the app's threads time to answer, as a user waits. */
	static void settle() {
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper();
			sleep();
		}
	}
}
