/*
 * Drives the logged-in app through Robolectric and the AppDriver helpers to check the session and
 * the shell around its screens: signing off, recovering from an expired or refused session, the
 * connection-lost screen, the navigation drawer, pull-to-refresh, the language choice and the
 * image cache. Most tests first create an account and log in, then open a screen and act on it.
 * Before the action under test they call clearStarted, then use started(...) to check the activity
 * that action launched. The chosen language lives in the LanguageManager singleton, so it is reset
 * after every test.
 */
package app.h2.calrorel.h2app;

import static app.h2.calrorel.h2app.AppDriver.PASSWORD;
import static app.h2.calrorel.h2app.AppDriver.account;
import static app.h2.calrorel.h2app.AppDriver.clearStarted;
import static app.h2.calrorel.h2app.AppDriver.cloud;
import static app.h2.calrorel.h2app.AppDriver.logIn;
import static app.h2.calrorel.h2app.AppDriver.open;
import static app.h2.calrorel.h2app.AppDriver.owns;
import static app.h2.calrorel.h2app.AppDriver.pull;
import static app.h2.calrorel.h2app.AppDriver.rows;
import static app.h2.calrorel.h2app.AppDriver.started;
import static app.h2.calrorel.h2app.AppDriver.subscribed;
import static app.h2.calrorel.h2app.AppDriver.tap;
import static app.h2.calrorel.h2app.AppDriver.text;
import static app.h2.calrorel.h2app.AppDriver.tokensExpire;
import static app.h2.calrorel.h2app.AppDriver.type;
import static app.h2.calrorel.h2app.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.amazonaws.mobileconnectors.apigateway.ApiClientException;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.h2.calrorel.h2app.localization.LanguageManager;
import app.h2.calrorel.h2app.messaging.MessagingService;
import app.h2.calrorel.h2app.repositories.SensorValueManager;
import app.h2.calrorel.h2app.tasks.AbstractCloudTask;
import app.h2.calrorel.h2app.utility.BosHelper;
import app.h2.calrorel.h2app.utility.PlaceImage;
import app.h2.calrorel.h2app.utility.PlaceImageAssignment;
import app.h2.calrorel.h2app.utility.Preferences;
import standin.H2Cloud;

