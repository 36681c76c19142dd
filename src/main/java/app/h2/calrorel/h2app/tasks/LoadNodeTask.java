package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;

import de.calrorel.h2.api.bos.Node;

/**
 * Fetches one node by id. The result stays null on failure and the message stays null on success.
 */
public class LoadNodeTask extends AbstractCloudTask<Void, Void, Boolean> {

    private ITaskListener<Node> listener;
    private String nodeId;
    private Node result;
    private String message;

    public LoadNodeTask(CloudConnection connection, String nodeId, ITaskListener<Node> listener) {
        super(connection);
        this.listener = listener;
        this.nodeId = nodeId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            result = getCloudConnection().getInfrastructureManager().getNode(nodeId);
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
