/*
 * Builds one friend assignment per friend id of the current user, each holding that friend's user
 * name and an initially empty permission list. Permissions on gateways the user owns are then
 * sorted into the matching friend's list. The finished list replaces the friends cache contents
 * and is sent to the optional listener.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.cloud.integration.data.DataCache;
import app.h2.calrorel.h2app.cloud.integration.data.FriendAssignment;

import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.PermissionType;

import java.util.ArrayList;
import java.util.List;

public class LoadFriendsTask extends AbstractCloudThread {

    private ITaskListener<List<FriendAssignment>> listener;

    public LoadFriendsTask(CloudConnection connection, ITaskListener<List<FriendAssignment>> listener) {
        super(connection);
        this.listener = listener;
    }

    @Override
    public void run() {
        runInCloud(new Runnable() {
            @Override
            public void run() {
                if (!DataCache.getInstance().getFriendsCache().isDirty()) {
                    if (listener != null) {
                        listener.notifyDone(true, null, new ArrayList<FriendAssignment>(DataCache.getInstance().getFriendsCache()));
                    }
                }
                // One user-name lookup is made per friend, so the number of cloud calls grows with
                // the friend list.
                List<String> friendIds = getCloudConnection().getUserManager().getMe().getFriendIds();
                List<FriendAssignment> assignments = new ArrayList<>();
                for (String friendId : friendIds) {
                    assignments.add(new FriendAssignment(friendId, getCloudConnection().getUserManager().getUserName(friendId), new ArrayList<Permission>()));
                }
                for (Permission p : getCloudConnection().getInfrastructureManager().getPermissions()) {
                    // For each gateway the user owns, every permission on that gateway is matched
                    // to a friend by user id. Permissions of users who are not in the friend list
                    // find no assignment and are dropped.
                    if (p.getPermissionType() == PermissionType.OWNS) {
                        for (Permission userPermission : getCloudConnection().getInfrastructureManager().getPermissions(p.getTarget().getGatewayId())) {
                            FriendAssignment a = getAssignmentByUserId(assignments, userPermission.getUser().getUserId());
                            if (a != null) {
                                a.getGateways().add(userPermission);
                            }
                        }
                    }
                }
                DataCache.getInstance().getFriendsCache().update(assignments);
                if (listener != null) {
                    listener.notifyDone(true, null, assignments);
                }
            }
        });
    }

    /**
     * Linear search by user id. It returns null when the id belongs to no friend, for example a
     * user who is not in the friend list.
     */
    private FriendAssignment getAssignmentByUserId(List<FriendAssignment> assignments, String userId) {
        for (FriendAssignment assignment : assignments) {
            if (assignment.getUserId().equals(userId)) {
                return assignment;
            }
        }
        return null;
    }

    /**
     * Reports failure with the exception's message and no result. Without a listener the error
     * goes nowhere from here.
     */
    @Override
    protected void handleError(Exception e) {
        if (listener != null) {
            listener.notifyDone(false, e.getMessage(), null);
        }
    }
}
