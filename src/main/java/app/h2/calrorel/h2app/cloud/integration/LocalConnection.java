/*
 * Keeps one shared record of a gateway reached on the local network: its info, IP address and
 * permission. connect checks a gateway given as arguments, while startPolling reads the stored
 * info and IP, so setGatewayInfo and setIp must come first. Polling starts a GetLocalInfoTask
 * every 2.5 seconds and sends a Connection_Lost message through MessagingService whenever one
 * reports failure.
 */
package app.h2.calrorel.h2app.cloud.integration;

import android.content.Context;

import app.h2.calrorel.h2app.cloud.integration.data.GatewayInfo;
import app.h2.calrorel.h2app.messaging.MessagingService;
import app.h2.calrorel.h2app.tasks.GetLocalInfoTask;
import app.h2.calrorel.h2app.tasks.ITaskListener;

import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.Permission;

import java.util.List;

public class LocalConnection {

    private static LocalConnection instance = null;

    private GatewayInfo gatewayInfo;
    private String ip;
    private Permission permission;
    private Thread pollThread;
    /**
     * Volatile so the poll thread sees the change made by stopPolling.
     */
    private volatile boolean running;

    private LocalConnection() {

    }

    public static LocalConnection getInstance() {

        if (instance == null)
            instance = new LocalConnection();
        return instance;
    }

    public GatewayInfo getGatewayInfo() {
        return gatewayInfo;
    }

    public void setGatewayInfo(GatewayInfo gatewayInfo) {
        this.gatewayInfo = gatewayInfo;
    }

    public void connect(GatewayInfo gatewayInfo, String ip, Context context, final ITaskListener<List<Node>> listener) {

        GetLocalInfoTask getLocalInfoTask = new GetLocalInfoTask(gatewayInfo, ip, context, listener);
        getLocalInfoTask.start();
    }

    public void startPolling(final Context context) {
        running = true;
        pollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is checked only before each sleep, so one more task may start after
                // stopPolling.
                while (running) {
                    try {
                        Thread.sleep(2500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    GetLocalInfoTask getLocalInfoTask = new GetLocalInfoTask(gatewayInfo, ip, context, new ITaskListener<List<Node>>() {
                        @Override
                        public void notifyDone(Boolean success, String msg, List<Node> res) {
                            if (!success) {
                                MessagingService.getInstance().sendMessageAsynch("Connection_Lost", null);
                            }
                        }
                    });
                    getLocalInfoTask.start();
                }
            }
        });
        pollThread.start();
    }

    public void stopPolling() {
        running = false;
        pollThread = null;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }

    public Permission getPermission() {
        return permission;
    }

    /**
     * Any set IP counts as local mode; setIp(null) ends it.
     */
    public boolean isLocal() {
        return ip != null;
    }

}
