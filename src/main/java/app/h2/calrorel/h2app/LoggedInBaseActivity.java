/*
 * Shared behaviour for screens shown after login. onResume subscribes the activity to three
 * message names, and onPause removes it from every message again, so messages arrive only while
 * the activity is in front. The resume step also wires swipe-to-refresh, the navigation drawer and
 * the notification bell, and it hides cloud-only drawer entries when the connection is local.
 * Incoming messages drive the UI: a new notification shows the bell and a card, a connection
 * starts history and rule loading, and a lost connection opens its own screen. Background tasks
 * report through ITaskListener, and their results are moved onto the UI thread with runOnUiThread
 * before any view is touched.
 */
package app.h2.calrorel.h2app;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.cloud.integration.LocalConnection;
import app.h2.calrorel.h2app.cloud.integration.data.DataCache;
import app.h2.calrorel.h2app.cloud.integration.data.PermissionsCache;
import app.h2.calrorel.h2app.controls.IRefreshable;
import app.h2.calrorel.h2app.messaging.IMessageObserver;
import app.h2.calrorel.h2app.messaging.MessagingService;
import app.h2.calrorel.h2app.notifications.Notification;
import app.h2.calrorel.h2app.tasks.GetAllNotificationsTask;
import app.h2.calrorel.h2app.tasks.GetOpenRuleNotifications;
import app.h2.calrorel.h2app.tasks.ITaskListener;
import app.h2.calrorel.h2app.tasks.LoadAllRulesTask;
import app.h2.calrorel.h2app.tasks.LoadPermissionsTask;
import app.h2.calrorel.h2app.tasks.UpdateHistoryTask;
import app.h2.calrorel.h2app.utility.Preferences;

import de.calrorel.h2.api.bos.Permission;

import java.util.ArrayList;
import java.util.List;

/**
 * This base activity is used to handle functions, which are always needed in logged in activities.
 * This includes the connection to the server as well as updating the notification menu.
 */
public abstract class LoggedInBaseActivity extends CloudActivity implements IMessageObserver, IRefreshable {

  public static final Integer REQUEST_CODE_ADD =101;

  public static final String PARAMETER_ACTION = "Action";
  public static final String PARAMETER_VALUE_ACTION_ADDED = "Added";

  private GetOpenRuleNotifications rulesTask;
  /**
   * Set by onCurrentPermissionsAvailable on the UI thread after a successful load; it starts as an
   * empty list, so it is non-null before any load finishes.
   */
  private List<Permission> currentGatewayPermissions = new ArrayList<>();
  private List<Permission> permissions;

  /**
   * Holds the most recently started permissions load; each loadPermissions call replaces it and
   * does not stop the earlier task.
   */
  private LoadPermissionsTask loadTask;
  private List<String> currentConnectedGatewayIds;

  private static String token;

  /**
   * Returns the username, which was last logged in.
   */
  public String getUsername() {
    // Read from the stored preference on each call rather than cached in the activity.
    return Preferences.getInstance().get("LastUsername", this);
  }


