/*
 * Claims a gateway in the cloud by its id, names it, marks the shared permissions cache dirty and
 * tells the listener. The work runs inside runInCloud. The Runnable tries transferGateway first
 * and, when that throws, retries with transferByCode. A successful retry clears the error text
 * again. Naming runs whether or not the transfer worked, and a naming failure is only printed.
 * handleError reports failure with the same German text that a failed transfer produces.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.cloud.integration.data.PermissionsCache;

/**
 * {@link RegisterGatewayTask} will Register a {@link de.calrorel.h2.api.bos.Gateway} by using a
 * claimed gatewayId.
 */

public class RegisterGatewayTask extends AbstractCloudThread {
    private String id;
    private String name;
    private String errorMessage;
    private ITaskListener<Void> taskListener;

    public RegisterGatewayTask(CloudConnection connection, final String id, String name,
                               ITaskListener<Void> taskListener) {
        super(connection);

        this.id = id;
        // Spaces become underscores before the name reaches nameGateway, e.g. "Living Room"
        // becomes "Living_Room".
        this.name = name.replace(" ", "_");

        if (name != null && name.length() == 0) {
        }

        this.taskListener = taskListener;
    }

    @Override
    public void run() {
        runInCloud(new Runnable() {
            @Override
            public void run() {
                try {
                    getCloudConnection().getInfrastructureManager().transferGateway(id);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    errorMessage = "Fehler bei der Registrierung. Bitte überprüfen sie die Seriennumer.";
                }

                // errorMessage is non-null only when transferGateway threw, so the fallback runs
                // only then; if it also throws, the message stays and the listener gets false.
                if (errorMessage != null) {
                    try {
                        getCloudConnection().getInfrastructureManager().transferByCode(id, "");
                        errorMessage = null;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                try {
                    getCloudConnection().getInfrastructureManager().nameGateway(id, name);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                // finally mark entries as dirty
                PermissionsCache.getInstance().getPermissionsCache().markDirty();

                if (taskListener != null) {
                    // Success depends only on errorMessage, so a failed nameGateway still reports
                    // true.
                    taskListener.notifyDone(errorMessage == null, errorMessage, null);
                }
            }
        });
    }

    @Override
    protected void handleError(Exception exception) {
        if (taskListener != null) {
            taskListener.notifyDone(false, "Fehler bei der Registrierung. Bitte überprüfen sie die Seriennumer.", null);
        }
    }
}
