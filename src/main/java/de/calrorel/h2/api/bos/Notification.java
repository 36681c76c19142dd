package de.calrorel.h2.api.bos;

import java.io.Serializable;

/**
 * A notification handed to INotificationManagement.addNotification.
 */
public class Notification implements Serializable {

	private static final long serialVersionUID = -1870268461830526311L;

}
