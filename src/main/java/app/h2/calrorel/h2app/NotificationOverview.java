/*
 * Lists the user's notifications and lets each be acted on, fetching the list with a background
 * task and rebuilding the list adapter on the UI thread when it finishes. Invitation rows offer
 * accept and decline, while rule alarm rows offer dismiss, and every action starts its own task
 * and ends by reloading the list. A reload happens on each resume and, while the screen is
 * resumed, on every "New_Notification" message, since the observer is registered in onResume and
 * removed in onPause. Tapping a rule notification opens SensorDetail for that notification's
 * gateway, place and node, passed as JSON extras.
 */
package app.h2.calrorel.h2app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.h2.calrorel.h2app.messaging.MessagingService;
import app.h2.calrorel.h2app.notifications.Notification;
import app.h2.calrorel.h2app.tasks.AcceptInvitationTask;
import app.h2.calrorel.h2app.tasks.AcknowledgeRuleTask;
import app.h2.calrorel.h2app.tasks.DeclineInvitationTask;
import app.h2.calrorel.h2app.tasks.GetAllNotificationsTask;
import app.h2.calrorel.h2app.tasks.GetUsernameTask;
import app.h2.calrorel.h2app.tasks.ITaskListener;
import app.h2.calrorel.h2app.utility.BosHelper;

import com.google.gson.Gson;

import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.Place;
import de.calrorel.h2.api.bos.Rule;

import java.util.List;

public class NotificationOverview extends LoggedInBaseActivity {

