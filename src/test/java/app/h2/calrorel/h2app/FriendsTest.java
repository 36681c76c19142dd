/*
 * Robolectric tests that drive the app's friend and invitation screens, with users set up through
 * the AppDriver helpers and the cloud calls made by the private helpers at the end. Each test
 * first creates accounts, gateways and invitations, then switches users with logIn, opens screens
 * and checks rows and text. The private helpers build on one another: shares is owns, then
 * invites, then accepts, and guests is account, then invites, for each name. Wherever a test reads
 * a launched screen with started, clearStarted is called just before the tap that launches it.
 */
package app.h2.calrorel.h2app;

import static app.h2.calrorel.h2app.AppDriver.account;
import static app.h2.calrorel.h2app.AppDriver.cell;
import static app.h2.calrorel.h2app.AppDriver.clearStarted;
import static app.h2.calrorel.h2app.AppDriver.cloud;
import static app.h2.calrorel.h2app.AppDriver.logIn;
import static app.h2.calrorel.h2app.AppDriver.open;
import static app.h2.calrorel.h2app.AppDriver.owns;
import static app.h2.calrorel.h2app.AppDriver.pull;
import static app.h2.calrorel.h2app.AppDriver.row;
import static app.h2.calrorel.h2app.AppDriver.rows;
import static app.h2.calrorel.h2app.AppDriver.settle;
import static app.h2.calrorel.h2app.AppDriver.started;
import static app.h2.calrorel.h2app.AppDriver.tap;
import static app.h2.calrorel.h2app.AppDriver.text;
import static app.h2.calrorel.h2app.AppDriver.type;
import static app.h2.calrorel.h2app.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.h2.calrorel.h2app.cloud.integration.data.PermissionsCache;
import de.calrorel.h2.api.bos.Permission;
import standin.H2Cloud;

