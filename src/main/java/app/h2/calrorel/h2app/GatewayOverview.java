/*
 * Shows the user's gateways in two lists: owned and accepted gateways, and pending invitations.
 * onResume calls refresh, which runs the inherited loadPermissions; the lists are only built in
 * onCurrentPermissionsAvailable, which splits the received permissions by type, sets the empty
 * container and add button, and creates a PermissionsAdapter for each list. A row's remove button
 * deletes an owned gateway or drops a guest or invited permission, and either outcome triggers
 * refresh to reload both lists. Rows open EditGateway with the gateway id, and the register button
 * opens RegisterGateway for a result that can close this screen.
 */
package app.h2.calrorel.h2app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.h2.calrorel.h2app.tasks.DeclineInvitationTask;
import app.h2.calrorel.h2app.tasks.ITaskListener;
import app.h2.calrorel.h2app.tasks.RemoveGatewayTask;

import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.PermissionType;

import java.util.ArrayList;
import java.util.List;

public class GatewayOverview extends LoggedInBaseActivity {

    //region view declarations

    // overview
    private List<Permission> permissions;
    /**
     * Holds owned and accepted permissions; invitations holds the INVITED ones. Both lists are
     * rebuilt from scratch on each onCurrentPermissionsAvailable call.
     */
    private ListView permissionsList;
    private PermissionsAdapter permissionsAdapter;
    private View noGatewayContainer;
    /**
     * Visible only when at least one owned or accepted gateway exists; otherwise the empty
     * container offers registration instead.
     */
    private ImageView addBtn;

    // invitations
    private List<Permission> invitations;
    private ListView invitationsList;
    /**
     * Built from the invitations list and replaced on each permissions update, like
     * permissionsAdapter.
     */
    private PermissionsAdapter invitationsAdapter;

