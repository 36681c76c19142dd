/*
 * Lets the user choose which of a gateway's nodes belong to one place, and saves the difference to
 * the cloud. The place id arrives as an intent extra. Each resume, the matching permission and
 * place are looked up and handed to updateData, which copies the place's current nodes into the
 * working selection nodesToAssign and fills the list with all of the gateway's nodes. Tapping a
 * row toggles that node in the selection. On save, the selection is compared with the place's
 * stored nodes, and one ChangeNodeAssignmentTask receives both the additions and the removals.
 */
package app.h2.calrorel.h2app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.h2.calrorel.h2app.tasks.ChangeNodeAssignmentTask;
import app.h2.calrorel.h2app.tasks.ITaskListener;
import app.h2.calrorel.h2app.utility.BosHelper;

import com.google.gson.Gson;

import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.Place;
import de.calrorel.h2.commons.serialize.AppSerializationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that allows to set assignment of nodes
 * to a place.
 */
public class AssignNodes extends LoggedInBaseActivity {
    public static final String PARAMETER_PLACE_ID = "PlaceId";
    public static final String PARAMETER_INTENDED_ACTION = "IntentedAction";
    /**
     * Used as the default when the intent carries no action extra; with it, an empty gateway only
     * shows the no-nodes view.
     */
    public static final int INTENTED_ACTION_ASSIGN_OR_UNDEFINED = -1;
    /**
     * With this action, a place and gateway that both have no nodes open AddNode at once, under
     * REQUEST_AUTO_CREATE_NODE.
     */
    public static final int INTENTED_ACTION_ASSIGN_OR_CREATE = 0;
    /**
     * The request code from both add buttons; onActivityResult does not act on it, so this screen
     * stays open after AddNode returns.
     */
    public static final int REQUEST_CREATE_NODE = 1;
    /**
     * onActivityResult finishes this screen when a result with this code arrives.
     */
    public static final int REQUEST_AUTO_CREATE_NODE = 2;
    /**
     * permission and place are set together in updateData and are read by the save, add and row
     * code, so those handlers expect updateData to have run with non-null data.
     */
    private Permission permission;
    private Place place;
    private String targetPlaceId;
    private ListView nodesList;
    private View addNodeBtn;
    private View saveBtn;
    private NodeArrayAdapter adapter;
    private ChangeNodeAssignmentTask assignTask;
    /**
     * The working selection: it starts as a copy of the place's nodes, and row taps add or remove
     * entries. Membership uses List.contains, so it depends on Node.equals.
     */
    private List<Node> nodesToAssign;
    private int intendedAction;
    private View noNodesView;
    private TextView placeNameTxt;
    private View addNodesPermanentBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_nodes);

        // Each extra is read in its own try block, so a failure reading the place id still lets
        // the action be read.
        try {
            targetPlaceId = getIntent().getStringExtra(PARAMETER_PLACE_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            intendedAction = getIntent().getIntExtra(PARAMETER_INTENDED_ACTION, INTENTED_ACTION_ASSIGN_OR_UNDEFINED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a place id there is nothing to edit. The screen backs out, and none of the view
        // lookups or click handlers below are set up.
        if(targetPlaceId == null){
            onBackPressed();
        }
        else {

            //ui elements
            nodesList = (ListView) findViewById(R.id.assign_nodes_list);
            noNodesView = findViewById(R.id.assign_nodes_no_nodes_container);
            addNodeBtn = findViewById(R.id.assign_nodes_add_node_btn);
            addNodesPermanentBtn = findViewById(R.id.assign_nodes_add);
            saveBtn = findViewById(R.id.assign_nodes_save);

            //events
            findViewById(R.id.assign_nodes_back_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refreshing stays on until the task's listener clears it just before finish.
                    setRefreshing(true);

                    // Example: the place holds nodes A and B and the selection is A and C. C is
                    // added and B is removed, while A needs no call.
                    List<Node> nodesToAdd = getAddedNodes();
                    List<Node> nodesToRemove = getRemovedNodes();
                    final List<ChangeNodeAssignmentTask.NodePlaceAssignment> assignments = new ArrayList<>();
                    final List<ChangeNodeAssignmentTask.NodePlaceAssignment> assignmentsToDelete = new ArrayList<>();

                    for (Node n : nodesToAdd) {
                        // Each assignment carries the gateway id from the permission's target, the
                        // place id and the node id.
                        assignments.add(new ChangeNodeAssignmentTask.NodePlaceAssignment(permission.getTarget().getGatewayId(), place.getId(), n.getId()));
                    }
                    for (Node n : nodesToRemove) {
                        assignmentsToDelete.add(new ChangeNodeAssignmentTask.NodePlaceAssignment(permission.getTarget().getGatewayId(), place.getId(), n.getId()));
                    }

                    // Both lists go to one task. The listener moves to the UI thread with
                    // runOnUiThread before it touches views and closes the screen, and it does so
                    // without checking success.
                    assignTask = new ChangeNodeAssignmentTask(getCloudConnection(), assignments, assignmentsToDelete, new ITaskListener<Void>() {
                        @Override
                        public void notifyDone(Boolean success, String message, Void result) {

                            AssignNodes.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setRefreshing(false);
                                    finish();
                                }
                            });
                        }
                    });

                    assignTask.start();
                }
            });
            addNodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The place is passed to AddNode as JSON made by the app's own Gson setup, and
                    // the gateway name and id are passed as plain strings.
                    Gson gson = AppSerializationHelper.createGson();
                    Intent i = new Intent(AssignNodes.this, AddNode.class);
                    i.putExtra("GatewayName", permission.getGatewayNameFormatted());
                    i.putExtra("GatewayId", permission.getTarget().getGatewayId());
                    i.putExtra("Place", gson.toJson(place));
                    AssignNodes.this.startActivityForResult(i, REQUEST_CREATE_NODE);
                }
            });
            // Starts the same AddNode request as addNodeBtn, with the same extras and request
            // code.
            addNodesPermanentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Gson gson = AppSerializationHelper.createGson();
                    Intent i = new Intent(AssignNodes.this, AddNode.class);
                    i.putExtra("GatewayName", permission.getGatewayNameFormatted());
                    i.putExtra("GatewayId", permission.getTarget().getGatewayId());
                    i.putExtra("Place", gson.toJson(place));
                    AssignNodes.this.startActivityForResult(i, REQUEST_CREATE_NODE);
                }
            });

            //disable pull to refresh
            setEnablePulltoRefresh(false);
        }
    }

    /**
     * Finds all added nodes for the current state
     * @return all nodes that are in the nodesToAssign list but not in the place node list.
     */
    private List<Node> getAddedNodes(){
        // Walks the selection and keeps each node the place does not already hold. The result
        // keeps selection order and is empty when nothing was added.
        List<Node> addedNodes = new ArrayList<>();
        for(Node n : nodesToAssign){
            if(!place.getNodes().contains(n)){
                addedNodes.add(n);
            }
        }
        return addedNodes;
    }

    /**
     * Finds all removed nodes for the current state
     * @return all nodes that are in the place node list but not in the nodesToAssign list.
     */
    private List<Node> getRemovedNodes(){
        // The reverse walk: each node the place holds that is no longer selected. With an
        // unchanged selection both lists are empty, and the save still runs the task.
        List<Node> nodesToRemove = new ArrayList<>();
        for(Node n : place.getNodes()){
            if(!nodesToAssign.contains(n)){
                nodesToRemove.add(n);
            }
        }
        return nodesToRemove;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing is switched on for the reload; updateData switches it off when it receives
        // data.
        setRefreshing(true);
        loadPermissions();
    }

    /**
     * Updates UI and data by fetching given new data
     *
     * @param permission
     */
    private void updateData(final Permission permission, final Place place) {
        // A missing permission or place means the target place was not found, so the screen backs
        // out and leaves the fields as they were.
        if (permission == null || place == null) {
            //we were not able to load our new data, so simply go back
            this.onBackPressed();
        } else {
            this.place = place;
            this.permission = permission;
            // A fresh copy, so toggles change only the selection and never the place's own node
            // list, which getAddedNodes and getRemovedNodes compare against.
            this.nodesToAssign = new ArrayList<>();
            nodesToAssign.addAll(place.getNodes());

            // The list appears when either the place or the gateway has nodes. The adapter always
            // shows the gateway's full node list, so nodes assigned elsewhere can also be picked.
            setRefreshing(false);

            //done refreshing, load everything :)
            if ((place.getNodes() != null && place.getNodes().size() != 0) ||
                    (permission.getTarget().getNodes() != null && permission.getTarget().getNodes().size() != 0)) {
                noNodesView.setVisibility(View.GONE);
                adapter = new NodeArrayAdapter(this, permission.getTarget().getNodes().toArray(new Node[0]));
                this.nodesList.setAdapter(adapter);
                nodesList.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A tap toggles the node's membership. notifyDataSetChanged then redraws
                        // the rows, so getView shows or hides the check mark from the new
                        // selection.
                        Node n = adapter.getItem(position);
                        if (nodesToAssign.contains(n)) {
                            nodesToAssign.remove(n);
                        } else {
                            nodesToAssign.add(n);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                // Nothing to assign. Only INTENTED_ACTION_ASSIGN_OR_CREATE goes on to open AddNode
                // by itself.
                noNodesView.setVisibility(View.VISIBLE);
                Gson gson = AppSerializationHelper.createGson();
                if (intendedAction == INTENTED_ACTION_ASSIGN_OR_CREATE) {
                    Intent i = new Intent(this, AddNode.class);
                    i.putExtra("GatewayName", permission.getGatewayNameFormatted());
                    i.putExtra("GatewayId", permission.getTarget().getGatewayId());
                    i.putExtra("Place", gson.toJson(place));
                    AssignNodes.this.startActivityForResult(i, REQUEST_AUTO_CREATE_NODE);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from an AddNode screen that was opened automatically closes this screen too.
        // Returns from the add buttons fall through, and the screen stays.
        if (requestCode == REQUEST_AUTO_CREATE_NODE) {
            //returning from automatic node creation - no assignment required, simply return
            this.finish();
        }
    }

    @Override
    protected void onCurrentPermissionsAvailable(List<Permission> permissions) {
        // The first permission whose gateway has a place with the target id wins. If none matches,
        // updateData(null, null) backs out of the screen.
        for (Permission p : permissions) {
            for (Place place : p.getTarget().getPlaces()) {
                if (place.getId().equals(targetPlaceId)) {
                    updateData(p, place);
                    return;
                }
            }
        }
        updateData(null, null);
    }

    /**
     * Row views looked up once per inflated row and kept in its tag, so recycled rows skip
     * findViewById.
     */
    public class NodeViewHolder {
        public TextView nameTxt;
        public TextView placeTxt;
        public ImageView nodeIcon;
        public View checkImg;
        public TextView typeTxt;
    }

    /**
     * Renders the gateway's nodes. It reads the activity's permission and nodesToAssign directly,
     * so it is only built after updateData has set them.
     */
    public class NodeArrayAdapter extends ArrayAdapter<Node> {


        public NodeArrayAdapter(Context context, Node[] objects) {
            super(context, R.layout.item_assign_nodes_node, objects);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Node node = getItem(position);

            NodeViewHolder holder;

            View rowView;

            // A new row is inflated without being attached to parent; the ListView adds it itself.
            if (convertView == null) {
                //new view
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.item_assign_nodes_node, parent, false);

                //Getting the views
                holder = new NodeViewHolder();

                holder.nameTxt = (TextView) rowView.findViewById(R.id.li_an_node_name);
                holder.placeTxt = (TextView) rowView.findViewById(R.id.li_an_node_place);
                holder.checkImg = rowView.findViewById(R.id.li_an_node_check);
                holder.typeTxt = (TextView) rowView.findViewById(R.id.li_an_node_type);
                holder.nodeIcon = (ImageView) rowView.findViewById(R.id.li_an_node_type_icon);

                rowView.setTag(holder);
            } else {
                //recycled
                holder = (NodeViewHolder) convertView.getTag();
                // A recycled row already holds its NodeViewHolder from an earlier inflate.
                rowView = convertView;
            }

            //render node
            Place nodePlace = BosHelper.getPlaceForNodeAndGateway(permission.getTarget(), node.getId());

            holder.nameTxt.setText(node.getFormattedName());
            // The place shown is where the node is currently stored on the gateway, not the
            // pending selection. If the lookup finds no place, the fixed German label is shown.
            holder.placeTxt.setText((nodePlace == null) ? "Nicht zugewiesen" : nodePlace.getNameFormatted());
            // The check mark reflects the unsaved selection, so it can differ from the place text
            // on the same row.
            holder.checkImg.setVisibility(nodesToAssign.contains(node) ? View.VISIBLE : View.GONE);
            holder.typeTxt.setText(BosHelper.getFriendlyName(node.getNodeType(), getContext()));
            holder.nodeIcon.setImageResource(BosHelper.getIconForNodeType(node.getNodeType()));

            holder.placeTxt.setText(" | " + holder.placeTxt.getText().toString());

            return rowView;
        }
    }
}
