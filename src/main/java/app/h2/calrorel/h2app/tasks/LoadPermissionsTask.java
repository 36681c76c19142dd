/*
 * Reports permissions from one of three sources: the single local permission when running locally,
 * the permissions cache when it holds a list, or the cloud infrastructure manager. A cloud result
 * is sorted with owned gateways first and accepted ones next, then written to the permissions
 * cache and sent to the listener, while gateway infos are refreshed on a separate thread. With
 * withHistory set, both the cache path and the cloud path start a history load for every node.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.cloud.integration.LocalConnection;
import app.h2.calrorel.h2app.cloud.integration.data.GatewayInfoStore;
import app.h2.calrorel.h2app.cloud.integration.data.PermissionsCache;

import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.PermissionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LoadPermissionsTask extends AbstractCloudThread {

    private ITaskListener<List<Permission>> taskListener;
    private String errorMessage;
    private List<Permission> permissions;
    /**
     * When true, each node of each returned permission gets a LoadHistoricalDataCache run with
     * since set to 0.
     */
    private boolean withHistory = false;

    public LoadPermissionsTask(CloudConnection connection, ITaskListener<List<Permission>> listener, boolean withHistory) {
        super(connection);
        permissions = new ArrayList<>();
        taskListener = listener;
        this.withHistory = withHistory;
    }

    public LoadPermissionsTask(CloudConnection connection, ITaskListener<List<Permission>> listener) {
        this(connection, listener, false);
    }

    @Override
    public void run() {
        // The local path returns the one local permission without touching the caches or the
        // cloud, and starts no history loads even when withHistory is set.
        if (LocalConnection.getInstance().isLocal()) {
            List<Permission> result = new ArrayList<>();
            result.add(LocalConnection.getInstance().getPermission());
            taskListener.notifyDone(true, null, result);
        } else {
            List<Permission> cached = PermissionsCache.getInstance().getPermissions();
            // A non-null cached list is returned as it is, without asking the cloud.
            if (cached != null) {
                try {
                    // Waits 100 ms before reporting cached data. An interrupt is only printed, and
                    // the task carries on.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (withHistory) {
                    for (Permission p : cached) {
                        for (Node n : p.getTarget().getNodes()) {
                            new LoadHistoricalDataCache(getCloudConnection(), n.getId(), 0).start();
                        }
                    }
                }
                taskListener.notifyDone(true, null, cached);
            } else {
                runInCloud(new Runnable() {
                    @Override
                    public void run() {
                        Permission[] oPerm;
                        // Without an infrastructure manager an empty array is used, so the task
                        // still caches an empty list and reports success.
                        if (getCloudConnection().getInfrastructureManager() != null) {
                            oPerm = getCloudConnection().getInfrastructureManager().getPermissions();
                        } else {
                            oPerm = new Permission[0];
                        }
                        final Permission[] permissions = oPerm;
                        // The gateway info update runs on its own thread, so the sort, the cache
                        // update and the callback below do not wait for it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                GatewayInfoStore.getInstance().updateInfos(Arrays.asList(permissions));
                            }
                        }).start();
                        if (oPerm != null) {
                            for (Permission p : oPerm) {
                                LoadPermissionsTask.this.permissions.add(p);
                                if (LoadPermissionsTask.this.withHistory) {
                                    for (Node n : p.getTarget().getNodes()) {
                                        new LoadHistoricalDataCache(getCloudConnection(), n.getId(), 0).start();
                                    }
                                }
                            }
                        }
                        // Sort so that OWNS come first, then ACCEPTED, then the rest
                        if (LoadPermissionsTask.this.permissions.size() > 1) {
                            // Example: OWNS against ACCEPTED gives -1, ACCEPTED against OWNS gives
                            // 1, ACCEPTED against another non-OWNS type gives -1, and two types
                            // that are neither compare as 0. Collections.sort is stable, so such
                            // pairs keep the order the cloud returned.
                            Collections.sort(LoadPermissionsTask.this.permissions, new Comparator<Permission>() {
                                @Override
                                public int compare(Permission lhs, Permission rhs) {
                                    // -1 stays for the cases no branch sets: lhs is OWNS and rhs
                                    // is not, or lhs is ACCEPTED and rhs is neither OWNS nor
                                    // ACCEPTED.
                                    int i = -1;
                                    if (lhs.getPermissionType() != PermissionType.OWNS || rhs.getPermissionType() == PermissionType.OWNS) {

                                        if (lhs.getPermissionType() == PermissionType.OWNS && rhs.getPermissionType() == PermissionType.OWNS) {
                                            i = 0;
                                        } else if (lhs.getPermissionType() != PermissionType.OWNS && rhs.getPermissionType() == PermissionType.OWNS) {
                                            i = 1;
                                        } else if (lhs.getPermissionType() != PermissionType.ACCEPTED || rhs.getPermissionType() == PermissionType.ACCEPTED) {
                                            i = lhs.getPermissionType() == PermissionType.ACCEPTED && rhs.getPermissionType() == PermissionType.ACCEPTED ? 0 : lhs.getPermissionType() != PermissionType.ACCEPTED && rhs.getPermissionType() == PermissionType.ACCEPTED ? 1 : 0;
                                        }
                                    }

                                    return i;
                                }
                            });
                        }
                        PermissionsCache.getInstance().getPermissionsCache().update(LoadPermissionsTask.this.permissions);
                        taskListener.notifyDone(true, errorMessage, LoadPermissionsTask.this.permissions);
                    }
                });
            }
        }
    }

    @Override
    protected void handleError(Exception e) {
        // Reports failure with the exception message together with whatever entries the instance
        // list already holds, which may be a partly filled list.
        taskListener.notifyDone(false, e.getMessage(), permissions);
    }
}
