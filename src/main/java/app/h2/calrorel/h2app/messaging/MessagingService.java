/*
 * A process-wide publish/subscribe hub keyed by message name. Observers register per name, and a
 * send passes the payload to each observer of that name, either in turn on the caller's thread or
 * each on a new thread. The single instance is created on first use by getInstance.
 */
package app.h2.calrorel.h2app.messaging;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class MessagingService {

    private static MessagingService instance;

    /**
     * Maps a message name to its observers; a name gets its set on first registration and keeps
     * it, even when empty, after unregistering.
     */
    private Map<String, Set<IMessageObserver>> observer;

    private MessagingService() {
        this.observer = new HashMap<String, Set<IMessageObserver>>();
    }


    /**
     * Observers sit in a copy-on-write set per message, so a screen may register while another
     * thread sends. Registering the same observer twice has no effect.
     */
    public void registerObserver(final String message, final IMessageObserver observer) {
        if (this.observer.containsKey(message)) {
            this.observer.get(message).add(observer);
        } else {
            Set<IMessageObserver> oSet = new CopyOnWriteArraySet<IMessageObserver>();
            oSet.add(observer);
            this.observer.put(message, oSet);
        }
    }


    public void unregisterObserver(final String message, final IMessageObserver observer) {
        if (this.observer.containsKey(message)) {
            if (this.observer.get(message).contains(observer)) {
                this.observer.get(message).remove(observer);
            }
        }
    }

    public void unregisterObserverFromAllMessages(final IMessageObserver observer) {
        // Removing from a copy-on-write set does not disturb this loop over the map's keys.
        for (final String message : this.observer.keySet()) {
            if (this.observer.get(message).contains(observer)) {
                this.observer.get(message).remove(observer);
            }
        }
    }

    /**
     * Observers run synchronously on the caller's thread, each one registered when the sending
     * began.
     */
    public void sendMessage(final String message, final Object messageObject) {
        // A name nobody registered for is dropped without notice.
        if (this.observer.containsKey(message)) {
            for (final IMessageObserver observer : this.observer.get(message)) {
                observer.onMessage(message, messageObject);
            }
        }
    }

    public void sendMessageAsynch(final String message, final Object messageObject) {
        if (this.observer.containsKey(message)) {
            for (final IMessageObserver observer : this.observer.get(message)) {
                // One new thread per observer: observers run concurrently in no set order, and
                // this call returns before any of them finish.
                final Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        observer.onMessage(message, messageObject);
                    }
                });
                thread.start();
            }
        }
    }


    public static MessagingService getInstance() {
        if (instance == null) {
            instance = new MessagingService();
        }
        return instance;
    }
}