	private List<Notification> notifications;
	private DrawerLayout drawerLayout;
	private ListView notificationsList;
	/**
	 * Replaced by a new adapter on every successful load; the item click listener reads rows from
	 * whichever adapter is current.
	 */
	private NotificationsAdapter adapter;
	private View noNotificationsContainer;
	private ImageView menuBtn;
	/**
	 * Holds the fetch most recently started by loadItems, so the next load can interrupt it before
	 * starting another.
	 */
	private GetAllNotificationsTask getNotificationsTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_overview);

		menuBtn = (ImageView)findViewById(R.id.notification_overview_menu);

		noNotificationsContainer = findViewById(R.id.notification_overview_no_notifications_container);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		notificationsList = (ListView)findViewById(R.id.notification_overview_list);

		// Only rule notifications open a detail screen; invitation rows are handled by their own
		// buttons in the adapter.
		notificationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Notification n = adapter.getItem(position);

				if (n == null)
					return;
					
				if (n instanceof Notification.RuleNotification) {
					Notification.RuleNotification rn = (Notification.RuleNotification)n;
					Gson gson = new Gson();

					// Without both a gateway and a node no detail screen can be built, so the tap
					// is ignored.
					if (rn.getGateway() == null || rn.getNode() == null)
						return;

					Intent intent = new Intent(NotificationOverview.this, SensorDetail.class);
					intent.putExtra("Parameter_Gateway_Id", rn.getGateway().getGatewayId());
					Place place = rn.getPlace();
					// A notification without a place gets its gateway's unassigned-nodes place, so
					// SensorDetail always receives a place.
					if (place == null)
						place = BosHelper.createUnassignedNodesPlace(rn.getGateway());
					intent.putExtra("Parameter_Place", gson.toJson(place));
					intent.putExtra("Parameter_Node", gson.toJson(rn.getNode()));
					startActivity(intent);
				}
			}
		});

		menuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(Gravity.LEFT);
			}
		});
	}

	@Override
	protected void onCurrentPermissionsAvailable(List<Permission> permissions) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
		// Registered after the first refresh and removed in onPause, so new-notification messages
		// only trigger reloads while the screen is in the foreground.
		MessagingService.getInstance().registerObserver("New_Notification", this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MessagingService.getInstance().unregisterObserver("New_Notification", this);
	}

	@Override
	public void onMessage(String message, Object messageObject) {
		super.onMessage(message, messageObject);
		// Other messages are passed only to the base class.
		if (message.equals("New_Notification")) {
			refresh();
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		// A failure while starting the load is printed instead of propagated, so a refresh can't
		// end the activity.
		try {
			loadItems();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadItems() {

		// Interrupts the previous fetch and drops the reference before a new one replaces it.
		if (getNotificationsTask != null)
		{
			try {
				getNotificationsTask.interrupt();
				getNotificationsTask = null;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		getNotificationsTask = new GetAllNotificationsTask(getCloudConnection(), new ITaskListener<List<Notification>>() {
			@Override
			public void notifyDone(final Boolean success, String message, final List<Notification> result) {
				// The listener may be called off the UI thread, so every view change is posted to
				// it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setRefreshing(false);
						// A failed fetch looks the same as an empty one: the empty-state container
						// shows and the list loses its adapter.
						if (!success)
						{
							noNotificationsContainer.setVisibility(View.VISIBLE);
							notificationsList.setAdapter(null);
						} else {
							adapter = new NotificationsAdapter(NotificationOverview.this, result);
							notificationsList.setAdapter(adapter);
							// For example, 3 results hide the empty-state container, while 0
							// results leave it visible over the empty list.
							noNotificationsContainer.setVisibility(result.size() > 0 ? View.GONE : View.VISIBLE);
						}
					}
				});
			}
		});
		getNotificationsTask.start();
	}

	/**
	 * Binds each row by notification type: invitations get accept and decline buttons, and every
	 * other notification is shown as a rule alarm with a dismiss button.
	 */
	public class NotificationsAdapter extends ArrayAdapter<Notification> {

		public NotificationsAdapter(Context context, List<Notification> notifications) {
			super(context, R.layout.list_item_notification, notifications);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final Notification item = getItem(position);

			NotificationListItemViewHolder holder;

			View rowView;

			// New rows are inflated once and their views cached in a holder in the row's tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				LayoutInflater li = (LayoutInflater) getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
				rowView = li.inflate(R.layout.list_item_notification, parent, false);
				holder = new NotificationListItemViewHolder();
				holder.icon = (ImageView) rowView.findViewById(R.id.li_notification_notification_icon);
				holder.title = (TextView) rowView.findViewById(R.id.li_notification_title);
				holder.text = (TextView) rowView.findViewById(R.id.li_notification_text);
				holder.acceptBtn = rowView.findViewById(R.id.li_notification_accept_btn);
				holder.declineBtn = rowView.findViewById(R.id.li_notification_decline_btn);
				holder.dismissBtn = rowView.findViewById(R.id.li_notification_dismiss_btn);
				rowView.setTag(holder);
			} else {
				rowView = convertView;
				holder = (NotificationListItemViewHolder)rowView.getTag();
			}

			// the item the text shows now, so a late inviter name for a recycled row's old item is dropped
			holder.text.setTag(item);
			if (item instanceof Notification.InvitationNotification)
			{
				holder.icon.setImageResource(R.drawable.ic_email_black_48dp);
				holder.title.setText(getString(R.string.new_invitation));
				final Notification.InvitationNotification n = (Notification.InvitationNotification)item;
				final TextView messageTxt = holder.text;
				// a recycled row's old text goes until the inviter's name arrives
				messageTxt.setText("");
				(new GetUsernameTask(getCloudConnection(), n.getOwner().getUserId(), new ITaskListener<String>() {
					@Override
					public void notifyDone(Boolean success, String message, final String result) {
						// On a failed lookup the text stays empty.
						if (success)
						{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (messageTxt.getTag() == n)
										messageTxt.setText(result + " " + getString(R.string.has_invited_you));
								}
							});

						}
					}
				})).start();
				holder.text.setTextColor(ContextCompat.getColor(getContext(), R.color.highlight));
				holder.acceptBtn.setVisibility(View.VISIBLE);
				holder.declineBtn.setVisibility(View.VISIBLE);
				holder.dismissBtn.setVisibility(View.GONE);

				// Listeners are set again on every bind, so a recycled row always acts on the item
				// it now shows.
				holder.acceptBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The list reloads after the task reports back, whether or not the
						// invitation was accepted.
						setRefreshing(true);
						(new AcceptInvitationTask(getCloudConnection(), n.getGatewayId(), new ITaskListener<Void>() {
							@Override
							public void notifyDone(Boolean success, String message, Void result) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										refresh();
									}
								});
							}
						})).start();
					}
				});

				// Decline mirrors accept: the refresh indicator starts and the list reloads
				// whatever the outcome.
				holder.declineBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setRefreshing(true);
						(new DeclineInvitationTask(getCloudConnection(), null, n.getGatewayId(), new ITaskListener<Void>() {
							@Override
							public void notifyDone(Boolean success, String message, Void result) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										refresh();
									}
								});
							}
						})).start();
					}
				});

			} else {
				// Every notification that isn't an invitation is treated as a rule notification,
				// and this cast requires that.
				final Rule rule = ((Notification.RuleNotification)item).getRule();

				holder.icon.setImageResource(R.drawable.ic_warning_black_48dp);
				holder.title.setText(getString(R.string.sensor_alarm));
				// The node's formatted name followed by the out-of-normal text.
				holder.text.setText(rule.getNode().getFormattedName() + " " + getString(R.string.out_of_normal));
				holder.text.setTextColor(ContextCompat.getColor(getContext(), R.color.highlight));
				holder.acceptBtn.setVisibility(View.GONE);
				holder.declineBtn.setVisibility(View.GONE);
				holder.dismissBtn.setVisibility(View.VISIBLE);

				// Unlike the other tasks, the acknowledgement is run as an AsyncTask on the shared
				// thread pool rather than with start().
				holder.dismissBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setRefreshing(true);
						(new AcknowledgeRuleTask(getCloudConnection(), rule, new ITaskListener<Void>() {
							@Override
							public void notifyDone(Boolean success, String message, Void result) {
								// The list reloads only after a successful acknowledgement; a failed
								// one ends the refreshing indicator.
								if (success)
									refresh();
								else
									setRefreshing(false);
							}
						})).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});
			}

			return rowView;
		}
	}

	/**
	 * Cached in each row view's tag so getView looks up the row's views only once per inflated
	 * row.
	 */
	public class NotificationListItemViewHolder {
		private ImageView icon;
		private TextView title;
		private TextView text;
		private View acceptBtn;
		private View declineBtn;
		private View dismissBtn;
	}
}
