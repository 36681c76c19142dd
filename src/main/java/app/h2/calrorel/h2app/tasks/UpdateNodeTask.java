/*
 * Saves an edited node by renaming it in the cloud and aligning the cloud rules and the local
 * SensorRuleManager with the given rule list, then marks the permissions cache dirty. Rules are
 * matched by node id plus rule type. The first pass walks the existing rules: it replaces each
 * matched rule with its new version and removes any rule of this node that has no match. The
 * second pass adds new rules that have no existing match. Any exception stops the sequence and
 * reaches the listener through onPostExecute as false with its message.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.cloud.integration.data.PermissionsCache;
import app.h2.calrorel.h2app.repositories.SensorRuleManager;

import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.Rule;

import java.util.List;

/**
 * Task will update a {@link de.calrorel.h2.api.bos.Node}.
 */

public class UpdateNodeTask extends AbstractCloudTask<Void, Void, Boolean> {

    private String message;
    private ITaskListener<Void> listener;
    private Node node;
    private List<Rule> rules;

    public UpdateNodeTask(CloudConnection connection, Node node, List<Rule> rules,
                          ITaskListener<Void> listener) {
        super(connection);

        this.listener = listener;
        this.node = node;
        // The node passed in is changed in place: spaces in its name become underscores, e.g.
        // "Kitchen Sensor" becomes "Kitchen_Sensor".
        this.node.setName(node.getName().replace(" ", "_"));
        this.rules = rules;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            getCloudConnection().getInfrastructureManager().renameNode(node.getId(), node.getName());

            Rule[] oldRules = getCloudConnection().getRuleManager().getAllRules();
            // First check if a rule is removed
            for (Rule r : oldRules) {
                boolean inside = false;
                for (Rule newRule : rules) {
                    // A matched rule is removed and set again, so new limits reach both the cloud
                    // and the local manager; this also rewrites rules whose limits are unchanged.
                    if (r.getNode().getId().equals(newRule.getNode().getId()) &&
                            r.getType() == newRule.getType()) {

                        getCloudConnection().getRuleManager().removeRule(r.getNode().getId(), r.getType());
                        SensorRuleManager.getInstance().removeRule(r.getNode().getId(), r.getType());
                        getCloudConnection().getRuleManager().setRule(newRule.getNode().getId(),
                                newRule.getType(), newRule.getLowerLimit(), newRule.getUpperLimit(), true);
                        SensorRuleManager.getInstance().setRule(newRule.getNode().getId(), newRule.getType(),
                                newRule);
                        inside = true;
                    }
                }
                // Unmatched old rules are removed only when they belong to this node, so rules of
                // other nodes returned by getAllRules stay.
                if (r.getNode().getId().equals(node.getId()) && !inside) {
                    getCloudConnection().getRuleManager().removeRule(r.getNode().getId(), r.getType());
                    SensorRuleManager.getInstance().removeRule(r.getNode().getId(), r.getType());
                }
            }
            // Example: old rules {A,B} for this node and new {B,C}: the first pass rewrites B and
            // removes A, and this loop sets C.
            for (Rule newRule : rules) {
                boolean inside = false;
                for (Rule r : oldRules) {
                    if (r.getNode().getId().equals(newRule.getNode().getId()) &&
                            r.getType() == newRule.getType()) {
                        inside = true;
                    }
                }
                if (!inside) {
                    getCloudConnection().getRuleManager().setRule(newRule.getNode().getId(), newRule.getType(),
                            newRule.getLowerLimit(), newRule.getUpperLimit(), true);
                    SensorRuleManager.getInstance().setRule(newRule.getNode().getId(), newRule.getType(),
                            newRule);
                }
            }

            getCloudConnection().getInfrastructureManager().renameNode(node.getId(), node.getName());

            // finally mark entries as dirty
            PermissionsCache.getInstance().getPermissionsCache().markDirty();
        } catch (Exception ex) {
            ex.printStackTrace();
            message = ex.getMessage();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (listener != null) {
            listener.notifyDone(success, message, null);
        }
    }
}
