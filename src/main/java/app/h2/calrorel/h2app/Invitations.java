/*
 * Lists the gateway invitations the signed-in user has received and lets each one be accepted or
 * declined. Every resume calls refresh, which reloads permissions. When the base activity hands
 * them to onCurrentPermissionsAvailable, only INVITED entries are kept and wrapped in a new
 * InvitationsPermissionsAdapter bound to the list, and an empty-state container is shown when none
 * remain. Each row starts a background owner-name lookup and offers accept and remove actions.
 * Those actions run tasks that call refresh when done, so the list is rebuilt from newly loaded
 * data rather than edited in place.
 */
package app.h2.calrorel.h2app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.h2.calrorel.h2app.tasks.AcceptInvitationTask;
import app.h2.calrorel.h2app.tasks.DeclineInvitationTask;
import app.h2.calrorel.h2app.tasks.GetOwnerNameTask;
import app.h2.calrorel.h2app.tasks.ITaskListener;
import app.h2.calrorel.h2app.tasks.RemoveFriendTask;

import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.PermissionType;

import java.util.ArrayList;
import java.util.List;

public class Invitations extends LoggedInBaseActivity {

    /**
     * Opened from the left edge by the menu button, its only use in this class.
     */
    private DrawerLayout drawerLayout;
    private ListView permissionsList;
    private RemoveFriendTask removeFriendTask;
    /**
     * Replaced with a new instance on every permission delivery and never updated in place.
     */
    private InvitationsPermissionsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invitations);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        permissionsList = (ListView) findViewById(R.id.invitations_gateway_list);

        findViewById(R.id.invitations_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

    }

    @Override
    public void refresh() {
        super.refresh();
        // Runs after the base refresh so every refresh, including those triggered after accept or
        // decline, fetches the permission list again.
        loadPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate means the list also reloads whenever the user
        // returns from another screen, and the first load happens on the first resume after
        // onCreate.
        refresh();
    }

    @Override
    protected void onCurrentPermissionsAvailable(List<Permission> permissions) {
        super.onCurrentPermissionsAvailable(permissions);

        // Only INVITED permissions are kept, so the adapter receives pending invitations alone;
        // for example entries typed OWNS, INVITED and ACCEPTED yield a one-item list.
        List<Permission> notOwned = new ArrayList<>();
        for (Permission p : permissions){
            if (p.getPermissionType() == PermissionType.INVITED){
                notOwned.add(p);
            }
        }

        adapter = new InvitationsPermissionsAdapter(this,notOwned);
        permissionsList.setAdapter(adapter);

        // The empty-state container is visible only when the filtered list is empty; a single
        // invitation hides it.
        findViewById(R.id.invitations_no_permission_container).setVisibility(notOwned.size() > 0 ? View.GONE : View.VISIBLE);

        // Posting through runOnUiThread makes the indicator change run on the UI thread whichever
        // thread delivered the permissions.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
            }
        });
    }

    /**
     * Binds one row per permission, reusing recycled rows through a PermissionViewHolder stored as
     * the row's tag.
     */
    public class InvitationsPermissionsAdapter extends ArrayAdapter<Permission> {


        private List<Permission> permissions;

        public InvitationsPermissionsAdapter(Context context, List<Permission> permissions) {
            super(context, R.layout.list_item_permission_invitation,permissions);
            this.permissions = permissions;
        }

        @Override
        public int getCount() {
            // Counts the list given to the constructor, the same list the superclass was built
            // with.
            return permissions.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Permission item = permissions.get(position);
            View rowView = convertView;
            PermissionViewHolder holder;
            setRefreshing(false);

            // reuse views
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.list_item_permission_invitation, parent, false);
                // configure view holder
                holder = new PermissionViewHolder();
                holder.nameTxt = (TextView) rowView.findViewById(R.id.li_invitation_permission_name);
                holder.type = (TextView) rowView.findViewById(R.id.li_invitation_permission_type);
                holder.removeBtn = rowView.findViewById(R.id.li_invitation_permission_remove_btn);
                holder.acceptBtn = rowView.findViewById(R.id.li_invitation_permission_accept_btn);
                holder.icon = (ImageView) rowView.findViewById(R.id.permission_icon);

                rowView.setTag(holder);
            } else {
                holder = (PermissionViewHolder) rowView.getTag();
            }

            // fill data
            holder.nameTxt.setText(item.getGatewayNameFormatted());
            // the item the label shows now, so a late owner name for a recycled row's old item is dropped
            holder.type.setTag(item);

            // Label, accept-button visibility and icon are chosen by permission type, and every
            // branch sets all three, because a recycled row may still show the state of a
            // different type.
            switch (item.getPermissionType()){
                case OWNS:
                    holder.type.setText(getString(R.string.owner));
                    holder.acceptBtn.setVisibility(View.GONE);
                    holder.icon.setImageResource(R.drawable.ic_router_black_48dp);
                    break;
                case INVITED:
                    final TextView txt = holder.type;
                    txt.setText(getString(R.string.invited));
                    // A new owner-name lookup starts on every bind, including rebinds while
                    // scrolling; until one succeeds the label keeps the plain invited text, and
                    // after a failure it stays that way.
                    new GetOwnerNameTask(getCloudConnection(),item.getTarget().getGatewayId(), new ITaskListener<String>() {
                        @Override
                        public void notifyDone(Boolean success, String resultCode, final String result) {
                            if (success){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The check is by reference, so a rebind with a different
                                        // Permission object, even for the same gateway, also drops
                                        // the late result.
                                        if (txt.getTag() == item)
                                            txt.setText(getString(R.string.invited_by) + " " + result);
                                    }
                                });
                            }
                        }
                    }).start();
                    holder.acceptBtn.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(R.drawable.ic_email_black_48dp);
                    break;
                case ACCEPTED:
                    holder.type.setText(getString(R.string.invitation_accepted));
                    holder.acceptBtn.setVisibility(View.GONE);
                    holder.icon.setImageResource(R.drawable.ic_person_black_48dp);
                    break;
            }

            // Listeners are set again on every bind so a recycled row's buttons act on the item it
            // shows now, captured in the final item variable.
            holder.removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(Invitations.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.remove_permission_title))
                            .setMessage(getString(R.string.remove_permission_info))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    setRefreshing(true);
                                    // Declining identifies the permission by both the invited
                                    // user's id and the gateway id; refresh runs whether or not
                                    // the task succeeded, and resultCode is not inspected.
                                    DeclineInvitationTask t = new DeclineInvitationTask(getCloudConnection(),item.getUser().getUserId(),item.getTarget().getGatewayId(), new ITaskListener<Void>() {
                                        @Override
                                        public void notifyDone(Boolean success, String resultCode, Void result) {
                                            refresh();
                                        }
                                    });
                                    t.start();
                                }
                            })
                            .setNegativeButton(getString(R.string.no), null)
                            .show();

                }
            });

            holder.acceptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRefreshing(true);
                    // Accepting needs only the gateway id; as with declining, the outcome is
                    // ignored and the list is simply reloaded.
                    AcceptInvitationTask t = new AcceptInvitationTask(getCloudConnection(),item.getTarget().getGatewayId(), new ITaskListener<Void>() {
                        @Override
                        public void notifyDone(Boolean success, String resultCode, Void result) {
                            refresh();
                        }
                    });
                    t.start();
                }
            });


            return rowView;
        }
    }

    /**
     * Caches a row's child views so rebinding a recycled row skips the findViewById lookups.
     */
    public class PermissionViewHolder {
        public TextView nameTxt;
        public TextView type;
        public View removeBtn;
        public View acceptBtn;
        public ImageView icon;
    }
}
