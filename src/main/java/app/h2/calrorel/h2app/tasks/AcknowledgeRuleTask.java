/*
 * AsyncTask that acknowledges a rule in the cloud by its node id and rule type. The outcome and
 * any error message reach the optional listener in onPostExecute, on the UI thread.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;

import de.calrorel.h2.api.bos.Rule;

public class AcknowledgeRuleTask extends AbstractCloudTask<Void, Void, Boolean> {

    private Rule rule;
    private ITaskListener<Void> listener;
    private String message;

    public AcknowledgeRuleTask(CloudConnection cloudConnection, Rule rule, ITaskListener<Void> listener) {
        super(cloudConnection);
        this.rule = rule;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            getCloudConnection().getRuleManager().acknowledgeRule(this.rule.getNode().getId(), this.rule.getType());
        } catch (Exception e) {
            e.printStackTrace();
            // The message is kept in a field so onPostExecute can pass it on with the false
            // result.
            message = e.getMessage();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (null != listener) {
            listener.notifyDone(aBoolean, message, null);
        }
    }
}
