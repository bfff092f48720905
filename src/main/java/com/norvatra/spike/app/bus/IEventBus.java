/*
 * Declares the operations of an event bus: registering and unregistering subscribers, posting
 * plain, debounced and sticky events, and removing a sticky event by its type.
 */
package com.norvatra.spike.app.bus;

/**
 * Interface to perform events on the EventBus.
 */

public interface IEventBus {
    void register(Object subscriber);

    void registerSticky(Object subscriber);

    void unregister(Object subscriber);

    void post(Object event);

    void postDebounced(Object event, int minMsBetweenDeliveries);

    void postSticky(Object stickyEvent);

    <T> T removeStickyEvent(Class<T> eventType);
}
