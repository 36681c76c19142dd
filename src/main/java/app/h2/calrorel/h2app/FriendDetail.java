/*
 * Shows one friend's gateway permissions and lets the user remove the friend, revoke single
 * permissions or send a new invitation. onCreate parses the FriendAssignment passed as JSON in the
 * intent, then wires the buttons. onResume fills the list through updatePermissions, and
 * FriendPermissionsAdapter binds one row per Permission. Every view, dialog and background task
 * reads the single parsed assignment field. Removing a permission changes that assignment's
 * gateway list and rebuilds the adapter, while removing the friend or returning from InviteFriend
 * leaves the screen.
 */
package app.h2.calrorel.h2app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.h2.calrorel.h2app.cloud.integration.data.FriendAssignment;
import app.h2.calrorel.h2app.tasks.DeclineInvitationTask;
import app.h2.calrorel.h2app.tasks.ITaskListener;
import app.h2.calrorel.h2app.tasks.RemoveFriendTask;

import com.google.gson.Gson;

import de.calrorel.h2.api.bos.Permission;

import java.util.List;

public class FriendDetail extends LoggedInBaseActivity {

    /**
     * Intent extra key whose value is a FriendAssignment serialized to JSON by Gson, as Friends
     * puts it when a list row is clicked.
     */
    public static final String PARAMETER_ASSIGNMENT = "Parameter_Assignment";

    /**
     * Parsed once in onCreate and never reloaded, so the screen shows a snapshot taken when it was
     * opened; stays null when the extra is missing or cannot be parsed.
     */
    private FriendAssignment assignment;

    private ListView permissionsList;
    /**
     * Replaced with a new instance on every updatePermissions call rather than notified of
     * changes.
     */
    private FriendPermissionsAdapter adapter;