/** Jobs 8 to 11, 13, 42 and 50: the session and the shell around the logged-in screens. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	/**
	 * The Robolectric application context, used to read and write Preferences and the place image
	 * assignments.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@After
	public void forgetTheLanguage() {
		// A language set by one test would otherwise stay in the singleton and change the texts
		// the next test sees.
		LanguageManager.getInstance().setCurrentLanguage(null);
	}

	@Test
	public void signingOffGoesBackToTheLoginScreen() {
		account("sina");
		logIn("sina");
		GatewayOverview screen = open(GatewayOverview.class, new Intent());
		// Activities started while logging in and opening the overview must not count as launched
		// by the sign-off below.
		clearStarted();
		choose(screen, R.id.nav_account_sign_off);

		LoginActivity login = open(LoginActivity.class, started(LoginActivity.class));
		// Signing off must drop the stored password but keep the mail address, which the login
		// form shows again.
		assertNull(Preferences.getInstance().get("Password", app));
		assertEquals("sina", text(login, R.id.login_mail_txt));
		assertTrue(login.findViewById(R.id.login_login_form).isShown());
	}

	@Test
	public void anExpiredSessionAsksForTheLoginAndGoesOnAfterIt() throws Exception {
		account("sven");
		logIn("sven");
		clearStarted();
		// From here on the cloud refuses the tokens of the earlier login, so opening any screen
		// must lead to the login screen.
		tokensExpire();
		open(NotificationOverview.class, new Intent());

		LoginActivity login = open(LoginActivity.class, started(LoginActivity.class));
		assertEquals("sven", text(login, R.id.login_mail_txt));
		type(login, R.id.login_password_txt, PASSWORD);
		tap(login, R.id.login_login_btn);
		// After the new login the app goes on to PlaceOverview, and the login screen finishes with
		// result code 666.
		started(PlaceOverview.class);
		// The login finishes asynchronously, so the test waits for it instead of checking at once.
		until(login::isFinishing);
		assertEquals(666, shadowOf(login).getResultCode());

		// a gateway gained after the new login: a pull loads it, and its live readings reach the app
		owns("sven", "100000000040011", "Home");
		pull(open(PlaceOverview.class, new Intent()), R.id.refresh_container);
		// The pull must subscribe to the gateway's sensors topic before a report can reach the
		// app.
		until(() -> subscribed("100000000040011_sensors"));
		H2Cloud.get().report("100000000040011", "{\"gw_id\":100000000040011,\"nodes\":[{\"node_id\":300000000400111,\"sensors\":[{\"sensor_type\":137,\"value\":2150}]}]}");
		// The report arrives asynchronously through that subscription and is stored in
		// SensorValueManager under the node id.
		until(() -> SensorValueManager.getInstance().getLatestEntry("300000000400111") != null);
	}

	@Test
	public void aCallThatTheCloudRefusedRunsAgainAfterTheLogin() throws Exception {
		account("rene");
		LoginActivity first = logIn("rene");
		// Counts the runs of the cloud call: the first run throws Forbidden, every later run
		// succeeds.
		final AtomicInteger runs = new AtomicInteger();
		// A background task that calls the cloud through the connection of the first login.
		new AbstractCloudTask<Void, Void, Void>(first.getCloudConnection()) {
			@Override
			protected Void doInBackground(Void... params) {
				runInCloud(new Runnable() {
					@Override
					public void run() {
						if (runs.incrementAndGet() == 1) {
							throw new ApiClientException("Forbidden");
						}
					}
				});
				return null;
			}
		}.execute();

		// The Forbidden refusal must open the login screen while the call waits.
		LoginActivity login = open(LoginActivity.class, started(LoginActivity.class));
		type(login, R.id.login_password_txt, PASSWORD);
		tap(login, R.id.login_login_btn);
		// After the login the same Runnable runs a second time, so the count reaches 2.
		until(() -> runs.get() == 2);
		until(login::isFinishing);
	}

	@Test
	public void theConnectionLostScreenOpensWhenTheConnectionIsLost() {
		account("lutz");
		logIn("lutz");
		open(GatewayOverview.class, new Intent());
		clearStarted();
		// The message is delivered asynchronously; the shell must react to it by starting
		// ConnectionLost.
		MessagingService.getInstance().sendMessageAsynch("Connection_Lost", null);

		ConnectionLost lost = open(ConnectionLost.class, started(ConnectionLost.class));
		lost.onBackPressed();
		// Back does not close this screen; the user can leave it only through its login button.
		assertFalse(lost.isFinishing());
		tap(lost, R.id.connection_lost_login_btn);
		started(LoginActivity.class);
	}

	@Test
	public void theDrawerOpensEachScreenItNames() {
		account("dora");
		logIn("dora");
		GatewayOverview screen = open(GatewayOverview.class, new Intent());
		tap(screen, R.id.gateway_overview_menu);
		DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
		// Robolectric draws no frames, so the slide is stepped here as drawing would step it.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

		// items and screens are parallel arrays: the drawer item at index i must start the
		// activity at index i, so both must keep the same length and order.
		int[] items = {R.id.nav_home, R.id.nav_notifications, R.id.nav_gateway_manage, R.id.nav_account_manage, R.id.nav_invite, R.id.nav_friends};
		Class<?>[] screens = {PlaceOverview.class, NotificationOverview.class, GatewayOverview.class, ManageAccount.class, Invitations.class, Friends.class};
		for (int i = 0; i < items.length; i++) {
			clearStarted();
			choose(screen, items[i]);
			// getNextStartedActivity gives the intent the drawer item started; its class name must
			// match the paired screen.
			assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void pullingDownReloadsTheScreen() throws Exception {
		account("nora");
		logIn("nora");
		// nora registers gateway 123456789012345 and sets a rule with bounds 10.0 and 30.0 on its
		// node 200000000000001.
		cloud("nora", "IInfrastructureManagement/registerGateway", "{\"arg0\":\"123456789012345\"}");
		cloud("nora", "IRuleManagement/setRule", "{\"arg0\":\"200000000000001\",\"arg1\":\"TEMPERATURE_CELCIUS\",\"arg2\":10.0,\"arg3\":30.0,\"arg4\":true}");
		NotificationOverview screen = open(NotificationOverview.class, new Intent());
		final ListView list = (ListView) screen.findViewById(R.id.notification_overview_list);
		// With no reading reported yet, the list loads with no notifications.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 0);

		// 35.00 °C, above the rule's 30
		H2Cloud.get().report("123456789012345", "{\"gw_id\":123456789012345,\"nodes\":[{\"node_id\":200000000000001,\"node_type\":1,\"sensors\":[{\"sensor_type\":137,\"value\":3500}]}]}");
		// Only the pull reloads the screen; after it the reading above the rule's bound gives
		// exactly one notification.
		pull(screen, R.id.refresh_container);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// With a notification in the list, the empty-state container must be hidden.
		assertFalse(screen.findViewById(R.id.notification_overview_no_notifications_container).isShown());

		// an invitation made after the permissions were loaded
		account("nils");
		cloud("nils", "IInfrastructureManagement/registerGateway", "{\"arg0\":\"100000000040012\"}");
		cloud("nils", "IInfrastructureManagement/invite", "{\"arg0\":\"nora\",\"arg1\":\"100000000040012\"}");
		GatewayOverview gateways = open(GatewayOverview.class, new Intent());
		// Before the pull the permissions list has one row and the invitation is not loaded yet.
		rows(gateways, R.id.gateway_overview_permissions_list, 1);
		pull(gateways, R.id.refresh_container);
		// The pull loads the invitation nils sent for gateway 100000000040012 into its own list.
		rows(gateways, R.id.gateway_overview_invitations_list, 1);
	}

	@Test
	public void theChosenLanguageIsSavedAndApplied() {
		account("lea");
		logIn("lea");
		ManageAccount screen = open(ManageAccount.class, new Intent());
		assertEquals("lea", text(screen, R.id.manage_account_username));
		((Spinner) screen.findViewById(R.id.manage_account_language)).setSelection(1);
		tap(screen, R.id.manage_account_save_btn);

		// Saving goes on to PlaceOverview, stores the language code, and screens opened afterwards
		// show the German texts.
		started(PlaceOverview.class);
		assertEquals("de", Preferences.getInstance().get(Preferences.LANGUAGE, app));
		assertEquals("Bildspeicher leeren", text(open(ManageAccount.class, new Intent()), R.id.manage_account_clear_cache_btn));
	}

	@Test
	public void theSavedLanguageIsAppliedAtTheNextStart() {
		// Only the stored preference is set, so opening the login screen must both apply it to the
		// texts and report it through LanguageManager.
		Preferences.getInstance().set(Preferences.LANGUAGE, "de", app);
		LoginActivity login = open(LoginActivity.class, new Intent());

		assertEquals("Anmelden", text(login, R.id.login_login_btn));
		assertEquals("de", LanguageManager.getInstance().getCurrentLanguage());
	}

	@Test
	public void clearingTheImageCacheForgetsThePlaceImages() {
		account("ines");
		logIn("ines");
		// Stores an image assignment for place 7 of the gateway, which the clear button must
		// remove both from BosHelper and from the raw PlaceImageAssignment preference.
		BosHelper.addPlaceImageAssignment(app, new PlaceImageAssignment("123456789012345", "7", new PlaceImage(null, R.drawable.place_image_kitchen_full, 0)));
		ManageAccount screen = open(ManageAccount.class, new Intent());
		tap(screen, R.id.manage_account_clear_cache_btn);

		assertNull(BosHelper.getAssignmentForGatewayIdAndPlaceId(app, "123456789012345", "7"));
		assertFalse(Preferences.getInstance().get("PlaceImageAssignment", app).contains("123456789012345"));
	}

	@Test
	public void theSeekbarTestScreenOpens() {
		ViewGroup content = (ViewGroup) open(SeekbarTest.class, new Intent()).findViewById(android.R.id.content);
		// The SeekBar must be the first child of the first view inside the content frame.
		assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof SeekBar);
	}

	/** Taps the drawer item. */
	private static void choose(Activity screen, int item) {
		((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
	}
}
