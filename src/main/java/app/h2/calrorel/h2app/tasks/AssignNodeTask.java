/*
 * AsyncTask that transfers a node to a gateway, then renames it, announces "Node_Added" and stores
 * the given rules. Only a failed transfer is reported as failure. Rename, announcement and rule
 * errors are printed, and success is still reported. The listener is called from the background
 * thread inside doInBackground.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.cloud.integration.data.PermissionsCache;
import app.h2.calrorel.h2app.messaging.MessagingService;

import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.Rule;

import java.util.List;

public class AssignNodeTask extends AbstractCloudTask<Void, Void, Boolean> {


    private Node node;
    private String gatewayId;
    private String errorMessage;
    private ITaskListener<String> taskListener;
    private List<Rule> rules;

    public AssignNodeTask(CloudConnection cloudConnection, Node node, String gatewayId, List<Rule> rules, ITaskListener<String> listener) {
        super(cloudConnection);
        this.node = node;
        // Mutates the caller's Node: spaces become underscores, so "Living room" becomes
        // "Living_room" before the rename call.
        this.node.setName(this.node.getName().replace(" ", "_"));
        this.taskListener = listener;
        this.gatewayId = gatewayId;
        this.rules = rules;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        super.runInCloud(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cache is marked dirty before the transfer, so a failed transfer still
                    // causes a permissions reload.
                    PermissionsCache.getInstance().getPermissionsCache().markDirty();
                    AssignNodeTask.this.getCloudConnection().getInfrastructureManager().transferNode(AssignNodeTask.this.node.getId(), AssignNodeTask.this.gatewayId);
                    try {
                        AssignNodeTask.this.getCloudConnection().getInfrastructureManager().renameNode(AssignNodeTask.this.node.getId(), AssignNodeTask.this.node.getName());
                    } catch (Exception e) {e.printStackTrace();}
                    try {
                        MessagingService.getInstance().sendMessage("Node_Added", AssignNodeTask.this.node.getId());
                    } catch (Exception e) {e.printStackTrace();}
                    // One try covers the whole loop, so the first rule that fails stops the
                    // remaining rules from being set.
                    try {
                        if (null != AssignNodeTask.this.rules) {
                            for (Rule r : AssignNodeTask.this.rules) {
                                AssignNodeTask.this.getCloudConnection().getRuleManager().setRule(AssignNodeTask.this.node.getId(), r.getType(), r.getLowerLimit(), r.getUpperLimit(), true);
                            }
                        }
                    } catch (Exception e) {e.printStackTrace();}
                    // On success the listener receives the node id; errorMessage is not assigned
                    // in this class, so the message passed is null.
                    AssignNodeTask.this.taskListener.notifyDone(true, AssignNodeTask.this.errorMessage, AssignNodeTask.this.node.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    AssignNodeTask.this.taskListener.notifyDone(false, e.getMessage(), AssignNodeTask.this.node.getId());
                }
            }
        });
        // Always returns true; the real outcome is delivered only through the listener.
        return true;
    }
}
