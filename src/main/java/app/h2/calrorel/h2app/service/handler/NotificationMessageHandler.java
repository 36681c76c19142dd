/*
 * Receives Firebase push messages and converts the "type" data field into a Notification, which is
 * published on MessagingService under "New_Notification". Type "0" is an invitation that needs
 * gateway_id and also marks the permissions cache dirty. Type "1" is a rule notification that
 * needs node_id and a recognised unit. Other types, or missing fields, produce nothing. Every
 * exception is printed and swallowed, so a malformed message never escapes the handler.
 */
package app.h2.calrorel.h2app.service.handler;

import app.h2.calrorel.h2app.cloud.integration.data.PermissionsCache;
import app.h2.calrorel.h2app.messaging.MessagingService;
import app.h2.calrorel.h2app.notifications.Notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.calrorel.h2.api.bos.UnitOfMeasurement;

public class NotificationMessageHandler extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {

             Notification n = null;
            // A message without "type" makes the switch throw on the null string, and the outer
            // catch absorbs that.
            switch (remoteMessage.getData().get("type")) {
                case "0" :
                    String gateway_id = remoteMessage.getData().get("gateway_id");
                    if (null != gateway_id) {
                        n = new Notification.InvitationNotification(gateway_id);
                        // the invitation is a new permission, as the tasks that change permissions mark
                        PermissionsCache.getInstance().getPermissionsCache().markDirty();
                    }
                    break;
                case "1":
                    String node_id = remoteMessage.getData().get("node_id");
                    UnitOfMeasurement uom = null;
                    try {
                        // An unknown or missing unit name leaves uom null, so no rule notification
                        // is built.
                        uom = UnitOfMeasurement.byName(remoteMessage.getData().get("unit"));
                    } catch (Exception ex) {ex.printStackTrace();}
                    if (null != uom && null != node_id) {
                        n = new Notification.RuleNotification(node_id, uom);
                    }
                    break;
            }

            // n is still null for unknown types or missing fields, and in that case nothing is
            // published.
            if (null != n) {
                MessagingService.getInstance().sendMessage("New_Notification", n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
