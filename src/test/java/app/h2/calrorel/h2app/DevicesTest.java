/*
 * Robolectric tests that drive the gateway and node screens through AppDriver, then check the
 * outcome by asking the cloud directly instead of trusting what the screen shows. Each test signs
 * up its own accounts and uses gateway numbers that no other test here uses, so tests share no
 * cloud data even though they run in one JVM. Screens that a screen starts for a result never run
 * by themselves in Robolectric, so the tests open them, finish them and hand their result back
 * with receiveResult. The private helpers at the end read list rows, dialogs, pager pages and fake
 * a QR scan.
 */
package app.h2.calrorel.h2app;

import static app.h2.calrorel.h2app.AppDriver.account;
import static app.h2.calrorel.h2app.AppDriver.ask;
import static app.h2.calrorel.h2app.AppDriver.clearStarted;
import static app.h2.calrorel.h2app.AppDriver.cloud;
import static app.h2.calrorel.h2app.AppDriver.gatewayChecked;
import static app.h2.calrorel.h2app.AppDriver.logIn;
import static app.h2.calrorel.h2app.AppDriver.newPlace;
import static app.h2.calrorel.h2app.AppDriver.nothingStarted;
import static app.h2.calrorel.h2app.AppDriver.nodeIds;
import static app.h2.calrorel.h2app.AppDriver.open;
import static app.h2.calrorel.h2app.AppDriver.owns;
import static app.h2.calrorel.h2app.AppDriver.permissions;
import static app.h2.calrorel.h2app.AppDriver.place;
import static app.h2.calrorel.h2app.AppDriver.pull;
import static app.h2.calrorel.h2app.AppDriver.placeAdded;
import static app.h2.calrorel.h2app.AppDriver.started;
import static app.h2.calrorel.h2app.AppDriver.subscribed;
import static app.h2.calrorel.h2app.AppDriver.tap;
import static app.h2.calrorel.h2app.AppDriver.text;
import static app.h2.calrorel.h2app.AppDriver.type;
import static app.h2.calrorel.h2app.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.h2.calrorel.h2app.cloud.integration.LocalConnection;
import app.h2.calrorel.h2app.cloud.integration.data.GatewayInfo;
import app.h2.calrorel.h2app.cloud.integration.data.GatewayInfoStore;
import app.h2.calrorel.h2app.repositories.SensorValueManager;
import app.h2.calrorel.h2app.utility.NodeHelper;
import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.NodeType;
import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.PermissionType;
import de.calrorel.h2.api.bos.Place;
import de.calrorel.h2.api.bos.RoomType;
import de.calrorel.h2.api.bos.Rule;
import de.calrorel.h2.api.bos.UnitOfMeasurement;
import de.calrorel.h2.commons.serialize.AppSerializationHelper;
import standin.H2Cloud;
import standin.LanGateway;

