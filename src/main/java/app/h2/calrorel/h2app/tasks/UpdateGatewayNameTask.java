/*
 * Renames a gateway in the cloud, marks the permissions cache dirty and reports the result and any
 * exception message to the listener. Unlike the cloud-task classes, it extends AsyncTask directly
 * and holds its own CloudConnection. nameGateway therefore runs on the worker thread and
 * notifyDone on the UI thread.
 */
package app.h2.calrorel.h2app.tasks;

import android.os.AsyncTask;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.cloud.integration.data.PermissionsCache;

/**
 * Task will update the name of an {@link de.calrorel.h2.api.bos.Gateway}.
 */

public class UpdateGatewayNameTask extends AsyncTask<Void, Void, Boolean> {
    private final CloudConnection connection;
    private String gatewayId;
    private String name;
    private ITaskListener<Void> listener;

    private String errorMessage;

    public UpdateGatewayNameTask(CloudConnection connection, String gatewayId, String name,
                                 ITaskListener<Void> listener) {
        this.gatewayId = gatewayId;
        // Spaces become underscores, e.g. "Garage Gate" is sent as "Garage_Gate"; a null name
        // throws here in the constructor.
        this.name = name.replace(" ", "_");

        this.listener = listener;
        this.connection = connection;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            connection.getInfrastructureManager().nameGateway(gatewayId, name);

            PermissionsCache.getInstance().getPermissionsCache().markDirty();
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMessage = ex.getMessage();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        if (listener != null) {
            listener.notifyDone(success, errorMessage, null);
        }
    }
}
