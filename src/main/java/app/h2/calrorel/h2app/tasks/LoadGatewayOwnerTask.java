/*
 * Fetches the owner of one gateway from the infrastructure manager and hands it to the optional
 * listener. doInBackground stores either the owner or the exception message in fields, and
 * onPostExecute passes both on. A failure therefore arrives with a null user, and a success with a
 * null message.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;

import de.calrorel.h2.api.bos.User;

public class LoadGatewayOwnerTask extends AbstractCloudTask<Void, Void, Boolean> {

    private ITaskListener<User> listener;
    private String gatewayId;
    private User result;
    private String message;

    public LoadGatewayOwnerTask(CloudConnection connection, String gatewayId, ITaskListener<User> listener) {
        super(connection);
        this.listener = listener;
        this.gatewayId = gatewayId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            result = getCloudConnection().getInfrastructureManager().getOwner(gatewayId);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            this.message = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (listener != null) {
            listener.notifyDone(success, message, result);
        }
    }
}