  @Override
  protected void onResume() {
    super.onResume();
    // Subscriptions are added on every resume and removed in onPause, so each registration is
    // matched by a removal while the activity is hidden.
    MessagingService.getInstance().registerObserver("Connection_Lost",this);
    MessagingService.getInstance().registerObserver("New_Notification",this);
    MessagingService.getInstance().registerObserver("Connected",this);

    // The refresh container is optional in layouts; a layout without it simply gets no
    // pull-to-refresh.
    final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_container);
    if(refreshLayout != null) {
      refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
          // a pull reloads from the cloud, not from the caches
          PermissionsCache.getInstance().getPermissionsCache().markDirty();
          DataCache.getInstance().getFriendsCache().markDirty();
          // As defined here, refresh only turns the indicator on and starts no load itself.
          refresh();
        }
      });
    }

    // Runs again on each resume; the listener set there replaces any earlier one.
    setupNavigationView();

    // Update the notification stuff
    updateNotifications();

    // In local mode these five drawer entries are hidden; findItem is used without a null check,
    // so the navigation menu must contain all of them.
    if (LocalConnection.getInstance().isLocal()) {
      NavigationView nav = (NavigationView)findViewById(R.id.nav_view);
      if(nav != null) {
        Menu nav_Menu = nav.getMenu();
        nav_Menu.findItem(R.id.nav_notifications).setVisible(false);
        nav_Menu.findItem(R.id.nav_gateway_manage).setVisible(false);
        nav_Menu.findItem(R.id.nav_invite).setVisible(false);
        nav_Menu.findItem(R.id.nav_friends).setVisible(false);
        nav_Menu.findItem(R.id.nav_account_manage).setVisible(false);
      }
    }

  }


  /**
   * Refreshes the whole page.
   */
  public void refresh() {
    final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh_container);
    // Does nothing when the connection is local or the layout has no refresh container.
    if(refreshLayout != null && !LocalConnection.getInstance().isLocal()) {
      // Posting to the view's queue runs the body on the UI thread, so refresh may be called from
      // other threads.
      refreshLayout.post(new Runnable() {
        @Override public void run() {
          onRefreshingChanged(true);
          refreshLayout.setEnabled(true);
          setRefreshing(true);
        }
      });
    }
  }

  /**
   * Updates the message, which will be shown in the error container at the top of the screen.
   */
  public void updateMessage(String message) {
    // Both views must exist in this layout; unlike the other helpers here, there is no null check.
    View messageContainer = findViewById(R.id.message_container);
    TextView statusMessage = (TextView)findViewById(R.id.message_status_txt);

    // A null or empty message hides the container: updateMessage("") gives GONE, and
    // updateMessage("x") gives VISIBLE with that text.
    messageContainer.setVisibility((message == null || message.length() == 0) ? View.GONE : View.VISIBLE);
    statusMessage.setText(message);
  }

  public boolean isRefreshing() {
    SwipeRefreshLayout v = (SwipeRefreshLayout) findViewById(R.id.refresh_container);
    // Reports false when the layout has no refresh container.
    return v != null ? v.isRefreshing() : false;
  }

  /**
   * Callback for subclasses to get notified about update state of container
   */
  public void onRefreshingChanged(boolean refreshing) {

    // The overlay is optional; an override that skips super leaves it unchanged.
    View v = findViewById(R.id.refresh_overlay);

    if(v != null) {
      v.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Shows or hides the loading indicator for refeshing in the container.
   * @param refreshing If true the indicator will be shown.
   */
  @Override
  public void setRefreshing(boolean refreshing) {
    SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh_container);
    if(refreshLayout != null) {
      if(refreshing) {
        // Always allow pull to refresh if there is refreshing in progress
        refreshLayout.setEnabled(true);
      } else {
        // Reset the enabled state
        refreshLayout.setEnabled(pullToRefreshEnabled);
      }
      refreshLayout.setRefreshing(refreshing);

      // Runs only when the container exists, so layouts without one never see the overlay change.
      onRefreshingChanged(refreshing);
    }

  }

  public void setEnablePulltoRefresh(boolean enablePulltoRefresh) {
    // The flag is kept so that setRefreshing(false) can restore it: with pull-to-refresh disabled,
    // a refresh enables the gesture while it runs, and its end disables it again.
    pullToRefreshEnabled = enablePulltoRefresh;

    SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh_container);
    if (refreshLayout != null) {
      refreshLayout.setEnabled(enablePulltoRefresh);
    }
  }

  /**
   * Defaults to true; setRefreshing(false) reads it to restore the swipe gesture after a refresh
   * ends.
   */
  private boolean pullToRefreshEnabled = true;

  /**
   * Loads the permissions of the user for this gateway.
   */
  public void loadPermissions() {
    // Same as loadPermissions(true); results reach onCurrentPermissionsAvailable through
    // createPermissionsListener.
    loadTask = new LoadPermissionsTask(getCloudConnection(), createPermissionsListener(), true);
    loadTask.start();
  }


  /**
   * Loads the permissions of the user for this gateway.
   */
  public void loadPermissions(boolean withHistory) {
    // withHistory is passed straight to LoadPermissionsTask; each call starts a new task and
    // overwrites loadTask.
    loadTask = new LoadPermissionsTask(getCloudConnection(), createPermissionsListener(), withHistory);
    loadTask.start();
  }

  /**
   * Configures the NavigationView and its actions.
   */
  public void setupNavigationView() {
    // If either the navigation view or the drawer is missing, no item listener is attached.
    NavigationView navigationView = (NavigationView)findViewById(R.id.nav_view);
    final DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
    // Setup the navigation view listener
    if(navigationView != null && drawerLayout != null) {
      navigationView.setNavigationItemSelectedListener(
              new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {

                  // close drawer when item is tapped
                  drawerLayout.closeDrawer(Gravity.LEFT);

                  // Handle the selected item:
                  boolean returnValue = true;
                  Intent i;

                  // Each known item starts its screen and consumes the event; unknown ids return
                  // false.
                  switch (menuItem.getItemId()) {
                    case R.id.nav_notifications:
                      i = new Intent(LoggedInBaseActivity.this, NotificationOverview.class);
                      startActivity(i);
                      break;
                    case R.id.nav_home:
                      i = new Intent(LoggedInBaseActivity.this, PlaceOverview.class);
                      startActivity(i);
                      break;
                    case R.id.nav_gateway_manage:
                      i = new Intent(LoggedInBaseActivity.this, GatewayOverview.class);
                      startActivity(i);
                      break;
                    case R.id.nav_account_manage:
                      i = new Intent(LoggedInBaseActivity.this, ManageAccount.class);
                      startActivity(i);
                      break;
                    case R.id.nav_invite:
                      i = new Intent(LoggedInBaseActivity.this, Invitations.class);
                      startActivity(i);
                      break;
                    case R.id.nav_friends:
                      i = new Intent(LoggedInBaseActivity.this, Friends.class);
                      startActivity(i);
                      break;
                    case R.id.nav_account_sign_off:
                      // Removed before signing out, so a Connection_Lost message sent while the
                      // connection closes no longer reaches this activity; the other subscriptions
                      // are removed in onPause.
                      MessagingService.getInstance().unregisterObserver("Connection_Lost", LoggedInBaseActivity.this);

                      // The stored password is set to null, while the last username preference is
                      // left as is.
                      Preferences.getInstance().set("Password",null,LoggedInBaseActivity.this);

                      getCloudConnection();
                      CloudConnection.signOut();

                      // go back to login page
                      i = new Intent(LoggedInBaseActivity.this, LoginActivity.class);
                      // No intent flags are set and the activity is not finished, so it stays on
                      // the back stack under the login screen.
                      startActivity(i);

                      break;
                    default:
                      returnValue = false;
                      break;
                  }
                  return returnValue;
                }
              }
      );
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Removes this activity from every message name, which balances the three registrations in
    // onResume.
    MessagingService.getInstance().unregisterObserverFromAllMessages(this);
  }


  @Override
  public void onMessage(String message, Object messageObject) {
    // Names are matched exactly, and message must be non-null; any other name is ignored.
    if(message.equals("New_Notification")) {
      updateNotificationIcon(true);
      // messageObject is cast to Notification without a check, so New_Notification senders must
      // pass one; showNotification switches to the UI thread itself.
      showNotification((Notification)messageObject);
    } else if(message.equals("Connected")) {
      // Starts the sensor history update.
      new UpdateHistoryTask(getCloudConnection()).start();
      // Both tasks start on every Connected message, and nothing tracks earlier runs.
      new LoadAllRulesTask(getCloudConnection()).start();
    } else if(message.equals("Connection_Lost")) {
      // Each Connection_Lost message starts a new ConnectionLost screen.
      startActivity(new Intent(this, ConnectionLost.class));
    }
  }



  /**
   * Loads all notifications in the background and sets the bell from the count; a failed load
   * leaves the bell as it is.
   */
  public void updateNotifications() {
    // Load the list of notifications
    new GetAllNotificationsTask(getCloudConnection(), new ITaskListener<List<Notification>>() {
      @Override
      public void notifyDone(final Boolean success, String message, final List<Notification> result) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (success) {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  // For example, 3 notifications make the bell VISIBLE and 0 make it GONE.
                  updateNotificationIcon(result.size() > 0);
                }
              });
            }
          }
        });
      }
    }).start();
  }

  /**
   * Shows the notification bell in the toolbar.
   */
  private void updateNotificationIcon(boolean show) {
    // The container is optional in layouts; its click listener is set again on every call and
    // opens the notification overview.
    View notificationIconContainer = findViewById(R.id.notification_icon_container);
    if(notificationIconContainer != null) {

      notificationIconContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent i = new Intent(LoggedInBaseActivity.this, NotificationOverview.class);
          startActivity(i);
        }
      });

      notificationIconContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Shows the new item in the notification card.
   * If a card is already shown, then it replaces that one.
   */
  protected void showNotification(final Notification notification) {
    // Wrapped in runOnUiThread so callers on any thread, such as onMessage, can show a card.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {

        final View notContainer = findViewById(R.id.notification_container);

        if(notContainer != null) {
          notContainer.setVisibility(View.VISIBLE);

          View notificationView = findViewById(R.id.notification_item);
          ImageView notIcon = (ImageView)findViewById(R.id.notification_icon);
          View dismissBtn = findViewById(R.id.notification_dismiss_btn);
          TextView title = (TextView)findViewById(R.id.notification_title);
          TextView info = (TextView)findViewById(R.id.notification_message);

          // All five child views must exist, otherwise content and listeners stay unchanged.
          if(notificationView != null &&
                  notIcon != null &&
                  dismissBtn != null &&
                  title != null &&
                  info != null) {

            notificationView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent i = new Intent(LoggedInBaseActivity.this, NotificationOverview.class);
                startActivity(i);
              }
            });

            // Icon, title and text are replaced in place, which is how a new notification
            // overwrites a card already shown.
            notIcon.setImageResource(notification.getIconResource());

            title.setText(notification.getTitle(getBaseContext()));
            info.setText(notification.getText(getBaseContext()));

            dismissBtn.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Dismiss only hides the card; the bell keeps its state.
                notContainer.setVisibility(View.GONE);
              }
            });
          }
        }
      }
    });

  }

  /**
   * Hook run on the UI thread after a successful load; an override that skips super leaves
   * currentGatewayPermissions unchanged.
   */
  protected void onCurrentPermissionsAvailable(List<Permission> permissions) {
    currentGatewayPermissions = permissions;
  }

  /**
   * Each load gets a new listener: success moves the result to the UI thread, and failure only
   * logs the message under the H2 tag with no callback.
   */
  private ITaskListener<List<Permission>> createPermissionsListener() {
    return new ITaskListener<List<Permission>>() {

      @Override
      public void notifyDone(Boolean success, String message, final List<Permission> result) {
        if(success) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              onCurrentPermissionsAvailable(result);
            }
          });

        } else {
          Log.e("H2", message);
        }
      }
    };
  }

}
