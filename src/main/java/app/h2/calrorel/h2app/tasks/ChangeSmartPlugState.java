/*
 * AsyncTask that sends a smart-plug state change to a gateway as an action string through the
 * infrastructure manager. The result and any error message reach the optional listener in
 * onPostExecute, on the UI thread. Unlike the runInCloud-based tasks, it does not retry after
 * login.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;

public class ChangeSmartPlugState extends AbstractCloudTask<Void, Void, Boolean> {

    private String nodeId;
    private ITaskListener<Void> taskListener;
    private String errorMessage;
    private Boolean desiredState;
    private String gatewayId;

    public ChangeSmartPlugState(CloudConnection cloudConnection, String gatewayId, String nodeId, Boolean newState, ITaskListener<Void> listener) {
        super(cloudConnection);
        this.taskListener = listener;
        this.nodeId = nodeId;
        this.desiredState = newState;
        this.gatewayId = gatewayId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // The payload is built by concatenation: nodeId "n1" with state true gives {nodeId:
            // "n1", action: changeSmartPlug, state: true}. A null newState makes toString throw,
            // which the catch turns into a false result.
            getCloudConnection().getInfrastructureManager().sendAction(this.gatewayId, "{nodeId: \"" + this.nodeId + "\", action: changeSmartPlug, state: " + this.desiredState.toString() + "}");
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (null != taskListener) {
            taskListener.notifyDone(aBoolean, errorMessage, null);
        }
    }
}
