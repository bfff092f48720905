package com.norvatra.spike.app.bus;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * EventBus implementation for IKE Spike
 */

public class SpikeEventBus implements IEventBus {

    private EventBus eventBus;
    /**
     * Concurrent map so posts from several threads can read and write it, but get and put are
     * separate steps, so two threads racing can both deliver.
     */
    private Map<Class<?>, Long> lastDeliveredEventTypes;

    public SpikeEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
        this.lastDeliveredEventTypes = new ConcurrentHashMap<>();
    }

    /**
     * Post an event that will be debounced against events of the same type that
     * have previously been posted.  If an event of a type that has previously been posted
     * is posted again, it will only be delivered if no event of that type has been
     * delivered for more than the minimum delay amount.
     *
     * @param event the event to post
     * @param minMsBetweenDeliveries the minimum delay amount.
     */
    @Override
    public void postDebounced(Object event, int minMsBetweenDeliveries) {
        // Debouncing is keyed on the concrete event class, so two different events of one class
        // share a single window.
        Long lastPostTime = lastDeliveredEventTypes.get(event.getClass());
        if (lastPostTime == null || lastDeliveredEventOlderThanDelayTime(lastPostTime, minMsBetweenDeliveries)) {
            // The time is stored before posting, so a post from a subscriber of the same event
            // class inside post() is already debounced.
            lastDeliveredEventTypes.put(event.getClass(), System.currentTimeMillis());
            post(event);
        }
    }

    private boolean lastDeliveredEventOlderThanDelayTime(long lastPostTime, int minTimeBetweenDeliveries) {
        // Strictly greater than the window: with minMs 500 and a last delivery at 1000, a post at
        // 1500 is dropped and one at 1501 is delivered.
        return lastPostTime + minTimeBetweenDeliveries < System.currentTimeMillis();
    }

    @Override
    public void register(Object subscriber) {
        eventBus.register(subscriber);
    }

    @Override
    public void registerSticky(Object subscriber) {
        eventBus.registerSticky(subscriber);
    }

    @Override
    public void unregister(Object subscriber) {
        eventBus.unregister(subscriber);
    }

    @Override
    public void post(Object event) {
        eventBus.post(event);
    }

    @Override
    public void postSticky(Object stickyEvent) {
        eventBus.postSticky(stickyEvent);
    }

    @Override
    public <T> T removeStickyEvent(Class<T> eventType) {
        return eventBus.removeStickyEvent(eventType);
    }
}