    private RemoveFriendTask removeFriendTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_detail);

        // check for the parameters
        String assignmentString = getIntent().getStringExtra(PARAMETER_ASSIGNMENT);

        // no parameter
        if (assignmentString == null)
            onBackPressed();

        // try to parse the assignment
        else {

            // Any parse exception is only printed, leaving assignment null so the null check below
            // closes the screen.
            try {
                assignment = new Gson().fromJson(assignmentString, FriendAssignment.class);
            } catch (Exception ex) {

                ex.printStackTrace();
            }

            // no parsed assignment
            if (assignment == null)
                onBackPressed();

                // parsed assignment successful
            else {

                // find all views
                permissionsList = (ListView) findViewById(R.id.friend_detail_gateway_list);
                ((TextView) findViewById(R.id.friend_detail_name_txt)).setText(assignment.getUsername());

                // back button
                findViewById(R.id.friend_detail_back_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        onBackPressed();
                    }
                });

                // remove button
                findViewById(R.id.friend_detail_delete_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // ask user to remove friend
                        new AlertDialog.Builder(FriendDetail.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getBaseContext().getString(R.string.remove_friend_title))
                                .setMessage(getBaseContext().getString(R.string.remove_friend_info))
                                .setPositiveButton(getBaseContext().getString(R.string.yes), new DialogInterface.OnClickListener() {

                                    // Only the positive button starts the removal; the negative
                                    // button has a null listener and just dismisses the dialog.
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The hint is cleared again only on failure, because on
                                        // success the activity finishes.
                                        setRefreshing(true);

                                        // prepare removing task
                                        removeFriendTask = new RemoveFriendTask(getCloudConnection(), assignment.getUserId(), new ITaskListener<Void>() {
                                            @Override
                                            public void notifyDone(Boolean success, String errorMessage, Void result) {

                                                // friend removal was successful, finish activity
                                                if (success)
                                                    finish();

                                                // negative notification
                                                else {

                                                    // de active refreshing and update status message
                                                    setRefreshing(false);
                                                    // Receives the task's error text on failure.
                                                    updateStatus(errorMessage);
                                                }
                                            }
                                        });

                                        // start removing task
                                        removeFriendTask.start();
                                    }
                                })
                                .setNegativeButton(getBaseContext().getString(R.string.no), null).show();
                    }
                });

                // add gateway button
                findViewById(R.id.friend_detail_add_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // prepare intent
                        Intent i = new Intent(FriendDetail.this, InviteFriend.class);
                        // InviteFriend receives the friend's username under the "FriendName" key.
                        i.putExtra("FriendName", assignment.getUsername());

                        // start intent
                        startActivityForResult(i, InviteFriend.REQUEST_CODE_ADD);
                    }
                });

                // add gateway button
                findViewById(R.id.friend_detail_add_btn2).setOnClickListener(new View.OnClickListener() {
                    // Second add button with the same behaviour: opens InviteFriend for the same
                    // friend and waits for its result.
                    @Override
                    public void onClick(View v) {

                        // prepare intent
                        Intent i = new Intent(FriendDetail.this, InviteFriend.class);
                        i.putExtra("FriendName", assignment.getUsername());

                        // start intent
                        startActivityForResult(i, InviteFriend.REQUEST_CODE_ADD);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // invite friend has been executed
        if (requestCode == InviteFriend.REQUEST_CODE_ADD)
            onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the list each time the screen becomes visible, including after returning from a
        // dialog-free child activity.
        updatePermissions();
    }

    /**
     * updates the permissions by creating the adapter and set it
     */
    public void updatePermissions() {

        // init adapter and set it
        adapter = new FriendPermissionsAdapter(this, assignment.getGateways());
        // Example for the empty container below: zero gateways leaves the list empty and shows the
        // container; one or more hides it.
        permissionsList.setAdapter(adapter);

        // show empty container if there are no gateways
        findViewById(R.id.friend_detail_no_permission_container).setVisibility(assignment.getGateways().size() > 0 ? View.GONE : View.VISIBLE);
    }

    private void updateStatus(String message) {
    }


    /**
     * Adapter for the gateway permissions of the friend
     */
    public class FriendPermissionsAdapter extends ArrayAdapter<Permission> {

        // data
        private List<Permission> permissions;

        /**
         * permissions is the list being shown and edited. The list_item_friend layout passed to super
         * matters only for ArrayAdapter's default getView, which is overridden below.
         */
        public FriendPermissionsAdapter(Context context, List<Permission> permissions) {
            super(context, R.layout.list_item_friend, permissions);
            this.permissions = permissions;
        }

        @Override
        public int getCount() {
            // The count comes from the list held by this adapter, so a removal only shows after a
            // new adapter is built.
            return permissions.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // safe access to permission
            final Permission item = permissions.get(position);

            // The holder pattern keeps the looked-up child views on the row through its tag, so a
            // recycled row skips findViewById.
            View rowView;
            PermissionViewHolder holder;

            // no view to reuse here - create new one
            if (convertView == null) {

                // Inflates with the parent for layout parameters but without attaching, because
                // ListView attaches the returned row itself.
                rowView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_friend_permission, parent, false);
                holder = new PermissionViewHolder();

                // reference view elements
                holder.nameTxt = (TextView) rowView.findViewById(R.id.li_friend_permission_name);
                holder.type = (TextView) rowView.findViewById(R.id.li_friend_permission_type);
                holder.removeBtn = rowView.findViewById(R.id.li_friend_permission_remove_btn);

                rowView.setTag(holder);
            }

            // reuse existing view
            else {

                rowView = convertView;
                // A recycled row always carries the holder set when it was created, so the cast
                // matches.
                holder = (PermissionViewHolder) rowView.getTag();
            }

            // update content
            holder.nameTxt.setText(item.getGatewayNameFormatted());

            // Maps the three permission types to localized labels; any other type sets no text.
            switch (item.getPermissionType()) {

                case ACCEPTED:
                    holder.type.setText(getBaseContext().getString(R.string.accepted));
                    break;

                case INVITED:
                    holder.type.setText(getBaseContext().getString(R.string.invited));
                    break;

                case OWNS:
                    holder.type.setText(getBaseContext().getString(R.string.owner));
                    break;
            }

            // internal remove button click
            holder.removeBtn.setOnClickListener(new View.OnClickListener() {
                // The listener is set again on every bind because recycled rows would otherwise
                // act on the permission captured for an earlier position.
                @Override
                public void onClick(View v) {

                    // display dialog to ask user whether the permission shall be removed or not
                    new AlertDialog.Builder(FriendDetail.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getBaseContext().getString(R.string.remove_permission_title))
                            .setMessage(getBaseContext().getString(R.string.remove_permission_info))
                            .setPositiveButton(getBaseContext().getString(R.string.yes), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                    // Revokes this one permission with the permission's user id
                                    // and gateway id; on failure nothing is shown or changed.
                                    new DeclineInvitationTask(getCloudConnection(), item.getUser().getUserId(), item.getTarget().getGatewayId(), new ITaskListener<Void>() {
                                        @Override
                                        public void notifyDone(Boolean success, String errorMessage, Void result) {

                                            // removal was successful, remove it locally
                                            if (success) runOnUiThread(new Runnable() {
                                                // Both the list change and the adapter rebuild are
                                                // posted through runOnUiThread so they run on the UI
                                                // thread.
                                                @Override
                                                public void run() {

                                                    // remove permission from list
                                                    assignment.getGateways().remove(item);
                                                    // Rebuilds the adapter and re-checks the empty
                                                    // container; for example removing the only gateway
                                                    // shows the no-permission container.
                                                    updatePermissions();
                                                }
                                            });
                                        }
                                    }).start();
                                }

                            }).setNegativeButton(getBaseContext().getString(R.string.no), null).show();
                }
            });

            // Returns the new or recycled row after binding it to the permission at this position.
            return rowView;
        }
    }

    /**
     * Simple View Holder for the friend's permissions.
     */
    public class PermissionViewHolder {

        /**
         * TextView for the gateway name
         */
        public TextView nameTxt;

        /**
         * TextView for the permission type
         */
        public TextView type;

        /**
         * button to remove the permission
         */
        public View removeBtn;
    }
}
