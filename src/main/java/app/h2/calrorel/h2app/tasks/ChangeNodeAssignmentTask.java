/*
 * Thread that applies place-membership changes: it adds every assignment in one list, then removes
 * every assignment in the other, marks the permissions cache dirty and reports to an optional
 * listener. Either list may be null. NodePlaceAssignment bundles the gateway, place and node ids
 * for one membership. The handleError override reports failures that escape the Runnable to the
 * same listener.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.cloud.integration.data.PermissionsCache;

import java.util.List;

public class ChangeNodeAssignmentTask extends AbstractCloudThread {
    private List<NodePlaceAssignment> assignments;
    private List<NodePlaceAssignment> assignmentsToDelete;
    private String errorMessage;
    private ITaskListener<Void> taskListener;

    public ChangeNodeAssignmentTask(CloudConnection cloudConnection, List<NodePlaceAssignment> assignments,
                                    List<NodePlaceAssignment> assignmentsToDelete, ITaskListener<Void> listener) {
        super(cloudConnection);
        this.assignments = assignments;
        this.taskListener = listener;
        this.assignmentsToDelete = assignmentsToDelete;
    }

    @Override
    public void run() {
        super.runInCloud(new Runnable() {
            @Override
            public void run() {
                try {
                    // Additions run before removals, so a triple present in both lists ends up
                    // removed.
                    if (assignments != null) {
                        for (NodePlaceAssignment nodePlaceAssignment : assignments) {
                            // A failure part-way through leaves the earlier add and remove calls
                            // in effect, and markDirty below is skipped.
                            ChangeNodeAssignmentTask.this.getCloudConnection().getInfrastructureManager()
                                    .addNodeToPlace(nodePlaceAssignment.getGatewayId(), nodePlaceAssignment.getPlaceId(), nodePlaceAssignment.getNodeId());
                        }
                    }
                    if (assignmentsToDelete != null) {
                        for (NodePlaceAssignment nodePlaceAssignment : assignmentsToDelete) {
                            ChangeNodeAssignmentTask.this.getCloudConnection().getInfrastructureManager()
                                    .removeNodeFromPlace(nodePlaceAssignment.getGatewayId(), nodePlaceAssignment.getPlaceId(), nodePlaceAssignment.getNodeId());
                        }
                    }
                    PermissionsCache.getInstance().getPermissionsCache().markDirty();
                    if (null != taskListener) {
                        // errorMessage is not assigned in this class, so success passes a null
                        // message.
                        taskListener.notifyDone(true, errorMessage, null);
                    }
                } catch (Exception e) {
                    if (null != taskListener) {
                        taskListener.notifyDone(false, e.getMessage(), null);
                    }
                }
            }
        });
    }

    @Override
    protected void handleError(Exception e) {
        super.handleError(e);
        if (null != taskListener) {
            taskListener.notifyDone(false, e.getMessage(), null);
        }
    }

    /**
     * Identifies one node's membership in one place of a gateway; all three ids are passed to the
     * manager calls unchanged.
     */
    public static class NodePlaceAssignment {
        private String gatewayId;
        private String placeId;
        private String nodeId;

        public NodePlaceAssignment(String gatewayId, String placeId, String nodeId) {
            this.gatewayId = gatewayId;
            this.placeId = placeId;
            this.nodeId = nodeId;
        }

        public String getGatewayId() {
            return gatewayId;
        }

        public void setGatewayId(String gatewayId) {
            this.gatewayId = gatewayId;
        }

        public String getPlaceId() {
            return placeId;
        }

        public void setPlaceId(String placeId) {
            this.placeId = placeId;
        }

        public String getNodeId() {
            return nodeId;
        }

        public void setNodeId(String nodeId) {
            this.nodeId = nodeId;
        }
    }
}
