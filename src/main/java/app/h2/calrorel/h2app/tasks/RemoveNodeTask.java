/*
 * Frees a node in the cloud through freeNode, marks the permissions cache dirty and reports the
 * outcome to the listener from onPostExecute. If either call throws, doInBackground returns false
 * and keeps the exception message. onPostExecute passes that result and message on, so on success
 * the message is null.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.cloud.integration.data.PermissionsCache;

/**
 * Task will remove {@link de.calrorel.h2.api.bos.Node}s.
 */

public class RemoveNodeTask extends AbstractCloudTask<Void, Void, Boolean> {

    /**
     * Set only in the catch block and read by onPostExecute.
     */
    private String message;
    private ITaskListener<Void> listener;
    private String nodeId;

    public RemoveNodeTask(CloudConnection connection, String nodeId, ITaskListener<Void> listener) {
        super(connection);

        this.listener = listener;
        this.nodeId = nodeId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            getCloudConnection().getInfrastructureManager().freeNode(nodeId);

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