    // prepare views for drawer navigation
    private DrawerLayout drawerLayout;
    private ImageView menuBtn;
    private Button registerGatewayBtn;

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_overview);

        // init views
        menuBtn = (ImageView) findViewById(R.id.gateway_overview_menu);
        addBtn = (ImageView) findViewById(R.id.gateway_overview_add);
        noGatewayContainer = findViewById(R.id.gateway_overview_no_gateways_container);
        registerGatewayBtn = (Button) findViewById(R.id.gateway_overview_register_btn);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        permissionsList = (ListView) findViewById(R.id.gateway_overview_permissions_list);
        invitationsList = (ListView) findViewById(R.id.gateway_overview_invitations_list);

        // add gateway button
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // open register gateway view
                Intent i = new Intent(GatewayOverview.this, RegisterGateway.class);
                // Started without a result, so the finish-on-"Added" path in onActivityResult
                // applies only to the register button below.
                startActivity(i);
            }
        });

        // add gateway button
        registerGatewayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //open register gateway view for result
                Intent i = new Intent(GatewayOverview.this, RegisterGateway.class);
                // Uses the inherited REQUEST_CODE_ADD and no options bundle; the result is checked
                // in onActivityResult.
                startActivityForResult(i, REQUEST_CODE_ADD, null);
            }
        });

        // menu button
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });


    }

    /**
     * Hook that receives the full permission list, sorts it into the two lists and rebuilds both
     * adapters and their click handlers.
     */
    @Override
    protected void onCurrentPermissionsAvailable(List<Permission> permissions) {

        // remove refreshing indicator
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The refresh hint is cleared through runOnUiThread before the lists are rebuilt.
                setRefreshing(false);
            }
        });

        // create new list of permissions
        this.permissions = new ArrayList<>();
        // A new list for each call, so permissions removed on the server disappear after a reload.
        invitations = new ArrayList<>();

        // gateways retrieved fill list
        for (Permission p : permissions) {

            // prepare invitations
            if (p.getPermissionType() == PermissionType.INVITED) {

                // An invitation without a name, null or empty, gets the generic invitation string
                // so its row has a title; this changes the Permission object itself.
                if(p.getGatewayName() == null || p.getGatewayName().length() == 0)
                    p.setGatewayName(getString(R.string.invitation));

                invitations.add(p);
            }

            // add all accepted and owned gateway to overview
            else
                this.permissions.add(p);
        }

        // show invitations list if there are any invitations
        invitationsList.setVisibility(invitations.size() > 0 ? View.VISIBLE : View.GONE);

        // show add container if no gateways are available
        addBtn.setVisibility(this.permissions.size() == 0 ? View.GONE : View.VISIBLE);
        // This check and the add button above count owned and accepted gateways only, not
        // invitations. Example: two invitations and no own gateway show the empty container.
        noGatewayContainer.setVisibility(this.permissions.size() == 0 ? View.VISIBLE : View.GONE);

        // Both adapters inflate list_item_permission in getView whatever resource is passed here.
        invitationsAdapter = new PermissionsAdapter(this, R.layout.list_item_permission, invitations);
        invitationsList.setAdapter(invitationsAdapter);
        invitationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent i = new Intent(GatewayOverview.this, EditGateway.class);
                // EditGateway receives the gateway id under the "GatewayId" key; invitation and
                // gateway rows open the same screen.
                i.putExtra("GatewayId", invitationsAdapter.getItem(position).getTarget().getGatewayId());
                startActivity(i);
            }
        });


        // prepare adapter
        permissionsAdapter = new PermissionsAdapter(this, R.layout.list_item_permission, this.permissions);

        // set adapter
        permissionsList.setAdapter(permissionsAdapter);
        // Set again with each new adapter so the click reads from the current permissions list.
        permissionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent i = new Intent(GatewayOverview.this, EditGateway.class);
                i.putExtra("GatewayId", permissionsAdapter.getItem(position).getTarget().getGatewayId());
                startActivity(i);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes this screen only when all hold: the add request code, RESULT_OK, and an "Action"
        // extra equal to "Added"; for example RegisterGateway returning OK with "Added" finishes
        // the overview, while a cancel only reaches super.
        if (requestCode == REQUEST_CODE_ADD && resultCode == RESULT_OK && data.getStringExtra("Action") != null && data.getStringExtra("Action").equals("Added"))
            finish();

        // Runs after the check, so super still sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void refresh() {
        super.refresh();

        // loadPermissions is inherited; the lists on this screen are built only when
        // onCurrentPermissionsAvailable receives its data.
        loadPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every return to the screen reloads permissions, so changes made in EditGateway or
        // RegisterGateway appear.
        refresh();
    }

    //region permissions adapter class

    /**
     * Adapter which is able to show gateway permissions of any kind
     */
    public class PermissionsAdapter extends ArrayAdapter<Permission> {

        // data
        private List<Permission> permissions;

        public PermissionsAdapter(Context context, int resource, List<Permission> permissions) {
            // The resource goes only to ArrayAdapter's default getView, which is overridden below.
            super(context, resource, permissions);
            this.permissions = permissions;
        }

        @Override
        public int getCount() {
            // Count comes from the list given to the constructor, either invitations or owned and
            // accepted gateways.
            return permissions.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // safe access to item
            final Permission item = permissions.get(position);

            // Holder pattern: the child views are looked up once per inflated row and kept in its
            // tag.
            View rowView;
            GatewayPermissionViewHolder holder;

            // no view to reuse here - create new one
            if (convertView == null) {

                // Always this layout, whatever resource the constructor received; not attached,
                // since ListView attaches it.
                rowView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_permission, parent, false);
                holder = new GatewayPermissionViewHolder();

                // reference view elements
                holder.idTxt = (TextView) rowView.findViewById(R.id.li_permission_id);
                holder.nameTxt = (TextView) rowView.findViewById(R.id.li_permission_name);
                holder.typeTxt = (TextView) rowView.findViewById(R.id.li_permission_type);
                holder.removeBtn = rowView.findViewById(R.id.li_permission_remove_btn);

                rowView.setTag(holder);
            }

            // reuse existing view
            else {

                rowView = convertView;
                // A recycled row carries the holder set when it was created.
                holder = (GatewayPermissionViewHolder) rowView.getTag();
            }

            // update content
            holder.idTxt.setText(permissions.get(position).getTarget().getGatewayId());
            // Shows the gateway id and its formatted name; invitations without a name already got
            // the generic invitation text.
            holder.nameTxt.setText(item.getGatewayNameFormatted());

            // Adds a " | " separated role label per type; any other type sets no text on the row.
            switch (item.getPermissionType()) {

                case OWNS:
                    holder.typeTxt.setText(" | " + getString(R.string.you_are_owner));
                    break;
                case ACCEPTED:
                    holder.typeTxt.setText(" | " + getString(R.string.you_are_guest));
                    break;
                case INVITED:
                    holder.typeTxt.setText(" | " + getString(R.string.you_are_invited));
                    break;
            }

            if (item.getPermissionType() == PermissionType.INVITED) {


            }

            // One remove button with two actions chosen by type: owners delete the gateway,
            // everyone else drops their own permission.
            holder.removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // user is the owner of the gateway
                    if (item.getPermissionType() == PermissionType.OWNS){

                        // display dialog to ask user whether the gateway shall be deleted or not
                        new AlertDialog.Builder(GatewayOverview.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getString(R.string.remove_gateway_title))
                                .setMessage(getString(R.string.remove_gateway_info))
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                                    // Confirming shows the refresh hint and starts the gateway
                                    // deletion with the gateway id.
                                    public void onClick(DialogInterface dialog, int which) {

                                        // activate refresh hint
                                        setRefreshing(true);

                                        // create remove task and start it
                                        new RemoveGatewayTask(getCloudConnection(), item.getTarget().getGatewayId(), new ITaskListener<Void>() {
                                            // Refreshes whether or not the deletion succeeded, so
                                            // the lists show the state loaded again from the
                                            // server.
                                            @Override
                                            public void notifyDone(Boolean success, String errorMessage, final Void result) {

                                                // reload permissions in main thread
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        // refresh reloads permissions, which rebuilds both
                                                        // lists and clears the hint.
                                                        refresh();
                                                    }
                                                });
                                            }
                                        }).start();
                                    }
                                }).setNegativeButton(getString(R.string.no), null).show();
                    }

                    // user is the guest of the gateway
                    else {

                        // display dialog to ask user whether the remove him/her from the guests or not
                        new AlertDialog.Builder(GatewayOverview.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getString(R.string.remove_permission_title))
                                .setMessage(getString(R.string.remove_permission_info))
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                                    // Uses the permission's user id and gateway id, so an INVITED
                                    // row declines the invitation and an ACCEPTED row leaves the
                                    // gateway.
                                    public void onClick(DialogInterface dialog, int which) {

                                        // activate refresh hint
                                        setRefreshing(true);

                                        // create decline task and start it
                                        new DeclineInvitationTask(getCloudConnection(), item.getUser().getUserId(), item.getTarget().getGatewayId(), new ITaskListener<Void>() {
                                            // As with deletion, the result is ignored and both
                                            // lists reload on the UI thread.
                                            @Override
                                            public void notifyDone(Boolean success, String errorMessage, Void result) {

                                                // reload permissions in main thread
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        refresh();
                                                    }
                                                });
                                            }
                                        }).start();

                                    }

                                }).setNegativeButton(getString(R.string.no), null).show();
                    }
                }
            });

            // Returns the new or recycled row after binding its text and remove action.
            return rowView;
        }
    }

    /**
     * Holds views for the gateway permission list items.
     */
    public class GatewayPermissionViewHolder {

        /***
         * Gateway-Id field.
         */
        public TextView idTxt;

        /**
         * Gateway-Name field.
         */
        public TextView nameTxt;

        /**
         * Permission-Type field.
         */
        public TextView typeTxt;

        /**
         * Button to remove permission
         */
        public View removeBtn;
    }

    //endregion
}
