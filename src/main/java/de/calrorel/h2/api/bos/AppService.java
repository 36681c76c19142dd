package de.calrorel.h2.api.bos;

/**
 * This is no regular service. The hub provides no services. This is actually an app which is instantiated and then used.
 *
 */
public interface AppService {
}
