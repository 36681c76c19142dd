/*
 * Loads all rules of one node. If SensorRuleManager reports the node valid, its cached rules are
 * returned at once. Otherwise every rule is fetched from the rule manager, filtered to this node,
 * stored in the cache by node and type, and delivered to the optional listener.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.repositories.SensorRuleManager;

import de.calrorel.h2.api.bos.Rule;

import java.util.ArrayList;
import java.util.List;

public class LoadRulesTask extends AbstractCloudThread {

    private ITaskListener<List<Rule>> taskListener;
    private List<Rule> result;
    private String errorMessage;
    private String nodeId;

    public LoadRulesTask(CloudConnection connection, String nodeId, ITaskListener<List<Rule>> listener) {
        super(connection);
        taskListener = listener;
        this.nodeId = nodeId;

    }

    @Override
    public void run() {
        try {
            // An exception from the cache check is only printed, and the code falls through to the
            // cloud fetch.
            if (SensorRuleManager.getInstance().isValid(nodeId)) {
                taskListener.notifyDone(true, null, SensorRuleManager.getInstance().getAllRules(nodeId));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        runInCloud(new Runnable() {
            @Override
            public void run() {
                try {
                    result = new ArrayList<>();
                    // Filtering happens on the client: the full rule list is fetched, and only
                    // rules whose node id equals nodeId are kept and cached.
                    Rule[] rules = getCloudConnection().getRuleManager().getAllRules();
                    for (Rule r : rules) {
                        if (r.getNode().getId().equals(nodeId)) {
                            result.add(r);
                            SensorRuleManager.getInstance().setRule(r.getNode().getId(), r.getType(), r);
                        }
                    }
                    // result is rebuilt from scratch on each run, so a listener sees only the
                    // rules of this fetch.
                    if (taskListener != null) {
                        taskListener.notifyDone(true, null, result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (taskListener != null) {
                        taskListener.notifyDone(false, e.getMessage(), null);
                    }
                }
            }
        });
    }

    @Override
    protected void handleError(Exception e) {
        // Lets the base handler run first, then reports failure with the exception message and no
        // rules.
        super.handleError(e);
        if (taskListener != null) {
            taskListener.notifyDone(false, e.getMessage(), null);
        }
    }
}
