/*
 * Checks a scanned serial string before a gateway is claimed: the first 15 characters name a
 * gateway, and each later 20-character block names a node. run hands the work to runInCloud, where
 * the gateway must exist and have no owner; otherwise the listener gets false with a localized
 * reason. For a free gateway each node block is looked up, and the listener gets a
 * GatewayInformation holding the gateway and one NodeInformation per block. The gatewayId field is
 * cut down block by block during the scan.
 */
package app.h2.calrorel.h2app.tasks;

import android.content.Context;

import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.cloud.integration.CloudConnection;

import de.calrorel.h2.api.bos.Gateway;
import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.User;

import java.util.ArrayList;
import java.util.List;

public class CheckSerialTask extends AbstractCloudThread {
    private String gatewayId;
    private ITaskListener<GatewayInformation> listener;
    private Context context;

    public CheckSerialTask(CloudConnection cloudConnection, Context context, String gatewayId, final ITaskListener<GatewayInformation> listener) {
        super(cloudConnection);
        this.context = context;
        this.gatewayId = gatewayId;
        this.listener = listener;
    }

    @Override
    public void run() {
            runInCloud(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Parsing as a long and back drops leading zeros, e.g. "000000123456789"
                        // becomes "123456789". Fewer than 15 characters or any non-digit throws,
                        // which ends in the "Error" failure below.
                        String id = Long.toString(Long.parseLong(gatewayId.substring(0, 15)));

                        // Check if gateway exists in the system
                        Gateway gw = getCloudConnection().getInfrastructureManager().getGateway(id);
                        if (gw == null) {
                            if (listener != null) {
                                listener.notifyDone(false,
                                        context.getResources().getString(R.string.gateway_not_found),
                                        null);
                            }
                        }
                        else {
                            // Check if Gateway is already claimed
                            User owner = getCloudConnection().getInfrastructureManager().getOwner(id);
                            if (owner != null) {
                                if (listener != null) {
                                    listener.notifyDone(false,
                                            context.getResources().getString(R.string.gateway_not_free),
                                            null);
                                }
                            }
                            else {
                                // Gateway is free, check if there are nodes in the serial number
                                List<NodeInformation> nodeInfo = new ArrayList<NodeInformation>();
                                // For a 60-character serial the loop visits characters 20 to 39
                                // and then 40 to 59, using the first 15 of each block as the node
                                // id. A serial of 20 characters or fewer gives an empty node list.
                                // What follows the gateway block must be a whole multiple of 20
                                // characters; otherwise the last cut leaves a short tail whose
                                // substring throws, and the whole check fails.
                                if (gatewayId.length() > 20) {
                                    while (gatewayId.length() > 20) {
                                        // Drops the block just handled so the next 20 characters
                                        // start at index 0; this rewrites the field itself.
                                        gatewayId = gatewayId.substring(20, gatewayId.length());
                                        String nodeId = Long.toString(Long.parseLong(gatewayId.substring(0, 15)));

                                        // get node object
                                        Node node = getCloudConnection().getInfrastructureManager().getNode(nodeId);

                                        // check if node is assigned to a gateway
                                        Gateway nodeGw = getCloudConnection().getInfrastructureManager().getGatewayOfNode(nodeId);

                                        // Keeps the full 20-character block as the id. A node
                                        // counts as free only when it exists and is not yet
                                        // assigned to a gateway.
                                        nodeInfo.add(new NodeInformation(gatewayId.substring(0, 20), node, (node != null && nodeGw == null) ? true : false));
                                    }
                                }
                                if (listener != null) {
                                    // Success carries an empty message, while the failures carry
                                    // text.
                                    listener.notifyDone(true, "", new GatewayInformation(gw, nodeInfo));
                                }
                            }

                        }
                    } catch (Exception e) {
                        // Every failure, from a lookup error to a malformed serial, reaches the
                        // listener as false with the fixed text "Error" and no result.
                        e.printStackTrace();
                        if(listener != null)
                            listener.notifyDone(false, "Error", null);
                    }
                }
            });

    }

    /**
     * Result passed to the listener: the found gateway, plus the node list in the order the blocks
     * appear in the serial.
     */
    public class GatewayInformation {
        private Gateway gateway;
        private List<NodeInformation> nodeInformation;

        public GatewayInformation(Gateway gateway, List<NodeInformation> nodeInformation){
            this.gateway = gateway;
            this.nodeInformation = nodeInformation;
        }

        public Gateway getGateway() {
            return gateway;
        }

        public void setGateway(Gateway gateway) {
            this.gateway = gateway;
        }

        public List<NodeInformation> getNodeInformation() {
            return nodeInformation;
        }

        public void setNodeInformation(List<NodeInformation> nodeInformation) {
            this.nodeInformation = nodeInformation;
        }
    }

    /**
     * Outcome for one node block. node is null when the lookup found nothing, and free is then
     * false.
     */
    public class NodeInformation {
        private boolean free;
        private Node node;
        private String id;

        public NodeInformation(String id, Node node, boolean free){
            this.id = id;
            this.node = node;
            this.free = free;
        }

        public Node getNode() {
            return node;
        }

        public void setNode(Node node) {
            this.node = node;
        }

        public boolean isFree() {
            return free;
        }

        public void setFree(boolean free) {
            this.free = free;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

}
