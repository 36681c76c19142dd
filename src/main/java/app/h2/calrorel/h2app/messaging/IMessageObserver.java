/*
 * Callback for MessagingService, given the message name and its optional payload.
 */
package app.h2.calrorel.h2app.messaging;

public interface IMessageObserver {
    void onMessage(final String message, final Object messageObject);
}
