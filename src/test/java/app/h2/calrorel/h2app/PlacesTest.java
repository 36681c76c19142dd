/*
 * Robolectric tests that drive the place screens through the app's own activities and check what
 * they show against the cloud's stored state. Each test creates a fresh account that owns a
 * gateway, logs in, and opens screens either with an ActivityController or with the open helper.
 * Gateway readings are pushed with H2Cloud.get().report as JSON, and the helpers wait with until
 * for lists, texts or finishing states rather than for fixed delays. Results are checked in two
 * places: in the views, which the tests lay out by hand so that rows exist, and in the cloud,
 * through place, permissions and nodeIds.
 */
package app.h2.calrorel.h2app;

import static app.h2.calrorel.h2app.AppDriver.account;
import static app.h2.calrorel.h2app.AppDriver.clearStarted;
import static app.h2.calrorel.h2app.AppDriver.cloud;
import static app.h2.calrorel.h2app.AppDriver.logIn;
import static app.h2.calrorel.h2app.AppDriver.newPlace;
import static app.h2.calrorel.h2app.AppDriver.nodeIds;
import static app.h2.calrorel.h2app.AppDriver.open;
import static app.h2.calrorel.h2app.AppDriver.owns;
import static app.h2.calrorel.h2app.AppDriver.permissions;
import static app.h2.calrorel.h2app.AppDriver.pull;
import static app.h2.calrorel.h2app.AppDriver.started;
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
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.h2.calrorel.h2app.cloud.integration.data.PermissionsCache;
import app.h2.calrorel.h2app.fragments.AddPlaceImageFragment;
import app.h2.calrorel.h2app.repositories.SensorValueManager;
import app.h2.calrorel.h2app.repositories.data.ISensorDataRetriever;
import app.h2.calrorel.h2app.repositories.data.SensorData;
import app.h2.calrorel.h2app.utility.BosHelper;
import app.h2.calrorel.h2app.utility.PlaceImage;
import app.h2.calrorel.h2app.utility.TimeHelper;

import de.calrorel.h2.api.bos.DataEntry;
import de.calrorel.h2.api.bos.Measurement;
import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.NodeType;
import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.Place;
import de.calrorel.h2.api.bos.RoomType;
import de.calrorel.h2.api.bos.UnitOfMeasurement;
import de.calrorel.h2.commons.serialize.AppSerializationHelper;

import standin.H2Cloud;

