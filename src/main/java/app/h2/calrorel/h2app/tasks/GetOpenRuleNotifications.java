/*
 * Fetches all unacknowledged rules from the rule manager in the background and passes them to the
 * listener with a success flag. On failure the rules are null and the message holds the exception
 * text. On success the message is null.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;

import de.calrorel.h2.api.bos.Rule;

public class GetOpenRuleNotifications extends AbstractCloudTask<Void, Void, Boolean> {

    private String message;
    private Rule[] result;
    private ITaskListener<Rule[]> listener;

    public GetOpenRuleNotifications(CloudConnection cloudConnection, ITaskListener<Rule[]> listener) {
        super(cloudConnection);
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            result = getCloudConnection().getRuleManager().getAllNonAcknowledgeRules();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            message = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // success is the value doInBackground returned.
        if (listener != null) {
            listener.notifyDone(success, message, result);
        }
    }
}
