/*
 * Service contract with a single operation that adds a notification.
 */
package de.calrorel.h2.api.services;

import de.calrorel.h2.api.bos.Notification;

public interface INotificationManagement {

    public void addNotification(Notification notification);
    
}