/**
 * Jobs 21 to 28: the gateway overview, registering, renaming, removing and leaving a gateway;
 * adding, editing and removing a node, and switching a smart plug in the cloud and on the local
 * network.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

	/**
	 * Built by the app's own serialization helper, so a place passed as an extra parses in the
	 * screen exactly as one the app produced.
	 */
	private static final Gson GSON = AppSerializationHelper.createGson();

	/**
	 * The logged-in account owns one gateway, is a guest on a second (invitation accepted) and is
	 * only invited to a third, so each role and the invitation list appear at once.
	 */
	@Test
	public void theGatewayOverviewShowsEachRoleAndFollowsRemovingAndLeaving() throws Exception {
		account("gustav");
		account("greta");
		owns("greta", gw(1), "Home");
		own("gustav", gw(2));
		own("gustav", gw(3));
		cloud("gustav", "IInfrastructureManagement/invite", "{\"arg0\":\"greta\",\"arg1\":\"" + gw(2) + "\"}");
		cloud("gustav", "IInfrastructureManagement/invite", "{\"arg0\":\"greta\",\"arg1\":\"" + gw(3) + "\"}");
		cloud("greta", "IInfrastructureManagement/acceptInvitation", "{\"arg0\":\"" + gw(2) + "\"}");
		logIn("greta");
		final GatewayOverview screen = open(GatewayOverview.class, new Intent());
		// The overview loads on a background thread, so the rows are polled rather than read at
		// once.
		until(() -> rows(screen, R.id.gateway_overview_permissions_list).size() == 2);

		// The second row's name part is empty, hence the double space: that gateway was registered
		// by its owner through own(), which gives it no name.
		assertEquals("[" + gw(1) + " Home | " + screen.getString(R.string.you_are_owner) + ", " + gw(2) + "  | " + screen.getString(R.string.you_are_guest) + "]",
				rows(screen, R.id.gateway_overview_permissions_list).toString());
		assertEquals("[" + gw(3) + " " + screen.getString(R.string.invitation) + " | " + screen.getString(R.string.you_are_invited) + "]", rows(screen, R.id.gateway_overview_invitations_list).toString());
		assertFalse(screen.findViewById(R.id.gateway_overview_no_gateways_container).isShown());

		// Row 0 is the owned gateway; after it goes, the guest gateway moves up to row 0, which is
		// why the next removal uses index 0 again.
		remove(screen, 0);
		until(() -> rows(screen, R.id.gateway_overview_permissions_list).toString().equals("[" + gw(2) + "  | " + screen.getString(R.string.you_are_guest) + "]"));
		remove(screen, 0);
		until(() -> rows(screen, R.id.gateway_overview_permissions_list).isEmpty());
		// Both removals reached the cloud, while the invitation on the third gateway is untouched
		// by either.
		assertEquals(0, permissions("greta", gw(1)).size() + permissions("greta", gw(2)).size());
		assertEquals(1, permissions("greta", gw(3)).size());

		// two gateways, the one she is a guest on before her own in the cloud's list: hers comes first
		cloud("greta", "IInfrastructureManagement/acceptInvitation", "{\"arg0\":\"" + gw(3) + "\"}");
		owns("greta", gw(20), "Cabin");
		// Calls the refresh listener directly, which makes the screen reload the cloud's new
		// state.
		pull(screen, R.id.refresh_container);
		until(() -> rows(screen, R.id.gateway_overview_permissions_list).size() == 2);
		assertEquals("[" + gw(20) + " Cabin | " + screen.getString(R.string.you_are_owner) + ", " + gw(3) + "  | " + screen.getString(R.string.you_are_guest) + "]",
				rows(screen, R.id.gateway_overview_permissions_list).toString());
	}

	@Test
	public void registeringAGatewayMakesItMineAndPutsItsNodesInTheNewPlace() throws Exception {
		account("gerda");
		logIn("gerda");
		GatewayOverview overview = open(GatewayOverview.class, new Intent());
		// An account with no gateway gets the empty-state container, from which the register
		// button is reachable.
		until(() -> overview.findViewById(R.id.gateway_overview_no_gateways_container).isShown());
		// Drops the PlaceOverview start left by the login, so started() below finds the wizard the
		// tap launches.
		clearStarted();
		tap(overview, R.id.gateway_overview_register_btn);
		Intent wizard = started(RegisterGateway.class);
		RegisterGateway register = open(RegisterGateway.class, wizard);
		// The typed serial is the gateway's number followed by two node numbers, each part
		// followed by "00000"; the assertions below expect exactly those two nodes in the new
		// place.
		type(register, R.id.register_gateway_id_txt, gw(4) + "00000" + node(4, 1) + "00000" + node(4, 3) + "00000");
		type(register, R.id.register_gateway_name_txt, "Holiday home");
		tap(register, R.id.register_gateway_next);
		// The first next waits for the cloud's serial check before the pager moves to page 1.
		until(() -> page(register, R.id.register_gateway_viewer_pager) == 1);
		tap(register, R.id.register_gateway_next);

		Intent placeWizard = started(AddPlace.class);
		AddPlace addPlace = open(AddPlace.class, placeWizard);
		// Steps through every page but the last; the tap after the loop is the one on the last
		// page that saves the place.
		while (page(addPlace, R.id.add_place_viewer_pager) < ((ViewPager) addPlace.findViewById(R.id.add_place_viewer_pager)).getAdapter().getCount() - 1) {
			tap(addPlace, R.id.add_place_register_next);
		}
		tap(addPlace, R.id.add_place_register_next);
		until(addPlace::isFinishing);
		// Robolectric does not deliver the result of a started activity, so the place wizard's
		// result is handed to the gateway wizard by hand.
		shadowOf(register).receiveResult(placeWizard, Activity.RESULT_OK, shadowOf(addPlace).getResultIntent());
		String placeId = shadowOf(addPlace).getResultIntent().getStringExtra(AddPlace.PARAMETER_RESULT_ID);
		assertEquals(placeId, started(PlaceDetail.class).getStringExtra(PlaceDetail.PARAMETER_PLACE_ID));

		Permission mine = permissions("gerda", gw(4)).get(0);
		assertEquals(PermissionType.OWNS, mine.getPermissionType());
		// The name typed with a space is stored with an underscore in its place.
		assertEquals("Holiday_home", mine.getGatewayName());
		assertEquals("[" + node(4, 1) + ", " + node(4, 3) + "]", nodeIds(place(mine, placeId)).toString());

		// Passing the wizard's own result code and intent on to the overview makes the overview
		// finish.
		shadowOf(overview).receiveResult(wizard, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertTrue(overview.isFinishing());
	}

	@Test
	public void theGatewayWizardChecksNameSerialAndGateway() throws Exception {
		account("gisela");
		own("gisela", gw(5));
		account("gero");
		logIn("gero");
		RegisterGateway register = open(RegisterGateway.class, new Intent());
		type(register, R.id.register_gateway_name_txt, "Shed");
		// The gateway number with four trailing zeros is turned down with a status text, while the
		// same number with five trailing zeros below gets as far as the cloud's check.
		type(register, R.id.register_gateway_id_txt, gw(5) + "0000");
		tap(register, R.id.register_gateway_next);
		assertEquals(register.getString(R.string.serial_incorrect), text(register, R.id.register_gateway_status_txt));

		// A well-formed serial of a gateway the cloud does not know is answered with a dialog, not
		// the status text.
		type(register, R.id.register_gateway_id_txt, "999999999999999" + "00000");
		tap(register, R.id.register_gateway_next);
		assertEquals(register.getString(R.string.gateway_not_found), dialogMessage());
		// The gateway is already owned by the other account, so it is not free to register.
		type(register, R.id.register_gateway_id_txt, gw(5) + "00000");
		tap(register, R.id.register_gateway_next);
		assertEquals(register.getString(R.string.gateway_not_free), dialogMessage());

		type(register, R.id.register_gateway_name_txt, "");
		// A scan runs the same checks as the next button: a valid serial with an empty name still
		// stops at name_required.
		scan(register, R.id.register_gateway_qr_btn, gw(5) + "00000");
		assertEquals(register.getString(R.string.name_required), text(register, R.id.register_gateway_status_txt));
		scan(register, R.id.register_gateway_qr_btn, "");
		assertEquals(register.getString(R.string.serial_missing), text(register, R.id.register_gateway_status_txt));
		// None of the failed attempts moved the wizard past its first page.
		assertEquals(0, page(register, R.id.register_gateway_viewer_pager));
	}

	@Test
	public void aScannedSerialRegistersTheGateway() throws Exception {
		account("gabi");
		logIn("gabi");
		// The name is typed and the serial only scanned, so scanning alone must fill the serial
		// field.
		RegisterGateway register = open(RegisterGateway.class, new Intent());
		type(register, R.id.register_gateway_name_txt, "Garage");
		scan(register, R.id.register_gateway_qr_btn, gw(6) + "00000");
		until(() -> page(register, R.id.register_gateway_viewer_pager) == 1);
		clearStarted();
		tap(register, R.id.register_gateway_next);

		// The key here is "Gateway_Id", not the "GatewayId" that PlaceDetail and AddNode read.
		assertEquals(gw(6), started(PlaceOverview.class).getStringExtra("Gateway_Id"));
		assertEquals("Garage", permissions("gabi", gw(6)).get(0).getGatewayName());
	}

	@Test
	public void renamingAGatewayNeedsANameAndSavesItAndDeletingItFreesIt() throws Exception {
		account("gregor");
		own("gregor", gw(7));
		logIn("gregor");
		EditGateway edit = editGateway(gw(7));
		// The edit screen shows the refresh container but keeps pull-to-refresh switched off.
		assertFalse(edit.findViewById(R.id.refresh_container).isEnabled());
		type(edit, R.id.edit_gateway_name_txt, "");
		tap(edit, R.id.edit_gateway_save_btn);
		assertEquals(edit.getString(R.string.name_required), text(edit, R.id.edit_gateway_status_txt));

		type(edit, R.id.edit_gateway_name_txt, "Cellar");
		tap(edit, R.id.edit_gateway_save_btn);
		until(edit::isFinishing);
		// The result tells the caller whether the gateway was saved or deleted; 0 is the default
		// when the extra is absent.
		assertEquals(EditGateway.GATEWAY_EDIT_SAVE, shadowOf(edit).getResultIntent().getIntExtra(EditGateway.PARAMETER_ACTION, 0));
		assertEquals("Cellar", permissions("gregor", gw(7)).get(0).getGatewayName());

		EditGateway again = editGateway(gw(7));
		tap(again, R.id.edit_gateway_delete_btn);
		// The delete button only asks; yes() confirms in the dialog.
		yes();
		until(again::isFinishing);
		// Deleting as the owner leaves the user no permission at all on that gateway.
		assertTrue(permissions("gregor", gw(7)).isEmpty());
	}

	/** Taps the user's only gateway on the gateway overview and answers the screen it opens, loaded. */
	private static EditGateway editGateway(String gateway) throws Exception {
		GatewayOverview overview = open(GatewayOverview.class, new Intent());
		until(() -> rows(overview, R.id.gateway_overview_permissions_list).size() == 1);
		ListView list = (ListView) overview.findViewById(R.id.gateway_overview_permissions_list);
		clearStarted();
		// Builds row 0 from the adapter and clicks it as the list's item, which opens EditGateway
		// for that permission.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		EditGateway edit = open(EditGateway.class, started(EditGateway.class));
		// Waits until the screen has loaded the gateway and shows its id, so later edits are not
		// overwritten by a late load.
		until(() -> text(edit, R.id.edit_gateway_id_txt).equals(gateway));
		return edit;
	}

	@Test
	public void theNodeWizardPutsAScannedNodeOnTheGatewayInThePlaceWithItsAlarm() throws Exception {
		account("gesa");
		owns("gesa", gw(8), "Allotment");
		// The place is made through the cloud and its id is read back from the permissions below,
		// since addPlace is called here without newPlace's id parsing.
		cloud("gesa", "IInfrastructureManagement/addPlace", "{\"arg0\":\"" + gw(8) + "\",\"arg1\":\"Garden\",\"arg2\":\"\",\"arg3\":\"" + RoomType.LIVING_ROOM + "\"}");
		logIn("gesa");
		String placeId = permissions("gesa", gw(8)).get(0).getTarget().getPlaces().get(0).getId();
		PlaceDetail detail = open(PlaceDetail.class, new Intent().putExtra("GatewayId", gw(8)).putExtra("PlaceId", placeId));
		// The add button only works once the place detail has built its pages.
		until(() -> ((ViewPager) detail.findViewById(R.id.container)).getAdapter() != null && ((ViewPager) detail.findViewById(R.id.container)).getAdapter().getCount() > 0);
		clearStarted();
		tap(detail, R.id.place_detail_add_btn);
		AddNode add = open(AddNode.class, started(AddNode.class));

		// A node number that no gateway lists gets node_not_found_info from the check button.
		type(add, R.id.wizard_step_serial_edit, "399999999999999");
		tap(add, R.id.wizard_step_node_serial_check_btn);
		until(() -> add.getString(R.string.node_not_found_info).equals(dialogMessage()));
		// A QR code holding two ID/TYPE entries, separated by ';', is refused with qr_error_text;
		// the single entry below is accepted.
		scan(add, R.id.wizard_step_node_serial_qr_btn, "ID:" + node(12, 1) + ",TYPE:1;ID:" + node(12, 2) + ",TYPE:2");
		assertEquals(add.getString(R.string.qr_error_text), dialogMessage());
		scan(add, R.id.wizard_step_node_serial_qr_btn, "ID:" + node(12, 1) + ",TYPE:1");
		until(() -> page(add, R.id.wizard_viewer_pager) == 1);
		tap(add, R.id.wizard_next);
		tap(add, R.id.wizard_next);
		type(add, R.id.wizard_step_node_name_edit, "Lawn");
		tap(add, R.id.wizard_next);
		// the first alarm row of a weather node is its temperature
		((CheckBox) add.findViewById(R.id.view_alarm_chk)).setChecked(true);
		((SeekBar) add.findViewById(R.id.view_alarm_seek_min)).setProgress(5 - NodeHelper.getTemperatureMin().intValue());
		((SeekBar) add.findViewById(R.id.view_alarm_seek_max)).setProgress(30 - NodeHelper.getTemperatureMin().intValue());
		// The seek bars count from NodeHelper.getTemperatureMin(), so progress 5 - min stands for
		// 5 degrees and 30 - min for 30; this last next saves node, name and alarm.
		tap(add, R.id.wizard_next);

		until(add::isFinishing);
		Place garden = place(permissions("gesa", gw(8)).get(0), placeId);
		assertEquals("[" + node(12, 1) + "]", nodeIds(garden).toString());
		assertEquals("Lawn", garden.getNodes().get(0).getName());
		// rules() formats each rule as "type lower..upper", so one temperature rule from 5.0 to
		// 30.0 is expected.
		assertEquals("[TEMPERATURE_CELCIUS 5.0..30.0]", rules("gesa", node(12, 1)).toString());
	}

	@Test
	public void editingANodeRenamesItAndChangesItsAlarmAndRemovingItFreesIt() throws Exception {
		account("georg");
		own("georg", gw(9));
		// A rule set beforehand, so the edit screen must load it and show the alarm as checked.
		cloud("georg", "IRuleManagement/setRule", "{\"arg0\":\"" + node(9, 1) + "\",\"arg1\":\"TEMPERATURE_CELCIUS\",\"arg2\":5.0,\"arg3\":30.0,\"arg4\":true}");
		logIn("georg");
		// Opens the sensor detail directly with a node whose name is null, as a row of the place
		// detail would.
		SensorDetail sensor = AppDriver.sensorDetail(gw(9), new Node(node(9, 1), null, NodeType.WEATHER)).get();
		clearStarted();
		tap(sensor, R.id.sensor_detail_edit_btn);
		Intent editNode = started(EditNode.class);
		EditNode edit = open(EditNode.class, editNode);
		// The alarm view appears only after the rule loads, so both its presence and its checked
		// state are awaited.
		until(() -> edit.findViewById(R.id.view_alarm_chk) != null && ((CheckBox) edit.findViewById(R.id.view_alarm_chk)).isChecked());
		type(edit, R.id.node_edit_name_txt, "");
		tap(edit, R.id.node_edit_save_btn);
		assertEquals(edit.getString(R.string.name_required), text(edit, R.id.message_status_txt));

		type(edit, R.id.node_edit_name_txt, "Porch");
		((SeekBar) edit.findViewById(R.id.view_alarm_seek_max)).setProgress(25 - NodeHelper.getTemperatureMin().intValue());
		tap(edit, R.id.node_edit_save_btn);
		until(edit::isFinishing);
		assertEquals("Porch", permissions("georg", gw(9)).get(0).getTarget().getNodes().get(0).getName());
		assertEquals("[TEMPERATURE_CELCIUS 5.0..25.0]", rules("georg", node(9, 1)).toString());

		// Reopens EditNode with the same intent the sensor detail started, now loading the saved
		// name.
		EditNode again = open(EditNode.class, editNode);
		until(() -> text(again, R.id.node_edit_name_txt).equals("Porch"));
		clearStarted();
		tap(again, R.id.node_edit_delete_btn);
		yes();
		// After removal the screen leads to the place detail of the node's gateway.
		assertEquals(gw(9), started(PlaceDetail.class).getStringExtra("GatewayId"));
		assertEquals(4, permissions("georg", gw(9)).get(0).getTarget().getNodes().size());
	}

	@Test
	public void tappingASmartPlugSwitchesItThroughTheCloud() throws Exception {
		account("gunter");
		own("gunter", gw(10));
		logIn("gunter");
		final String plug = node(10, 3);
		// Waits until the app listens on the gateway's sensor topic before switching, so a value
		// sent for the plug afterwards can reach the app.
		until(() -> subscribed(gw(10) + "_sensors"));
		SensorDetail sensor = AppDriver.sensorDetail(gw(10), new Node(plug, null, NodeType.SMART_PLUG)).get();
		// the cloud answers after the tap is seen, as over a network
		synchronized (H2Cloud.get()) {
			tap(sensor, R.id.fragment_detail_sp_on_off_container);
			// While the test holds the cloud's monitor the request cannot be answered, so the
			// sending indicator must be visible at this point.
			assertTrue(sensor.findViewById(R.id.fragment_detail_sp_sending).isShown());
		}
		until(() -> !sensor.findViewById(R.id.fragment_detail_sp_sending).isShown());
		// The plug counts as switched only once the latest stored value for it reads as on.
		until(() -> NodeHelper.isOn(SensorValueManager.getInstance().getLatestEntry(plug)));
	}

	@Test
	public void tappingASmartPlugOnTheLocalNetworkSendsTheGatewayTheSwitch() throws Exception {
		account("gudrun");
		own("gudrun", gw(11));
		logIn("gudrun");
		final String plug = node(11, 3);
		// the gateway on the local network lists its plug as on and takes commands
		File state = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lan-gateway.json");
		// The local gateway's state lists the plug with value 1, so one tap must switch it off.
		Files.write(state.toPath(), ("{\"gw_id\":" + gw(11) + ",\"security_token\":\"t211\",\"nodes\":[{\"node_id\":" + plug + ",\"node_type\":3,\"sensors\":[{\"sensor_type\":"
				+ UnitOfMeasurement.BOOLEAN.toEesyIdx() + ",\"value\":1}]}]}").getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the local gateway take a free port, which port() reports for the address
		// typed below.
		LanGateway gateway = new LanGateway(state.getPath(), 0);
		// the app knows the gateway from loading the user's permissions in the cloud
		GatewayInfoStore.getInstance().updateInfos(permissions("gudrun", gw(11)));
		// The login screen opened as after a failed login, from where the local connection is
		// offered.
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra(LoginActivity.PARAM_LOGIN_FAILED, true));
		try {
			tap(login, R.id.connect_local);
			ListView gateways = (ListView) login.findViewById(R.id.local_gateway_list);
			// Clicks the list row whose gateway info has this test's gateway id, since other tests
			// may have left entries in the store.
			for (int i = 0; i < gateways.getAdapter().getCount(); i++) {
				if (gw(11).equals(((GatewayInfo) gateways.getAdapter().getItem(i)).getGatewayId())) {
					gateways.performItemClick(null, i, i);
				}
			}
			// The loopback address with the local gateway's own port, so the app talks to the
			// gateway started above.
			type(login, R.id.connect_local_ip_txt, "127.0.0.1:" + gateway.port());
			clearStarted();
			tap(login, R.id.login_local);
			started(PlaceOverview.class);

			SensorDetail sensor = AppDriver.sensorDetail(gw(11), new Node(plug, null, NodeType.SMART_PLUG)).get();
			// On the local network the sensor detail hides the edit button.
			assertFalse(sensor.findViewById(R.id.sensor_detail_edit_btn).isShown());
			tap(sensor, R.id.fragment_detail_sp_on_off_container);
			until(() -> !sensor.findViewById(R.id.fragment_detail_sp_sending).isShown());
			// The plug was listed as on, so after the tap it must read as off.
			until(() -> !NodeHelper.isOn(SensorValueManager.getInstance().getLatestEntry(plug)));
		} finally {
			// The connection singletons outlive the test; resetting polling, address, gateway info
			// and the local flag sends later tests in this JVM through the cloud again.
			LocalConnection.getInstance().stopPolling();
			LocalConnection.getInstance().setIp(null);
			LocalConnection.getInstance().setGatewayInfo(null);
			login.getCloudConnection().setLocal(false);
			gateway.stop();
		}
	}

	/** Gateway k of this class's block. */
	private static String gw(int k) {
		return String.format("1000000000200%02d", k);
	}

	/** Node d (1 weather .. 5 smoke) of gateway k. */
	private static String node(int k, int d) {
		return AppDriver.gatewayNode(gw(k), d);
	}

	/** The gateway is the user's, as after a registration in the app. */
	private static void own(String user, String gateway) {
		cloud(user, "IInfrastructureManagement/registerGateway", "{\"arg0\":\"" + gateway + "\"}");
	}

	/** The user's rules on the node, as "type lower..upper". */
	private static List<String> rules(String user, String node) {
		List<String> found = new ArrayList<>();
		// getAllRules answers all of the user's rules; only those whose node has this id are kept.
		for (Rule r : ask(user, "IRuleManagement/getAllRules", "{}", Rule[].class)) {
			if (r.getNode().getId().equals(node)) {
				found.add(r.getType().name() + " " + r.getLowerLimit() + ".." + r.getUpperLimit());
			}
		}
		return found;
	}

	/** The rows of a gateway list, as "id name | role". */
	private static List<String> rows(Activity screen, int list) {
		// Runs posted main-thread work first, so an adapter set by a finished load is seen.
		ShadowLooper.idleMainLooper();
		ListView view = (ListView) screen.findViewById(list);
		List<String> rows = new ArrayList<>();
		// A list without an adapter yet gives an empty result, so until() can poll before the
		// first load completes.
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			// Id and name are joined with a space, but the role text is appended directly, with no
			// separator in between.
			rows.add(((TextView) row.findViewById(R.id.li_permission_id)).getText() + " " + ((TextView) row.findViewById(R.id.li_permission_name)).getText()
					+ ((TextView) row.findViewById(R.id.li_permission_type)).getText());
		}
		return rows;
	}

	/** Taps the remove button of the row and says yes. */
	private static void remove(GatewayOverview screen, int row) {
		ListView view = (ListView) screen.findViewById(R.id.gateway_overview_permissions_list);
		// Clicks the remove button inside a row view built from the adapter, which opens the
		// confirmation dialog.
		view.getAdapter().getView(row, null, view).findViewById(R.id.li_permission_remove_btn).performClick();
		yes();
	}

	private static void yes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work the positive button posts run before the caller checks the outcome.
		ShadowLooper.idleMainLooper();
	}

	private static int page(Activity screen, int pager) {
		// Idles first, so a page change posted by a finished check is reflected.
		ShadowLooper.idleMainLooper();
		return ((ViewPager) screen.findViewById(pager)).getCurrentItem();
	}

	/** The message of the dialog on top, or null. */
	private static String dialogMessage() {
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog also gives null, which is why callers compare as
		// expected.equals(dialogMessage()) instead of calling equals on the result.
		return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Taps the QR button and hands back what the QR screen read. */
	private static void scan(Activity screen, int button, String code) {
		// With the camera permission granted, the tap launches the QR reader directly rather than
		// asking for permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		tap(screen, button);
		// The reader started for a result must be ReadQRCode; the scanned text then comes back
		// under "QR_Code".
		Intent reader = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(ReadQRCode.class.getName(), reader.getComponent().getClassName());
		shadowOf(screen).receiveResult(reader, Activity.RESULT_OK, new Intent().putExtra("QR_Code", code));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theNodeWizardKeepsATypedNameWhenThePlacesChangeAndSavesNoneWithoutAName() throws Exception {
		// Literal numbers outside the gw() scheme, so this test shares no gateway or node with the
		// others.
		String gw = "100000000330001", free = "300000003300021";
		account("gwendolin");
		owns("gwendolin", gw, "Farm");
		String stable = AppDriver.newPlace("gwendolin", gw, "Stable", "l", null);
		logIn("gwendolin");
		AddNode add = open(AddNode.class, new Intent().putExtra(AddNode.PARAMETER_GATEWAY_ID, gw).putExtra(AddNode.PARAMETER_GATEWAY_NAME, "Farm")
				.putExtra(AddNode.PARAMETER_PLACE, GSON.toJson(place(permissions("gwendolin", gw).get(0), stable))));
		// The screen loads the places when it opens; typing before that load ends could be undone.
		until(() -> !add.isRefreshing());

		// the screen shows that it is busy while the cloud checks the serial
		type(add, R.id.wizard_step_serial_edit, free);
		// performClick without idling the looper, unlike tap(), so the busy state can be seen
		// before the answer arrives.
		add.findViewById(R.id.wizard_step_node_serial_check_btn).performClick();
		assertTrue(add.isRefreshing());
		until(() -> page(add, R.id.wizard_viewer_pager) == 1);
		assertFalse(add.isRefreshing());
		tap(add, R.id.wizard_next);
		tap(add, R.id.wizard_next);
		type(add, R.id.wizard_step_node_name_edit, "Hayloft");
		// back on the place page the user adds a place, and the page loads the places again
		tap(add, R.id.wizard_previous);
		tap(add, R.id.add_place_btn);
		// The place wizard started for a result; its place is made in the cloud directly and the
		// result handed back by hand.
		Intent addPlace = shadowOf(add).getNextStartedActivityForResult().intent;
		String loft = AppDriver.newPlace("gwendolin", gw, "Loft", "l", null);
		shadowOf(add).receiveResult(addPlace, Activity.RESULT_OK, new Intent().putExtra(AddPlace.PARAMETER_RESULT_ID, loft).putExtra(AddPlace.PARAMETER_RESULT_GATEWAY_ID, gw));
		// A picker maximum of 1 means two places, Stable and the new Loft, so the places were
		// loaded again.
		until(() -> ((NumberPicker) add.findViewById(R.id.select_place)).getMaxValue() == 1);
		tap(add, R.id.wizard_next);
		assertEquals("Hayloft", text(add, R.id.wizard_step_node_name_edit));

		// without a name the last page's save does nothing
		type(add, R.id.wizard_step_node_name_edit, "");
		tap(add, R.id.wizard_next);
		tap(add, R.id.wizard_next);
		// With the name empty, the last page's save neither starts a request nor finishes the
		// screen.
		assertFalse(add.isRefreshing() || add.isFinishing());
		tap(add, R.id.wizard_previous);
		type(add, R.id.wizard_step_node_name_edit, "Hayloft");
		tap(add, R.id.wizard_next);
		tap(add, R.id.wizard_next);
		until(add::isFinishing);
		// Asks the cloud for the node by its number to check the name that was stored.
		assertEquals("Hayloft", ask("gwendolin", "IInfrastructureManagement/getNode", "{\"arg0\":\"" + free + "\"}", Node.class).getName());

		// a user who leaves the wizard while the cloud still checks a serial leaves it in peace
		ActivityController<AddNode> again = Robolectric.buildActivity(AddNode.class, new Intent().putExtra(AddNode.PARAMETER_GATEWAY_ID, gw).putExtra(AddNode.PARAMETER_GATEWAY_NAME, "Farm")).setup();
		clearStarted();
		type(again.get(), R.id.wizard_step_serial_edit, "300000003300022");
		again.get().findViewById(R.id.wizard_step_node_serial_check_btn).performClick();
		again.get().findViewById(R.id.add_node_back_btn).performClick();
		// The screen is destroyed while the serial check is still pending; nothingStarted() then
		// confirms the late answer starts no screen.
		again.pause().stop().destroy();
		assertTrue(AppDriver.nothingStarted());
	}

	@Test
	public void registeringAGatewayLeavesTheNodesItSaysItCannotTakeWhereTheyAre() throws Exception {
		account("gina");
		own("gina", gw(13));
		logIn("gina");
		// The serial names a node already on the user's other gateway and a free node of the new
		// gateway.
		RegisterGateway register = gatewayChecked("Barn", gw(14) + "00000" + node(13, 1) + "00000" + node(14, 1) + "00000");
		clearStarted();
		tap(register, R.id.register_gateway_next);
		// The warning names the refused node by its serial part, the node number followed by
		// "00000".
		until(() -> String.format(register.getString(R.string.node_already_registered), node(13, 1) + "00000").equals(dialogMessage()));

		String placeId = placeAdded(register, started(AddPlace.class));
		assertEquals(placeId, started(PlaceDetail.class).getStringExtra(PlaceDetail.PARAMETER_PLACE_ID));
		// Only the free node reached the new place; the refused one stays on the gateway it was
		// already on, as the next line checks.
		assertEquals("[" + node(14, 1) + "]", nodeIds(place(permissions("gina", gw(14)).get(0), placeId)).toString());
		assertEquals(1, permissions("gina", gw(13)).get(0).getTarget().getNodes().size());
	}

	@Test
	public void aNodeTakenAfterTheSerialCheckIsReportedAndGoesIntoNoPlace() throws Exception {
		account("gilda");
		account("gerd");
		own("gerd", gw(16));
		logIn("gilda");
		// The serial check passes here, while the node is still free.
		RegisterGateway register = gatewayChecked("Attic", gw(15) + "00000" + node(15, 1) + "00000");
		// The other account takes the node between the check and the registration, so the
		// registration finds it no longer free.
		cloud("gerd", "IInfrastructureManagement/transferNode", "{\"arg0\":\"" + node(15, 1) + "\",\"arg1\":\"" + gw(16) + "\"}");
		clearStarted();
		tap(register, R.id.register_gateway_next);

		String placeId = placeAdded(register, started(AddPlace.class));
		// The failure is shown as a dialog titled error_occured, read from the title view instead
		// of the message.
		until(() -> ShadowDialog.getLatestDialog() != null && register.getString(R.string.error_occured).equals(
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString()));
		assertTrue(nothingStarted());
		// The place is still created, but without the node that was taken.
		assertTrue(place(permissions("gilda", gw(15)).get(0), placeId).getNodes().isEmpty());
	}

	@Test
	public void theGatewayWizardTurnedStartsAgainOnItsFilledDataPage() throws Exception {
		account("gitta");
		logIn("gitta");
		// A controller is kept so that the activity can be recreated, as turning the device does.
		ActivityController<RegisterGateway> controller = Robolectric.buildActivity(RegisterGateway.class, new Intent()).setup();
		type(controller.get(), R.id.register_gateway_name_txt, "Boathouse");
		type(controller.get(), R.id.register_gateway_id_txt, gw(17) + "00000");
		// Recreated on the first page with typed fields; the next tap below must still find the
		// name and serial.
		controller.recreate();
		tap(controller.get(), R.id.register_gateway_next);
		until(() -> page(controller.get(), R.id.register_gateway_viewer_pager) == 1);
		controller.recreate();

		RegisterGateway register = controller.get();
		// After recreating on the second page the wizard is back on its first page, yet the next
		// tap passes the check again, so the fields kept their values.
		assertEquals(0, page(register, R.id.register_gateway_viewer_pager));
		tap(register, R.id.register_gateway_next);
		until(() -> page(register, R.id.register_gateway_viewer_pager) == 1);
		clearStarted();
		tap(register, R.id.register_gateway_next);
		assertEquals(gw(17), started(PlaceOverview.class).getStringExtra("Gateway_Id"));
		assertEquals("Boathouse", permissions("gitta", gw(17)).get(0).getGatewayName());
	}

	@Test
	public void aGuestWhoMayNotRemoveANodeOrRenameTheGatewayKeepsTheScreen() throws Exception {
		account("golo");
		account("grit");
		owns("grit", gw(18), "Stable");
		// The owner invites the other account and it accepts, making it a guest of the gateway.
		cloud("grit", "IInfrastructureManagement/invite", "{\"arg0\":\"golo\",\"arg1\":\"" + gw(18) + "\"}");
		cloud("golo", "IInfrastructureManagement/acceptInvitation", "{\"arg0\":\"" + gw(18) + "\"}");
		logIn("golo");
		SensorDetail sensor = AppDriver.sensorDetail(gw(18), new Node(node(18, 1), null, NodeType.WEATHER)).get();
		clearStarted();
		tap(sensor, R.id.sensor_detail_edit_btn);
		EditNode node = open(EditNode.class, started(EditNode.class));
		until(() -> node.findViewById(R.id.view_alarm_chk) != null);
		tap(node, R.id.node_edit_delete_btn);
		yes();
		// The guest's delete is refused, so the screen stops refreshing but stays open and starts
		// nothing.
		until(() -> !node.isRefreshing());
		assertTrue(nothingStarted());
		// The node is still on the gateway as the owner sees it.
		assertEquals(1, permissions("grit", gw(18)).get(0).getTarget().getNodes().size());

		EditGateway edit = editGateway(gw(18));
		// Waits until the friends list has loaded, so the save below is not raced by the screen's
		// own loading.
		until(() -> edit.findViewById(R.id.fragment_gateway_friends_friends_list) != null
				&& ((ListView) edit.findViewById(R.id.fragment_gateway_friends_friends_list)).getAdapter() != null);
		// The owner revokes the guest's access before the save, so renaming fails and the screen
		// must stay open.
		cloud("grit", "IInfrastructureManagement/revokeInvitation", "{\"arg0\":\"golo\",\"arg1\":\"" + gw(18) + "\"}");
		type(edit, R.id.edit_gateway_name_txt, "Paddock");
		tap(edit, R.id.edit_gateway_save_btn);
		until(() -> !edit.isRefreshing());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void theNodeWizardCancelsOnBackAndPutsTheNodeInAPlaceAddedOnTheWay() throws Exception {
		account("gorm");
		owns("gorm", gw(19), "Farm");
		String yard = newPlace("gorm", gw(19), "Yard", RoomType.GARDEN.toString(), null);
		logIn("gorm");
		// The extras are given by their literal keys, which are the ones AddNode reads.
		Intent wizard = new Intent().putExtra("GatewayId", gw(19)).putExtra("GatewayName", "Farm")
				.putExtra("Place", GSON.toJson(place(permissions("gorm", gw(19)).get(0), yard)));
		AddNode back = open(AddNode.class, wizard);
		// Leaving the wizard at once reports RESULT_CANCELED to the caller.
		back.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());

		AddNode add = open(AddNode.class, wizard);
		scan(add, R.id.wizard_step_node_serial_qr_btn, "ID:" + node(19, 1) + ",TYPE:1");
		until(() -> page(add, R.id.wizard_viewer_pager) == 1);
		tap(add, R.id.wizard_next);
		clearStarted();
		// The add-place button on the place page starts AddPlace for a result, which placeAdded
		// completes and hands back.
		tap(add, R.id.add_place_btn);
		String shed = placeAdded(add, started(AddPlace.class));
		// the picker shows the gateway's places again, with the new one chosen
		NumberPicker picker = (NumberPicker) add.findViewById(R.id.select_place);
		// A maximum of 1 means the picker now lists Yard and the new place, with the new place
		// chosen and no load still running.
		until(() -> picker.getMaxValue() == 1 && picker.getValue() == 1 && !add.isRefreshing());
		tap(add, R.id.wizard_next);
		tap(add, R.id.wizard_next);
		tap(add, R.id.wizard_next);
		until(add::isFinishing);
		// The node went into the place added on the way, not into the Yard the wizard was opened
		// with.
		assertEquals("[" + node(19, 1) + "]", nodeIds(place(permissions("gorm", gw(19)).get(0), shed)).toString());
	}
}