/**
 * Jobs 29 to 37: invitations to a gateway, the friends list and a friend's detail, removing a
 * friend or one gateway of his, and the users of one gateway; each between two users.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	/**
	 * Checks the whole path from fabian's invite screen to finn's invitation row, then checks that
	 * a reused row keeps the name it was last bound to.
	 */
	@Test
	public void aFriendInvitedByNameSeesTheInvitationWithTheOwnersName() throws Exception {
		account("finn");
		account("fabian");
		owns("fabian", "100000000030001", "Boathouse");
		logIn("fabian");
		Friends friends = open(Friends.class, new Intent());
		// Cleared right before the tap, so the started lookup that follows is paired with this
		// tap.
		clearStarted();
		tap(friends, R.id.friends_add);
		InviteFriend invite = open(InviteFriend.class, started(InviteFriend.class));
		// fabian owns one gateway, so the spinner must offer exactly one before the name is typed
		// and sent.
		gateways(invite, 1);
		type(invite, R.id.invite_friend_data_name_txt, "finn");
		tap(invite, R.id.invite_friend_btn);
		// The test expects the success container to appear first and the screen to finish after
		// it.
		until(() -> invite.findViewById(R.id.invite_friend_success_container).getVisibility() == View.VISIBLE);
		until(invite::isFinishing);

		logIn("finn");
		// Exactly one invitation row is expected, from fabian for Boathouse.
		ListView list = rows(open(Invitations.class, new Intent()), R.id.invitations_gateway_list, 1);
		View row = row(list, 0);
		until(() -> cell(row, R.id.li_invitation_permission_type).equals("Invited by fabian"));

		// a row scrolled on to fabian's invitation keeps his name when the owner of the one before is named late
		account("fritjof");
		// Hut gives finn a second invitation, from a second owner, so the refreshed list should
		// hold two rows with different owner names.
		owns("fritjof", "100000000030013", "Hut");
		invites("fritjof", "finn", "100000000030013");
		// The newly opened screen is expected to show one row at first; the pull on the refresh
		// container then asks for the list again.
		Invitations invitations = open(Invitations.class, new Intent());
		rows(invitations, R.id.invitations_gateway_list, 1);
		pull(invitations, R.id.refresh_container);
		// the new list is loaded; the screen shows it while the cloud is slow to answer
		while (PermissionsCache.getInstance().getPermissions() == null || PermissionsCache.getInstance().getPermissions().size() < 2) {
			Thread.sleep(20);
		}
		final ListView both;
		final int hut;
		final View recycled;
		// The cloud's monitor is held for the whole block, so the row building below runs while
		// the cloud is blocked on that monitor.
		synchronized (H2Cloud.get()) {
			both = rows(invitations, R.id.invitations_gateway_list, 2);
			// Picks Hut's position by its gateway id: if item 0 is Hut, hut is 0 and the other row
			// is 1; otherwise hut is 1 and fabian's row is 0.
			hut = "100000000030013".equals(((Permission) both.getAdapter().getItem(0)).getTarget().getGatewayId()) ? 0 : 1;
			// A view is first built for Hut, then passed back as the convert view for the other
			// position, which rebinds it to fabian's invitation as a scrolled row would be.
			recycled = both.getAdapter().getView(hut, null, both);
			both.getAdapter().getView(1 - hut, recycled, both);
			until(() -> cell(recycled, R.id.li_invitation_permission_type).equals("Invited by fabian"));
		}
		// Outside the lock, a fresh view for Hut must in time show fritjof's name.
		View fresh = row(both, hut);
		until(() -> cell(fresh, R.id.li_invitation_permission_type).equals("Invited by fritjof"));
		settle();
		// After settling, a late name answer for Hut must not have overwritten the reused row,
		// which now belongs to fabian.
		assertEquals("Invited by fabian", cell(recycled, R.id.li_invitation_permission_type));
	}

	/**
	 * felicia owns Barn, shared with fiete, so she has one gateway to offer while fiete has none.
	 */
	@Test
	public void anInvitationNeedsAKnownNameAndAGatewayOfMyOwn() throws Exception {
		account("fiete");
		account("felicia");
		shares("felicia", "fiete", "100000000030002", "Barn");
		logIn("felicia");
		InviteFriend invite = open(InviteFriend.class, new Intent());
		gateways(invite, 1);
		type(invite, R.id.invite_friend_data_name_txt, "fnobody");
		tap(invite, R.id.invite_friend_btn);
		// An unknown name shows the not-found status and leaves the invite button on screen for
		// another try.
		until(() -> text(invite, R.id.invite_friend_status_txt).equals("User not found."));
		assertTrue(invite.findViewById(R.id.invite_friend_btn).isShown());

		// fiete may use felicia's gateway but owns none
		logIn("fiete");
		InviteFriend none = open(InviteFriend.class, new Intent());
		// Zero gateways are expected for fiete, so the button must be disabled and the tap below
		// must not create anything.
		gateways(none, 0);
		type(none, R.id.invite_friend_data_name_txt, "felicia");
		assertFalse(none.findViewById(R.id.invite_friend_btn).isEnabled());
		tap(none, R.id.invite_friend_btn);
		Friends friends = open(Friends.class, new Intent());
		// The friends screen for fiete must show its empty state.
		until(() -> friends.findViewById(R.id.friends_no_friends_container).isShown());
	}

	/**
	 * Each of three guests accepts the same invitation from a different screen: the invitations
	 * list, the notification overview and the gateway screen.
	 */
	@Test
	public void anInvitationIsAcceptedFromEachScreenThatOffersIt() throws Exception {
		account("felix");
		owns("felix", "100000000030003", "Lakehouse");
		// The place Kitchen is added first, so an accepted gateway can be recognised by its first
		// place in the place overview.
		cloud("felix", "IInfrastructureManagement/addPlace", "{\"arg0\":\"100000000030003\",\"arg1\":\"Kitchen\",\"arg2\":\"\",\"arg3\":\"k\"}");
		guests("felix", "100000000030003", "fiona", "frank", "fritz");

		logIn("fiona");
		Invitations invitations = open(Invitations.class, new Intent());
		ListView list = rows(invitations, R.id.invitations_gateway_list, 1);
		press(list, 0, R.id.li_invitation_permission_accept_btn);
		rows(invitations, R.id.invitations_gateway_list, 0);
		seesThePlace("Kitchen");

		logIn("frank");
		NotificationOverview notifications = open(NotificationOverview.class, new Intent());
		press(rows(notifications, R.id.notification_overview_list, 1), 0, R.id.li_notification_accept_btn);
		rows(notifications, R.id.notification_overview_list, 0);
		seesThePlace("Kitchen");

		logIn("fritz");
		EditGateway edit = open(EditGateway.class, new Intent().putExtra(EditGateway.GATEWAY_ID, "100000000030003"));
		until(() -> edit.findViewById(R.id.edit_gateway_invitation_nav_container).isShown());
		// The gateway has not been named by the guest yet, so the owner-based name is shown; the
		// last assertion checks that the accepted gateway's pager title still carries it.
		assertEquals("Gateway of felix", text(edit, R.id.edit_gateway_name_txt));
		tap(edit, R.id.edit_gateway_accept_btn);
		until(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("Gateway of felix", seesThePlace("Kitchen"));
	}

	/**
	 * Only the invitations list asks for confirmation before declining; the notification and
	 * gateway screens decline on the tap alone.
	 */
	@Test
	public void aDeclinedInvitationGoesAwayOnEachScreenThatOffersIt() throws Exception {
		account("fenja");
		owns("fenja", "100000000030004", "Mill");
		guests("fenja", "100000000030004", "falk", "ferdi", "fred");

		logIn("falk");
		Invitations invitations = open(Invitations.class, new Intent());
		press(rows(invitations, R.id.invitations_gateway_list, 1), 0, R.id.li_invitation_permission_remove_btn);
		yes();
		rows(invitations, R.id.invitations_gateway_list, 0);
		assertTrue(invitations.findViewById(R.id.invitations_no_permission_container).isShown());

		logIn("ferdi");
		NotificationOverview notifications = open(NotificationOverview.class, new Intent());
		press(rows(notifications, R.id.notification_overview_list, 1), 0, R.id.li_notification_decline_btn);
		rows(notifications, R.id.notification_overview_list, 0);

		logIn("fred");
		EditGateway edit = open(EditGateway.class, new Intent().putExtra(EditGateway.GATEWAY_ID, "100000000030004"));
		until(() -> edit.findViewById(R.id.edit_gateway_invitation_nav_container).isShown());
		tap(edit, R.id.edit_gateway_decline_btn);
		until(edit::isFinishing);

		logIn("fenja");
		// invites made each guest fenja's friend, so three rows remain, and after three declines
		// none of them shares a gateway.
		ListView friends = rows(open(Friends.class, new Intent()), R.id.friends_list, 3);
		for (int i = 0; i < 3; i++) {
			assertEquals("No shared gateways", cell(friends, i, R.id.li_friend_gateways));
		}
	}

	@Test
	public void anInvitationWithdrawnMeanwhileStaysOnTheGatewayScreen() throws Exception {
		account("fabienne");
		account("fynn");
		owns("fynn", "100000000030011", "Loft");
		invites("fynn", "fabienne", "100000000030011");
		logIn("fabienne");
		EditGateway edit = open(EditGateway.class, new Intent().putExtra(EditGateway.GATEWAY_ID, "100000000030011"));
		until(() -> edit.findViewById(R.id.edit_gateway_invitation_nav_container).isShown());
		// The invitation is withdrawn after the screen shows it but before accept is tapped, so
		// the accept meets an invitation that no longer exists.
		cloud("fynn", "IInfrastructureManagement/revokeInvitation", "{\"arg0\":\"fabienne\",\"arg1\":\"100000000030011\"}");
		tap(edit, R.id.edit_gateway_accept_btn);

		// Once refreshing stops, the screen must stay open with the invitation section still
		// shown.
		until(() -> !edit.isRefreshing());
		assertFalse(edit.isFinishing());
		assertTrue(edit.findViewById(R.id.edit_gateway_invitation_nav_container).isShown());
	}

	/**
	 * frieda holds two accepted gateways and fanny only an invitation, so the list shows two
	 * friends with different states.
	 */
	@Test
	public void theFriendsListAndAFriendsDetailShowTheGatewaysAndTheirState() throws Exception {
		account("frieda");
		account("fanny");
		account("florian");
		shares("florian", "frieda", "100000000030005", "Garden");
		shares("florian", "frieda", "100000000030006", "Garage");
		invites("florian", "fanny", "100000000030005");
		logIn("florian");
		Friends friends = open(Friends.class, new Intent());
		ListView list = rows(friends, R.id.friends_list, 2);
		assertEquals("frieda", cell(list, 0, R.id.li_friend_name));
		// The friend's gateway names are joined with " | " in the order they were shared.
		assertEquals("Garden | Garage", cell(list, 0, R.id.li_friend_gateways));

		FriendDetail detail = detail(friends, 0);
		assertEquals("frieda", text(detail, R.id.friend_detail_name_txt));
		ListView gateways = rows(detail, R.id.friend_detail_gateway_list, 2);
		assertEquals("Garage", cell(gateways, 1, R.id.li_friend_permission_name));
		assertEquals("Accepted", cell(gateways, 1, R.id.li_friend_permission_type));
		// Row 1 is fanny, whose only gateway is still an invitation.
		assertEquals("Invited", cell(rows(detail(friends, 1), R.id.friend_detail_gateway_list, 1), 0, R.id.li_friend_permission_type));
	}

	@Test
	public void aRemovedFriendLosesTheGateway() throws Exception {
		account("filip");
		account("fabio");
		shares("fabio", "filip", "100000000030007", "Chalet");
		logIn("fabio");
		FriendDetail detail = detail(open(Friends.class, new Intent()), 0);
		// Deleting asks for confirmation, answered with yes, after which the detail screen
		// finishes.
		tap(detail, R.id.friend_detail_delete_btn);
		yes();
		until(detail::isFinishing);
		Friends friends = open(Friends.class, new Intent());
		until(() -> friends.findViewById(R.id.friends_no_friends_container).isShown());

		logIn("filip");
		PlaceOverview home = open(PlaceOverview.class, new Intent());
		// With the friendship gone, filip's place overview must show its no-gateways state.
		until(() -> home.findViewById(R.id.place_overview_no_gateways_container).isShown());
	}

	@Test
	public void aRevokedGatewayLeavesTheFriendTheOthers() throws Exception {
		account("freya");
		account("folke");
		shares("folke", "freya", "100000000030008", "North");
		shares("folke", "freya", "100000000030009", "South");
		logIn("folke");
		FriendDetail detail = detail(open(Friends.class, new Intent()), 0);
		ListView gateways = rows(detail, R.id.friend_detail_gateway_list, 2);
		// Removes North, the first of folke's two gateways shared with freya.
		press(gateways, 0, R.id.li_friend_permission_remove_btn);
		yes();
		rows(detail, R.id.friend_detail_gateway_list, 1);
		// The same ListView is read again, now holding South at row 0.
		assertEquals("South", cell(gateways, 0, R.id.li_friend_permission_name));
		ListView list = rows(open(Friends.class, new Intent()), R.id.friends_list, 1);
		until(() -> cell(list, 0, R.id.li_friend_gateways).equals("South"));

		logIn("freya");
		ViewPager pager = (ViewPager) open(PlaceOverview.class, new Intent()).findViewById(R.id.place_overview_pager);
		until(() -> pager.getAdapter().getCount() == 1);
		// freya's pager must drop to one page, titled South.
		assertEquals("South", pager.getAdapter().getPageTitle(0));
	}

	/**
	 * Checks the gateway's user list from both sides, and that the add button of the Shed screen
	 * preselects Shed on the invite screen.
	 */
	@Test
	public void theUsersOfAGatewayAreListedForTheOwnerAndTheGuest() throws Exception {
		account("flora");
		account("falko");
		shares("falko", "flora", "100000000030010", "Attic");
		owns("falko", "100000000030012", "Shed");

		logIn("falko");
		assertEquals("flora", cell(users("100000000030010"), 0, R.id.li_friend_name));
		// the add button of the second of his gateways invites to that one
		EditGateway shed = open(EditGateway.class, new Intent().putExtra(EditGateway.GATEWAY_ID, "100000000030012"));
		until(() -> shed.findViewById(R.id.fragment_gateway_friends_add_friend_btn) != null);
		clearStarted();
		tap(shed, R.id.fragment_gateway_friends_add_friend_btn);
		InviteFriend invite = open(InviteFriend.class, started(InviteFriend.class));
		// falko owns two gateways, Attic and Shed, so both must be offered before the selection is
		// read.
		gateways(invite, 2);
		Spinner spinner = (Spinner) invite.findViewById(R.id.invite_friend_data_gateway_txt);
		// The selected spinner item must be the Shed gateway, the one whose screen was opened.
		assertEquals("100000000030012", ((Permission) spinner.getSelectedItem()).getTarget().getGatewayId());
		logIn("flora");
		assertEquals("falko", cell(users("100000000030010"), 0, R.id.li_friend_name));
	}

	@Test
	public void aFriendDetailWithoutAReadableFriendCloses() {
		// Without the friend extra the detail screen finishes during create; a malformed JSON
		// value in that extra must close it the same way.
		assertTrue(Robolectric.buildActivity(FriendDetail.class, new Intent()).create().get().isFinishing());
		Intent broken = new Intent().putExtra(FriendDetail.PARAMETER_ASSIGNMENT, "{broken");
		assertTrue(Robolectric.buildActivity(FriendDetail.class, broken).create().get().isFinishing());
	}

	/** The owner's gateway, accepted by the friend, who gave it the owner's name. */
	private static void shares(String owner, String friend, String gateway, String name) {
		// The steps run in this order because acceptance needs the invitation, which needs the
		// gateway to exist.
		owns(owner, gateway, name);
		invites(owner, friend, gateway);
		accepts(friend, gateway, name);
	}

	/** New users, each invited to the owner's gateway. */
	private static void guests(String owner, String gateway, String... guests) {
		// Every guest is a new account, then invited; with no names nothing is created.
		for (String guest : guests) {
			account(guest);
			invites(owner, guest, gateway);
		}
	}

	/** The owner's invitation, as job 34 sends it. */
	private static void invites(String owner, String friend, String gateway) {
		// The friend is added before the invite call. Both names are placed in the JSON text
		// unescaped, so callers pass plain names without quotes.
		cloud(owner, "IUserManagement/addFriend", "{\"arg0\":\"" + friend + "\"}");
		cloud(owner, "IInfrastructureManagement/invite", "{\"arg0\":\"" + friend + "\",\"arg1\":\"" + gateway + "\"}");
	}

	/** The friend's acceptance under a name of his own, as job 30 from EditGateway makes it. */
	private static void accepts(String friend, String gateway, String name) {
		// The acceptance comes first; naming the gateway follows under the friend's account.
		cloud(friend, "IInfrastructureManagement/acceptInvitation", "{\"arg0\":\"" + gateway + "\"}");
		cloud(friend, "IInfrastructureManagement/nameGateway", "{\"arg0\":\"" + gateway + "\",\"arg1\":\"" + name + "\"}");
	}

	/** Waits until the invite screen offers this many gateways. */
	private static void gateways(InviteFriend invite, int count) throws Exception {
		Spinner spinner = (Spinner) invite.findViewById(R.id.invite_friend_data_gateway_txt);
		// Both a present adapter and the exact count are needed; a count above the expected one
		// never matches.
		until(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == count);
	}

	/**
	 * Clicks the view with the given id inside the given row, then idles the main looper so the
	 * work posted by the click runs before the caller checks.
	 */
	private static void press(ListView list, int row, int id) {
		row(list, row).findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Answers yes in the dialog that asks. */
	private static void yes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the work queued by the positive answer runs before the next
		// step.
		ShadowLooper.idleMainLooper();
	}

	/** Taps the friend in the friends list and answers the detail screen it opens. */
	private static FriendDetail detail(Friends friends, int row) throws Exception {
		ListView list = (ListView) friends.findViewById(R.id.friends_list);
		// Waits until the adapter has more than row entries, so the row index is valid.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
		clearStarted();
		// The click gets a view built by the adapter, with both the position and the id set to the
		// row index.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return open(FriendDetail.class, started(FriendDetail.class));
	}

	/** Waits until the place overview shows one gateway with the place first, and answers its title. */
	private static String seesThePlace(String place) throws Exception {
		PlaceOverview home = open(PlaceOverview.class, new Intent());
		ViewPager pager = (ViewPager) home.findViewById(R.id.place_overview_pager);
		until(() -> pager.getAdapter().getCount() == 1);
		until(() -> {
			// the pager makes its pages when it is laid out, in a frame
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			ListView places = (ListView) home.findViewById(R.id.place_overview_places_list);
			return places != null && places.getCount() > 0;
		});
		assertEquals(place, cell((ListView) home.findViewById(R.id.place_overview_places_list), 0, R.id.item_place_overview_name_txt));
		CharSequence title = pager.getAdapter().getPageTitle(0);
		// Returns the title as a String, or null when the adapter gives no title.
		return title == null ? null : title.toString();
	}

	/** The users of the gateway, as its screen lists them. */
	private static ListView users(String gateway) throws Exception {
		EditGateway edit = open(EditGateway.class, new Intent().putExtra(EditGateway.GATEWAY_ID, gateway));
		// Waits for the friends list of the gateway screen to exist, then for exactly one user
		// row.
		until(() -> edit.findViewById(R.id.fragment_gateway_friends_friends_list) != null);
		return rows(edit, R.id.fragment_gateway_friends_friends_list, 1);
	}
}
