/*
 * Finds the rule of one measurement type for one node. It looks first in the SensorRuleManager
 * cache and otherwise among the rules returned by getAllNonAcknowledgeRules. doInBackground stores
 * the rule or the exception message in fields, and onPostExecute sends them to the optional
 * listener.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.repositories.SensorRuleManager;

import de.calrorel.h2.api.bos.Rule;
import de.calrorel.h2.api.bos.UnitOfMeasurement;

public class LoadRuleTask extends AbstractCloudTask<Void, Void, Boolean> {

    private ITaskListener<Rule> taskListener;
    private Rule result;
    private String errorMessage;
    private String nodeId;
    private UnitOfMeasurement measurement;

    public LoadRuleTask(CloudConnection connection, String nodeId, UnitOfMeasurement measurement, ITaskListener<Rule> listener) {
        super(connection);
        taskListener = listener;
        this.nodeId = nodeId;
        this.measurement = measurement;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Rule cacheRule = SensorRuleManager.getInstance().getRule(nodeId, measurement);
            // A rule found in the cloud is not written back to the cache here.
            if (cacheRule == null) {
                Rule[] rules = getCloudConnection().getRuleManager().getAllNonAcknowledgeRules();
                for (Rule r : rules) {
                    // The first rule whose node id and type both match ends the loop, so any later
                    // match is ignored.
                    if (r.getNode().getId().equals(nodeId) && r.getType() == measurement) {
                        result = r;
                        break;
                    }
                }
                // Success is reported even when nothing matched, and the listener then gets a true
                // flag with a null rule.
                return true;
            } else {
                result = cacheRule;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (taskListener != null) {
            taskListener.notifyDone(aBoolean, errorMessage, result);
        }
    }
}
