/*
 * Fetches one gateway by id and reports it through its own nested callback instead of
 * ITaskListener. doInBackground keeps the gateway or the exception message in fields, and
 * onPostExecute reads them. If no listener was given, onPostExecute notifies nobody.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;

import de.calrorel.h2.api.bos.Gateway;

public class LoadGatewayTask extends AbstractCloudTask<Void, Void, Boolean> {

    private String gatewayId;
    private IGatewayLoaded listener;
    private String message;
    private Gateway gateway;

    public LoadGatewayTask(CloudConnection connection, String gatewayId, IGatewayLoaded listener) {
        super(connection);
        this.gatewayId = gatewayId;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            gateway = getCloudConnection().getInfrastructureManager().getGateway(gatewayId);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            message = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (listener != null) {
            listener.onGatewayLoaded(success, message, gateway);
        }
    }

    /**
     * Callback with the same three-part shape as ITaskListener, but fixed to a Gateway result.
     */
    public interface IGatewayLoaded {
        void onGatewayLoaded(Boolean success, String message, Gateway gateway);
    }
}