/**
 * Jobs 14 to 20: the place overview, place detail, sensor detail, adding a place with its image,
 * editing a place and assigning nodes, with readings as the gateway reports them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

	/**
	 * The Robolectric application. It is used to resolve string resources, grant permissions,
	 * reach the cache and files directories and shadow the content resolver and package manager.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Traces a reading of sensor 137 with value 2150 until the Kitchen card shows "21.5°C". The
	 * Unassigned card must stay last after a reload, and tapping the Kitchen card must pass the
	 * gateway and place ids on to the detail screen.
	 */
	@Test
	public void theOverviewShowsEachPlaceWithItsFeaturedSensorAndFollowsTheReadings() throws Exception {
		String gw = "100000000010001";
		String kitchen = ownerWithPlace("mara", gw, "Kitchen", "k", "300000000100011");
		logIn("mara");
		ActivityController<PlaceOverview> controller = Robolectric.buildActivity(PlaceOverview.class, new Intent()).setup();
		PlaceOverview screen = controller.get();
		// The list waits for two cards: one for the owner's place, and the Unassigned card that
		// follows the places.
		ListView cards = list(screen, R.id.place_overview_places_list, 2);
		assertEquals("Kitchen", cardName(cards, 0));
		assertEquals(string(R.string.unassigned), cardName(cards, 1));

		// The view is fetched once and captured, so the polling lambda in report checks the same
		// card view each time.
		final TextView value = (TextView) shown(cards, 0).findViewById(R.id.fs_sensor_value);
		report(gw, "300000000100011", 137, 2150, () -> value.isShown() && value.getText().toString().equals("21.5°C"));

		// A pause and resume makes the overview load again. The card order is then checked a
		// second time.
		reload(controller);
		cards = list(screen, R.id.place_overview_places_list, 2);
		assertEquals(string(R.string.unassigned), cardName(cards, 1));
		clearStarted();
		// The click goes to row 0, with id 0, after shown has laid the list out, so the clicked
		// view is a real child of the list.
		cards.performItemClick(shown(cards, 0), 0, 0);
		Intent detail = started(PlaceDetail.class);
		assertEquals(gw, detail.getStringExtra("GatewayId"));
		assertEquals(kitchen, detail.getStringExtra("PlaceId"));
	}

	/**
	 * With no places, the overview still shows exactly one card, the Unassigned one. A pull and a
	 * reload must not add a second card or hide the no-places hint.
	 */
	@Test
	public void anOwnerWithoutPlacesKeepsTheHintAndOneUnassignedCardWhenTheOverviewReloads() throws Exception {
		owner("moritz", "100000000010002");
		logIn("moritz");
		ActivityController<PlaceOverview> controller = Robolectric.buildActivity(PlaceOverview.class, new Intent()).setup();
		PlaceOverview screen = controller.get();
		list(screen, R.id.place_overview_places_list, 1);
		pull(screen, R.id.fragment_refresh_container);
		reload(controller);

		ListView cards = list(screen, R.id.place_overview_places_list, 1);
		assertEquals(string(R.string.unassigned), cardName(cards, 0));
		assertTrue(screen.findViewById(R.id.place_overview_no_places_container).isShown());
	}

	/**
	 * The node's three readings are 137=2150, 133=4500 and 142=101300. The row shows 2150 as
	 * "21.5°C" in its value text, but rounds it to "22°C" in the weather strip, next to 45% and
	 * 1013.0 hPa.
	 */
	@Test
	public void placeDetailHasATabPerPlaceAndUnassignedWithTheNodesValues() throws Exception {
		String gw = "100000000010003";
		String kitchen = ownerWithPlace("mila", gw, "Kitchen", "k", "300000000100031");
		logIn("mila");
		ListView cards = list(open(PlaceOverview.class, new Intent()), R.id.place_overview_places_list, 2);
		clearStarted();
		cards.performItemClick(shown(cards, 0), 0, 0);
		// The activity is built from the intent that the card click started, so it gets exactly
		// the extras that the overview passes.
		ActivityController<PlaceDetail> controller = Robolectric.buildActivity(PlaceDetail.class, started(PlaceDetail.class)).setup();
		PlaceDetail screen = controller.get();
		final TabLayout tabs = (TabLayout) screen.findViewById(R.id.place_detail_tabs);
		// There is one tab for the Kitchen and one for Unassigned. The tabs fill in after the
		// screen loads, which is why the test waits for them.
		until(() -> tabs.getTabCount() == 2);

		final ListView rows = list(screen, R.id.fragment_place_detail_node_list, 1);
		report(gw, "{\"node_id\":300000000100031,\"timestamp\":" + now() + ",\"sensors\":[{\"sensor_type\":137,\"value\":2150},{\"sensor_type\":133,\"value\":4500},{\"sensor_type\":142,\"value\":101300}]}",
				() -> shown(rows, 0).findViewById(R.id.li_place_detail_weather_detail).isShown());
		View row = shown(rows, 0);
		assertEquals("21.5°C", ((TextView) row.findViewById(R.id.li_place_detail_node_sensor_value_text)).getText().toString());
		assertEquals("22°C 45% 1013.0 hPa", rowText(row, R.id.li_place_detail_weather_temperature_text) + " " + rowText(row, R.id.li_place_detail_weather_humidity_text) + " " + rowText(row, R.id.li_place_detail_weather_pressure_text));

		reload(controller);
		until(() -> tabs.getTabCount() == 2);
		assertEquals(string(R.string.unassigned), tabs.getTabAt(1).getText().toString());
		// On the Unassigned tab there is no place to edit or assign nodes to, so both buttons must
		// be hidden.
		tabs.getTabAt(1).select();
		assertFalse(screen.findViewById(R.id.place_detail_edit_btn).isShown());
		assertFalse(screen.findViewById(R.id.place_detail_assign_btn).isShown());

		// the Unassigned card's image opens the detail on that page, with the same buttons hidden
		clearStarted();
		// The cards list belongs to the overview opened at the start of the test. Its second
		// card's image starts another detail screen, the one checked below.
		shown(cards, 1).findViewById(R.id.item_place_overview_image).performClick();
		PlaceDetail unassigned = open(PlaceDetail.class, started(PlaceDetail.class));
		until(() -> ((TabLayout) unassigned.findViewById(R.id.place_detail_tabs)).getTabCount() == 2);
		assertFalse(unassigned.findViewById(R.id.place_detail_add_btn).isShown());
		assertFalse(unassigned.findViewById(R.id.place_detail_edit_btn).isShown());
		assertFalse(unassigned.findViewById(R.id.place_detail_assign_btn).isShown());
	}

	/**
	 * One loop covers a smart plug (node 3, sensor 144), a smoke detector (node 5, sensor 7) and
	 * an air-quality node (node 4, sensor 5). Each node's screen gets two readings, and the screen
	 * is opened anew for each reading. The air-quality value shows 100 above the reported number,
	 * so 20 is shown as "120" and 50 as "150".
	 */
	@Test
	public void theSensorDetailOfAPlugASmokeAndAnAirQualityNodeFollowsTheReadings() throws Exception {
		String gw = "100000000010004";
		owner("malte", gw);
		logIn("malte");
		PlaceDetail places = open(PlaceDetail.class, new Intent().putExtra("GatewayId", gw).putExtra("GotoUnassigned", true));
		// The GotoUnassigned extra opens the detail on the unassigned page. The gateway's five
		// nodes sit there as rows 0 to 4.
		ListView rows = list(places, R.id.fragment_place_detail_node_list, 5);

		// node (last digit), sensor type, a first and a second reading; the texts they show; the view showing them
		int[][] readings = {{3, 144, 1, 0}, {5, 7, 1, 32}, {4, 5, 20, 50}};
		// The texts line up with the readings by index. For the plug, 1 shows "on" and 0 shows
		// "off". For the smoke detector, 1 shows "ok" and 32 shows "alarm".
		String[][] texts = {{string(R.string.on), string(R.string.off)}, {string(R.string.smoke_ok), string(R.string.smoke_alarm)}, {"120", "150"}};
		int[] views = {R.id.fragment_detail_sp_current, R.id.fragment_detail_smoke_current, R.id.fragment_air_quality_detail_current_value_txt};
		ActivityController<SensorDetail> opened = null;
		for (int i = 0; i < readings.length; i++) {
			String node = "30000000010004" + readings[i][0];
			for (int k = 0; k < 2; k++) {
				// the user opens the node's screen, and for the second reading opens it again, on the first
				if (opened != null) {
					// Before the same screen is opened again, the previous screen is taken down,
					// so only one SensorDetail is live at a time.
					opened.pause().stop().destroy();
				}
				clearStarted();
				// Rows are in node order, so the node whose id ends in digit d is at position d -
				// 1.
				shown(rows, readings[i][0] - 1).performClick();
				opened = Robolectric.buildActivity(SensorDetail.class, started(SensorDetail.class)).setup();
				final SensorDetail detail = opened.get();
				final String expected = texts[i][k];
				final int view = views[i];
				// The timestamps are now-20 for the first reading and now-10 for the second. This
				// makes the second reading the newer one, so the screen switches to its text.
				report(gw, "{\"node_id\":" + node + ",\"timestamp\":" + (now() - 20 + 10 * k) + ",\"sensors\":[{\"sensor_type\":" + readings[i][1] + ",\"value\":" + readings[i][2 + k] + "}]}",
						() -> text(detail, view).equals(expected) && detail.findViewById(view).isShown());
				if (i == 2) {
					// the air-quality screen's icon follows the first reading, which it had not when it opened, and the second
					ImageView icon = (ImageView) detail.findViewById(R.id.fragment_air_quality_detail_icon_image);
					assertEquals(k == 0 ? R.drawable.air_quality_g : R.drawable.air_quality_bad, shadowOf(icon.getDrawable()).getCreatedFromResId());
				}
			}
			// Only the plug's screen is checked for its edit button. The button must hand that
			// node's id to EditNode.
			if (i == 0) {
				tap(opened.get(), R.id.sensor_detail_edit_btn);
				assertEquals(node, started(EditNode.class).getStringExtra(EditNode.PARAMETER_NODE_ID));
			}
		}
		// and its chart the second
		LineChart chart = (LineChart) opened.get().findViewById(R.id.fragment_air_quality_detail_chart);
		// Entry 1 is the second point of the first data set. After two readings, it holds the
		// later reading shown as 150.
		assertEquals(150, chart.getLineData().getDataSetByIndex(0).getEntryForIndex(1).getVal(), 0);
	}

	/**
	 * Choosing Kitchen in the type picker fills the name field with the room's friendly name. An
	 * emptied name keeps the wizard on page 2 with a "name required" status. A typed name saves
	 * the place and ends the wizard with RESULT_OK.
	 */
	@Test
	public void addingAPlaceNeedsANameAndPutsThePlaceIntoTheCloudAndTheOverview() throws Exception {
		String gw = "100000000010005";
		owner("marek", gw);
		logIn("marek");
		PlaceOverview overview = open(PlaceOverview.class, new Intent());
		list(overview, R.id.place_overview_places_list, 1);
		clearStarted();
		tap(overview, R.id.place_overview_place_add_btn);
		Intent request = started(AddPlace.class);
		AddPlace screen = open(AddPlace.class, request);
		// The first frames lay the wizard's pages out.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		NumberPicker picker = (NumberPicker) screen.findViewById(R.id.fragment_add_place_type_picker);
		// The picker's displayed values are friendly names, so the Kitchen index is found by the
		// same friendly name the app uses.
		int kitchen = Arrays.asList(picker.getDisplayedValues()).indexOf(BosHelper.getFriendlyName(RoomType.KITCHEN, screen));
		// The private setValueInternal is called with true as its second argument. The picker's
		// change listener then fires, as it would on a user's scroll, and this is what fills the
		// name field checked next.
		Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
		turn.setAccessible(true);
		turn.invoke(picker, kitchen, true);
		assertEquals(BosHelper.getFriendlyName(RoomType.KITCHEN, screen), text(screen, R.id.add_place_data_name_txt));
		tap(screen, R.id.add_place_register_next);
		tap(screen, R.id.add_place_register_next);
		// Typing an empty name and pressing next on the last page must be refused.
		type(screen, R.id.add_place_data_name_txt, "");
		tap(screen, R.id.add_place_register_next);
		assertEquals(string(R.string.name_required), text(screen, R.id.add_place_status_txt));
		// The pager index is zero-based, so 2 is the third page, the one with the name field. The
		// wizard has not moved on.
		assertEquals(2, ((ViewPager) screen.findViewById(R.id.add_place_viewer_pager)).getCurrentItem());

		type(screen, R.id.add_place_data_name_txt, "Tea kitchen");
		tap(screen, R.id.add_place_register_next);
		until(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		String place = shadowOf(screen).getResultIntent().getStringExtra(AddPlace.PARAMETER_RESULT_ID);
		assertEquals("Tea_kitchen", place("marek", gw, place).getName());
		assertEquals(RoomType.KITCHEN, place("marek", gw, place).getRoomType());

		// The wizard's result is delivered to the overview that started it, as the system would do
		// on return.
		shadowOf(overview).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		ListView cards = list(open(PlaceOverview.class, new Intent()), R.id.place_overview_places_list, 2);
		assertEquals("Tea kitchen", cardName(cards, 0));
	}

	/**
	 * The test picks the default image at index 1 from the gallery screen, then a JPEG from the
	 * media library. On saving, the chosen picture must end up as a file directly inside the app's
	 * files directory.
	 */
	@Test
	public void aDefaultImageOrAPictureFromTheMediaLibraryBecomesThePlaceImage() throws Exception {
		String gw = "100000000010006";
		AddPlace screen = addPlace("mirko", gw);
		AddPlaceImageFragment images = imageFragment(screen);

		clearStarted();
		tap(screen, R.id.add_place_choose_image_gallery_btn);
		Intent choose = started(SelectDefaultImage.class);
		SelectDefaultImage gallery = open(SelectDefaultImage.class, choose);
		tap(gallery, R.id.control_image_gallery_image_right);
		assertTrue(gallery.isFinishing());
		// The gallery's own result code and intent are fed back to the wizard.
		shadowOf(screen).receiveResult(choose, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		// The image on the right of the gallery's start is the default image at index 1.
		assertEquals(BosHelper.getDefaultImages().get(1), images.getCurrentImage().getImageResource());

		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		tap(screen, R.id.add_place_choose_image_media_lib_btn);
		// The media-library pick is taken from the queue of activities started for a result. The
		// test answers it with a file URI to a small JPEG.
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		File picture = jpeg(new File(app.getCacheDir(), "picture.jpg"));
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertTrue(images.getCurrentImage().getImageUri().startsWith("file:"));

		String place = save(screen, "Hall");
		PlaceImage image = BosHelper.getAssignmentForGatewayIdAndPlaceId(app, gw, place).getImage();
		// The saved image URI, cut at its last '/', must equal the files directory's URI. This
		// shows the picture was copied into that directory rather than kept in the cache.
		assertEquals(Uri.fromFile(app.getFilesDir()).toString(), image.getImageUri().substring(0, image.getImageUri().lastIndexOf('/')));
	}

	/**
	 * A photo from the camera is written to the URI that the app passed as EXTRA_OUTPUT. The place
	 * keeps that same URI as its image after saving.
	 */
	@Test
	public void aPhotoFromTheCameraBecomesThePlaceImage() throws Exception {
		String gw = "100000000010007";
		AddPlace screen = addPlace("marlene", gw);
		AddPlaceImageFragment images = imageFragment(screen);

		// A mounted external storage state is set before the photo button is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each tap asks for one permission, storage first, then the camera.
		tap(screen, R.id.add_place_choose_image_take_photo_btn);
		answer(screen, Manifest.permission.READ_EXTERNAL_STORAGE);
		tap(screen, R.id.add_place_choose_image_take_photo_btn);
		answer(screen, Manifest.permission.CAMERA);

		// The camera app writes the photo into the media store entry it was given.
		ShadowActivity.IntentForResult camera;
		// Permission requests are also queued as activities started for a result. The loop skips
		// them until it reaches the image-capture intent.
		do {
			camera = shadowOf(screen).getNextStartedActivityForResult();
		} while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] bytes = Files.readAllBytes(jpeg(new File(app.getCacheDir(), "photo.jpg")).toPath());
		// The photo URI is made readable through the shadow content resolver, returning the JPEG
		// bytes.
		shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(bytes));
		// The result intent is null, as with a camera app that wrote to EXTRA_OUTPUT. The app must
		// use the URI it handed out.
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(photo.toString(), images.getCurrentImage().getImageUri());

		String place = save(screen, "Porch");
		assertEquals(photo.toString(), BosHelper.getAssignmentForGatewayIdAndPlaceId(app, gw, place).getImage().getImageUri());
	}

	/**
	 * A second place, Cellar, is added straight through the cloud call, so that one card remains
	 * after the Kitchen is deleted. Renaming stores "Tea_kitchen". Deleting removes the place from
	 * the cloud and leaves Cellar first and Unassigned second.
	 */
	@Test
	public void editingAPlaceRenamesOrDeletesItAndTheOverviewFollows() throws Exception {
		String gw = "100000000010008";
		String kitchen = ownerWithPlace("milan", gw, "Kitchen", "k", "300000000100081");
		cloud("milan", "IInfrastructureManagement/addPlace", "{\"arg0\":\"" + gw + "\",\"arg1\":\"Cellar\",\"arg2\":\"\",\"arg3\":\"l\"}");
		logIn("milan");

		EditPlace edit = editPlace(gw, kitchen);
		type(edit, R.id.edit_place_name_txt, "");
		tap(edit, R.id.edit_place_save_btn);
		// On the edit screen the empty-name message appears in message_status_txt, not in the
		// wizard's status view.
		assertEquals(string(R.string.name_required), text(edit, R.id.message_status_txt));
		type(edit, R.id.edit_place_name_txt, "Tea kitchen");
		tap(edit, R.id.edit_place_save_btn);
		until(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("Tea_kitchen", place("milan", gw, kitchen).getName());

		edit = editPlace(gw, kitchen);
		clearStarted();
		tap(edit, R.id.edit_place_delete_btn);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		started(PlaceOverview.class);
		// place answers null once the id is no longer among the gateway's places.
		assertEquals(null, place("milan", gw, kitchen));

		ListView cards = list(open(PlaceOverview.class, new Intent()), R.id.place_overview_places_list, 2);
		assertEquals("Cellar", cardName(cards, 0));
		assertEquals(string(R.string.unassigned), cardName(cards, 1));
	}

	/**
	 * The Kitchen starts with no node. Clicking rows 0 and 1 and saving assigns the first two of
	 * the gateway's five nodes. Reopening and clicking row 0 again takes that node back out, which
	 * leaves ...092 alone.
	 */
	@Test
	public void assigningNodesPutsThemIntoThePlaceAndTakesThemOutAgain() throws Exception {
		String gw = "100000000010009";
		String kitchen = ownerWithPlace("mathis", gw, "Kitchen", "k", null);
		logIn("mathis");
		list(open(PlaceOverview.class, new Intent()), R.id.place_overview_places_list, 2);
		PlaceDetail detail = open(PlaceDetail.class, new Intent().putExtra("GatewayId", gw).putExtra("PlaceId", kitchen));
		// The kitchen has no nodes yet, so its list has zero rows.
		list(detail, R.id.fragment_place_detail_node_list, 0);

		AssignNodes assign = assignNodes(detail);
		ListView rows = list(assign, R.id.assign_nodes_list, 5);
		assertEquals(" | Nicht zugewiesen", ((TextView) shown(rows, 0).findViewById(R.id.li_an_node_place)).getText().toString());
		rows.performItemClick(shown(rows, 0), 0, 0);
		rows.performItemClick(shown(rows, 1), 1, 1);
		tap(assign, R.id.assign_nodes_save);
		until(assign::isFinishing);
		// nodeIds lists the place's nodes in order, so clicking rows 0 and 1 yields the ids ending
		// in 1 and 2.
		assertEquals("[300000000100091, 300000000100092]", nodeIds(place("mathis", gw, kitchen)).toString());

		detail = open(PlaceDetail.class, new Intent().putExtra("GatewayId", gw).putExtra("PlaceId", kitchen));
		list(detail, R.id.fragment_place_detail_node_list, 2);
		assign = assignNodes(detail);
		rows = list(assign, R.id.assign_nodes_list, 5);
		assertEquals(" | Kitchen", ((TextView) shown(rows, 1).findViewById(R.id.li_an_node_place)).getText().toString());
		// Clicking an assigned node's row again clears its selection. The save then leaves only
		// the other node in the place.
		rows.performItemClick(shown(rows, 0), 0, 0);
		tap(assign, R.id.assign_nodes_save);
		until(assign::isFinishing);
		assertEquals("[300000000100092]", nodeIds(place("mathis", gw, kitchen)).toString());
	}

	/**
	 * Each screen opened without the extra it needs finishes at once. PlaceDetail without a
	 * PlaceId or GotoUnassigned, EditPlace with no extras, and SensorDetail with only a gateway
	 * all finish. AddPlace without a target gateway also sets RESULT_CANCELED.
	 */
	@Test
	public void placeScreensWithoutTheirGatewayOrPlaceLeave() {
		account("merle");
		logIn("merle");
		clearStarted();
		assertTrue(open(PlaceDetail.class, new Intent().putExtra("GatewayId", "100000000010010")).isFinishing());
		// The place detail sends the user to the overview when it leaves.
		started(PlaceOverview.class);
		assertTrue(open(EditPlace.class, new Intent()).isFinishing());
		assertTrue(open(SensorDetail.class, new Intent().putExtra("Parameter_Gateway_Id", "100000000010010")).isFinishing());
		AddPlace add = open(AddPlace.class, new Intent());
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
	}

	/** A new account that owns the gateway with one place, holding the node if given; answers the place id. */
	private static String ownerWithPlace(String user, String gw, String name, String roomType, String node) {
		owner(user, gw);
		return newPlace(user, gw, name, roomType, node);
	}

	/** A new account that registered the gateway and named it, as registering does. */
	private static void owner(String user, String gw) {
		account(user);
		owns(user, gw, "Home");
	}

	/** The place as the user's gateway holds it in the cloud, or null. */
	private static Place place(String user, String gw, String id) {
		// The first permission of the user for the gateway is taken as the one holding its places.
		return AppDriver.place(permissions(user, gw).get(0), id);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** A gateway's reading of one sensor of a node, reported until the screen shows it. */
	private static void report(String gw, String node, int sensor, int value, Callable<Boolean> shown) throws Exception {
		// The single-sensor form builds one node entry stamped now. For example, node
		// 300000000100011, sensor 137 and value 2150 give one "sensors" element with those two
		// numbers.
		report(gw, "{\"node_id\":" + node + ",\"timestamp\":" + now() + ",\"sensors\":[{\"sensor_type\":" + sensor + ",\"value\":" + value + "}]}", shown);
	}

	/**
	 * The gateway reports the node's readings again and again until the screen shows them: the app
	 * subscribes to the gateway's topic a little after the login, and a reading seen once is kept once.
	 */
	private static void report(String gw, String nodeStatus, Callable<Boolean> shown) throws Exception {
		// The node status is wrapped as the sole element of the gateway message's "nodes" array,
		// with the gateway id as a bare number.
		final String json = "{\"gw_id\":" + gw + ",\"nodes\":[" + nodeStatus + "]}";
		final AtomicInteger tries = new AtomicInteger();
		until(() -> {
			// The report is sent on the first check and on every 25th after it. Between sends, the
			// screen gets 24 checks to show the reading, and the message is still repeated in case
			// the app had not subscribed when it was last sent.
			if (tries.getAndIncrement() % 25 == 0) {
				H2Cloud.get().report(gw, json);
			}
			return shown.call();
		});
	}

	/** Waits until the list shows the number of rows. */
	private static ListView list(Activity screen, int id, int rows) throws Exception {
		until(() -> {
			ListView list = (ListView) screen.findViewById(id);
			// Before loading ends, the list view or its adapter can still be missing, so both are
			// checked before counting rows.
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() == rows;
		});
		return (ListView) screen.findViewById(id);
	}

	/** The row as the list shows it, after a layout of the list. */
	private static View shown(ListView list, int position) {
		layOut(list);
		// getChildAt counts from the first visible row. The position is therefore shifted by
		// getFirstVisiblePosition, which on the tall layout below is normally 0.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Lays the list out on a tall screen, as a frame would. */
	private static void layOut(View v) {
		// An exact 1080 by 5000 measure makes the list create child views for every row, since no
		// frame would lay it out during a test.
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 1080, 5000);
	}

	private static String cardName(ListView cards, int position) {
		return ((TextView) shown(cards, position).findViewById(R.id.item_place_overview_name_txt)).getText().toString();
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private String string(int id) {
		return app.getString(id);
	}

	/** The user leaves the screen and comes back to it; it has loaded again. */
	private static void reload(ActivityController<? extends LoggedInBaseActivity> controller) throws Exception {
		// Pause then resume is what makes these screens load again. Idling the main looper runs
		// the posted work, and the wait ends when the screen reports it is no longer refreshing.
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		until(() -> !controller.get().isRefreshing());
	}

	/** A new owner of the gateway logs in and opens the wizard for a place on it, on its image page. */
	private static AddPlace addPlace(String user, String gw) {
		owner(user, gw);
		logIn(user);
		// The gateway id is passed as both the target id and the target name.
		AddPlace screen = open(AddPlace.class, new Intent().putExtra(AddPlace.PARAMETER_TARGET_GATEWAY_ID, gw).putExtra(AddPlace.PARAMETER_TARGET_GATEWAY_NAME, gw));
		// One tap on next moves from the wizard's first page to its image page.
		tap(screen, R.id.add_place_register_next);
		return screen;
	}

	private static AddPlaceImageFragment imageFragment(AddPlace screen) {
		// The image page is a fragment of the wizard. Any other fragment is skipped, and having
		// none is a test failure.
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (f instanceof AddPlaceImageFragment) {
				return (AddPlaceImageFragment) f;
			}
		}
		throw new AssertionError("no image page");
	}

	/** Names the place on the last page and saves it; answers its id. */
	private static String save(AddPlace screen, String name) throws Exception {
		// Starting from the image page, next leads to the name page, and next on that page saves.
		// The wizard then finishes with the new place's id in its result intent.
		tap(screen, R.id.add_place_register_next);
		type(screen, R.id.add_place_data_name_txt, name);
		tap(screen, R.id.add_place_register_next);
		until(screen::isFinishing);
		return shadowOf(screen).getResultIntent().getStringExtra(AddPlace.PARAMETER_RESULT_ID);
	}

	/** The user grants the permission the screen asked for last, and the system answers the screen. */
	private void answer(Activity screen, String permission) {
		// Only the first requested permission is checked. Each tap on the photo button asks for
		// one permission.
		ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
		assertEquals(permission, request.requestedPermissions[0]);
		shadowOf(app).grantPermissions(permission);
		// The result intent carries the names and grant results under the package manager's
		// permission-result extras. This is the form Activity's dispatch expects.
		Intent granted = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED});
		// Activity's dispatchRequestPermissionsResult is called by reflection, so the screen
		// receives onRequestPermissionsResult as it would from the system. Idling the looper then
		// runs whatever the screen starts next.
		ReflectionHelpers.callInstanceMethod(Activity.class, screen, "dispatchRequestPermissionsResult",
				ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, granted));
		ShadowLooper.idleMainLooper();
	}

	/** A small JPEG picture in the file. */
	private static File jpeg(File file) throws Exception {
		// An 8 by 6 ARGB bitmap is compressed to JPEG at quality 90. This is enough for the app to
		// decode it as a picture.
		Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static EditPlace editPlace(String gw, String place) throws Exception {
		PlaceDetail detail = open(PlaceDetail.class, new Intent().putExtra("GatewayId", gw).putExtra("PlaceId", place));
		// The edit button is tapped only after the detail has its node-list fragment, so the
		// screen has loaded its place.
		until(() -> detail.findViewById(R.id.fragment_place_detail_node_list) != null);
		clearStarted();
		tap(detail, R.id.place_detail_edit_btn);
		return open(EditPlace.class, started(EditPlace.class));
	}

	private static AssignNodes assignNodes(PlaceDetail detail) {
		clearStarted();
		// The assign button starts AssignNodes, which is opened from the intent it was given.
		tap(detail, R.id.place_detail_assign_btn);
		return open(AssignNodes.class, started(AssignNodes.class));
	}

	/**
	 * The plug and smoke protocol lists show one row per change of state, newest first. The
	 * weather chart draws its maximum and minimum lines over the same x range. The air-quality
	 * chart has one overlay after a pause and resume.
	 */
	@Test
	public void theSensorDetailsListWhenEachStateBeganAndDrawTheirChartsOnce() throws Exception {
		String gw = "100000000013201";
		owner("mechthild", gw);
		logIn("mechthild");
		// Each reading here is sent only once, so the test first waits until the app is subscribed
		// to the gateway's sensors topic.
		until(() -> AppDriver.subscribed(gw + "_sensors"));
		// the plug on, on, off, off and the smoke detector ok, ok, alarm, alarm; then a temperature and an air quality
		long[] at = {now() - 10800, now() - 7200, now() - 3600, now() - 60};
		for (int k = 0; k < 4; k++) {
			H2Cloud.get().report(gw, AppDriver.sensorReading(gw, 3, at[k], 144, k < 2 ? 1 : 0));
			H2Cloud.get().report(gw, AppDriver.sensorReading(gw, 5, at[k], 7, k < 2 ? 1 : 32));
		}
		H2Cloud.get().report(gw, AppDriver.sensorReading(gw, 1, now(), 137, 2150));
		H2Cloud.get().report(gw, AppDriver.sensorReading(gw, 4, now(), 5, 20));
		// The wait holds until the smoke node has all four entries and the air-quality node has at
		// least one. Only then are the detail screens opened.
		until(() -> SensorValueManager.getInstance().getEntries(AppDriver.gatewayNode(gw, 5)).size() == 4 && SensorValueManager.getInstance().getLatestEntry(AppDriver.gatewayNode(gw, 4)) != null);

		SimpleDateFormat time = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		// The states began at at[2] (off/alarm) and at at[0] (on/ok), and row 0 is the newer of
		// the two. The repeats at at[1] and at[3] start no new rows.
		String began = time.format(new Date(at[2] * 1000)) + " " + time.format(new Date(at[0] * 1000));
		ListView plug = AppDriver.rows(AppDriver.sensorDetail(gw, new Node(AppDriver.gatewayNode(gw, 3), null, NodeType.SMART_PLUG)).get(), R.id.fragment_detail_sp_protocoll, 2);
		assertEquals(began, AppDriver.cell(plug, 0, R.id.li_sp_date_text) + " " + AppDriver.cell(plug, 1, R.id.li_sp_date_text));
		ListView smoke = AppDriver.rows(AppDriver.sensorDetail(gw, new Node(AppDriver.gatewayNode(gw, 5), null, NodeType.SMOKE)).get(), R.id.fragment_detail_smoke_protocoll, 2);
		assertEquals(began, AppDriver.cell(smoke, 0, R.id.li_smoke_date_text) + " " + AppDriver.cell(smoke, 1, R.id.li_smoke_date_text));

		// the weather chart's maximum and minimum lines, which run from its left edge past its right one, start and end alike
		SensorDetail weather = AppDriver.sensorDetail(gw, new Node(AppDriver.gatewayNode(gw, 1), null, NodeType.WEATHER)).get();
		until(() -> text(weather, R.id.fragment_weather_current).equals("21.5°C"));
		View chart = weather.findViewById(R.id.fragment_weather_node_detail_chart);
		// The weather chart is measured at exactly 1080 by 600 and drawn on a bitmap of the same
		// size. The shadow canvas then records each line drawn.
		chart.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 1080, 600);
		Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 600, Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		List<String> bounds = new ArrayList<>();
		for (int i = 0; i < shadowOf(canvas).getLinePaintHistoryCount(); i++) {
			ShadowCanvas.LinePaintHistoryEvent line = shadowOf(canvas).getDrawnLine(i);
			// Only horizontal lines whose end lies past x=1080 are kept. These are the maximum and
			// minimum lines.
			if (line.startY == line.stopY && line.stopX > 1080) {
				bounds.add(line.startX + " to " + line.stopX);
			}
		}
		assertEquals(2, bounds.size());
		assertEquals(bounds.get(0), bounds.get(1));

		// the user leaves the air-quality screen and comes back: its chart has one overlay
		ActivityController<SensorDetail> air = AppDriver.sensorDetail(gw, new Node(AppDriver.gatewayNode(gw, 4), null, NodeType.AIR_QUALITY));
		air.pause().resume();
		// The container holds two children after a pause and resume, not more. This means resuming
		// does not add a second overlay.
		assertEquals(2, ((ViewGroup) air.get().findViewById(R.id.fragment_air_quality_detail_chart_container)).getChildCount());
	}

	/**
	 * SensorData min and max skip a DataEntry with no measurements, so the readings 32, none and 1
	 * give a minimum of 1 and a maximum of 32. TimeHelper spells out days, hours and minutes, each
	 * followed by a space.
	 */
	@Test
	public void theSensorScreensHelpersPassOverAReadingWithoutValueAndCountDaysBeyondAWeek() {
		// smoke readings of a node, the middle one without data
		Node node = new Node("300000000100121", null, NodeType.SMOKE);
		SensorData readings = new SensorData(new ArrayList<>(Arrays.asList(new DataEntry(Arrays.asList(new Measurement(32.0, UnitOfMeasurement.SMOKE_STATUS)), 1, node),
				new DataEntry(new ArrayList<Measurement>(), 2, node), new DataEntry(Arrays.asList(new Measurement(1.0, UnitOfMeasurement.SMOKE_STATUS)), 3, node))), node.getId());
		ISensorDataRetriever smoke = new ISensorDataRetriever.SmokeSensorDataRetriever();
		assertEquals(1.0, readings.getMin(smoke), 0);
		assertEquals(32.0, readings.getMax(smoke), 0);

		// ten days, two hours and five minutes
		assertEquals("10 " + string(R.string.days) + " 2 " + string(R.string.hours) + " 5 " + string(R.string.minutes) + " ",
				TimeHelper.getStringSince(0, ((10 * 24 + 2) * 60 + 5) * 60000L, app));
	}

	/**
	 * A temperature of -500 is shown as "-5°C". The temperature ring's first slice takes the
	 * reading's share of the range -50 to 50.
	 */
	@Test
	public void theWeatherRingsShowAReadingBelowZeroAsItsShareOfTheRange() throws Exception {
		String gw = "100000000330003";
		String porch = ownerWithPlace("malin", gw, "Porch", "l", "300000003300031");
		logIn("malin");
		list(open(PlaceOverview.class, new Intent()), R.id.place_overview_places_list, 2);
		PlaceDetail screen = open(PlaceDetail.class, new Intent().putExtra("GatewayId", gw).putExtra("PlaceId", porch));
		final ListView rows = list(screen, R.id.fragment_place_detail_node_list, 1);
		report(gw, "{\"node_id\":300000003300031,\"timestamp\":" + now() + ",\"sensors\":[{\"sensor_type\":137,\"value\":-500},{\"sensor_type\":133,\"value\":4500},{\"sensor_type\":142,\"value\":101300}]}",
				() -> shown(rows, 0).findViewById(R.id.li_place_detail_weather_detail).isShown());
		View row = shown(rows, 0);
		assertEquals("-5°C", rowText(row, R.id.li_place_detail_weather_temperature_text));
		// -5 lies 45 into the range of -50 to 50: 45 % of the ring
		assertEquals(162, ((PieChart) row.findViewById(R.id.li_place_detail_weather_temperature_chart)).getDrawAngles()[0], 0.01);
	}

	/**
	 * The library button first asks for storage, then for the camera, and after both opens a
	 * chooser. With a camera app registered, the photo button targets it directly. The photo sent
	 * back after the screen is recreated still becomes the place image, and the place is saved
	 * under the name typed afterwards.
	 */
	@Test
	public void theLibraryOpensOnceItsPermissionsAreGrantedAndAPhotoOutlivesTheScreenMadeAgain() throws Exception {
		String gw = "100000000330004";
		owner("mattis", gw);
		logIn("mattis");
		ActivityController<AddPlace> controller = Robolectric.buildActivity(AddPlace.class, new Intent().putExtra(AddPlace.PARAMETER_TARGET_GATEWAY_ID, gw).putExtra(AddPlace.PARAMETER_TARGET_GATEWAY_NAME, gw)).setup();
		AddPlace screen = controller.get();
		tap(screen, R.id.add_place_register_next);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(screen, R.id.add_place_choose_image_media_lib_btn);
		answer(screen, Manifest.permission.READ_EXTERNAL_STORAGE);
		tap(screen, R.id.add_place_choose_image_media_lib_btn);
		answer(screen, Manifest.permission.CAMERA);
		Intent next;
		// Permission requests come before the library intent in the queue and are skipped. What
		// follows must be the chooser.
		do {
			next = shadowOf(screen).getNextStartedActivityForResult().intent;
		} while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
		assertEquals(Intent.ACTION_CHOOSER, next.getAction());

		// with both permissions the photo button asks the phone's camera app itself
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "org.example.camera";
		camera.activityInfo.name = "org.example.camera.Shoot";
		// Registering a resolver for ACTION_IMAGE_CAPTURE lets the app find a camera activity to
		// start.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		tap(screen, R.id.add_place_choose_image_take_photo_btn);
		Intent shoot = shadowOf(screen).getNextStartedActivityForResult().intent;
		byte[] bytes = Files.readAllBytes(jpeg(new File(app.getCacheDir(), "photo.jpg")).toPath());
		// A supplier gives a new stream of the same bytes each time the photo URI is opened, so
		// the photo can be read more than once.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT), () -> new ByteArrayInputStream(bytes));
		// the system makes the screen again while the camera app is in front
		controller.recreate();
		shadowOf(controller.get()).receiveResult(shoot, Activity.RESULT_OK, null);
		assertTrue(imageFragment(controller.get()).getCurrentImage().getImageUri().startsWith("file:"));
		// the photo and the name typed on the screen made again are what the place is saved with
		String place = save(controller.get(), "Loft");
		// The saved image is not a resource image, so it is the photo rather than a default
		// picture.
		assertFalse(BosHelper.getAssignmentForGatewayIdAndPlaceId(app, gw, place).getImage().isResourceImage());
		assertEquals("Loft", place("mattis", gw, place).getName());
	}

	/**
	 * After the system recreates the overview, a pull on its refresh container must end with the
	 * page no longer refreshing. The test sets refreshing to true by hand before the pull.
	 */
	@Test
	public void anOverviewMadeAgainByTheSystemTakesAPull() throws Exception {
		owner("mads", "100000000330005");
		logIn("mads");
		ActivityController<PlaceOverview> controller = Robolectric.buildActivity(PlaceOverview.class, new Intent()).setup();
		list(controller.get(), R.id.place_overview_places_list, 1);
		// the system makes the screen again, and the user pulls its page: the pull ends
		controller.recreate();
		SwipeRefreshLayout page = (SwipeRefreshLayout) controller.get().findViewById(R.id.fragment_refresh_container);
		page.setRefreshing(true);
		pull(controller.get(), R.id.fragment_refresh_container);
		assertFalse(page.isRefreshing());
	}

	/**
	 * The first place's "nodes" field is removed from the serialized permission, which is then put
	 * back into the cache. The overview card and the detail must show their no-nodes views.
	 * Assigning the gateway's single listed node must then store it in that place.
	 */
	@Test
	public void aPlaceThatTheCloudSendsWithoutANodeListShowsNoNodesAndTakesTheNodesAssignedToIt() throws Exception {
		String gw = "100000000370001";
		owner("milo", gw);
		String attic = newPlace("milo", gw, "Attic", "l", null);
		logIn("milo");
		// the cloud's answer leaves out the place's node list
		Gson gson = AppSerializationHelper.createGson();
		// The permission is serialized with the app's own Gson, so the edited JSON reads back into
		// a Permission in the same form the app parses.
		JsonObject answer = gson.toJsonTree(permissions("milo", gw).get(0)).getAsJsonObject();
		answer.getAsJsonObject("target").getAsJsonArray("places").get(0).getAsJsonObject().remove("nodes");
		PermissionsCache.getInstance().setPermissions(Arrays.asList(gson.fromJson(answer, Permission.class)));
		ListView cards = list(open(PlaceOverview.class, new Intent()), R.id.place_overview_places_list, 2);
		assertTrue(shown(cards, 0).findViewById(R.id.item_place_overview_no_nodes).isShown());
		clearStarted();
		cards.performItemClick(shown(cards, 0), 0, 0);
		PlaceDetail detail = open(PlaceDetail.class, started(PlaceDetail.class));
		until(() -> detail.findViewById(R.id.fragment_place_detail_no_nodes) != null && detail.findViewById(R.id.fragment_place_detail_no_nodes).isShown());
		AssignNodes assign = assignNodes(detail);
		// Only one node is offered on this gateway, so the list waits for exactly one row.
		ListView rows = list(assign, R.id.assign_nodes_list, 1);
		rows.performItemClick(shown(rows, 0), 0, 0);
		tap(assign, R.id.assign_nodes_save);
		until(assign::isFinishing);
		// The place that had no node list now holds exactly the assigned node.
		assertEquals("[300000003700011]", nodeIds(place("milo", gw, attic)).toString());
	}
}
