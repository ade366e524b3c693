/*
 * Registers each subscriber both on the default EventBus and on a private EventBus created just
 * for it. dispatchToSubscriber can then deliver an event to that one subscriber alone, while
 * postSticky broadcasts on the default bus. register and unregister keep the list of private buses
 * in step with the subscribers, and the single instance is created on the first getInstance call.
 */
package com.jalralin.utils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

public class EventBusHelper {

    private static EventBusHelper instance;
    private ArrayList<EventBus> eventBuses = new ArrayList<>();

    private EventBusHelper() {
    }

    public static EventBusHelper getInstance() {
        if (instance == null) {
            instance = new EventBusHelper();
        }
        return instance;
    }

    public void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }

        // A subscriber that already has a private bus does not get a second one, so calling
        // register again adds no bus.
        for (int i=0; i<eventBuses.size(); ++i) {
            if (eventBuses.get(i).isRegistered(subscriber))
                return;
        }

        EventBus eventBus = new EventBus();
        eventBus.register(subscriber);
        eventBuses.add(eventBus);
    }

    public void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }

        // Removing through the iterator drops the subscriber's private bus from the list during
        // the walk, without skipping entries.
        Iterator<EventBus> iterator = eventBuses.iterator();
        while (iterator.hasNext()) {
            EventBus eventBus = iterator.next();
            if (eventBus.isRegistered(subscriber)) {
                eventBus.unregister(subscriber);
                iterator.remove();
            }
        }
    }

    /**
     * Posts only on the private bus that holds this subscriber, and that bus holds no other
     * subscriber. If the subscriber was never registered here, the event is dropped.
     */
    public void dispatchToSubscriber(Object subscriber, Object event) {
        for (int i=0; i<eventBuses.size(); ++i) {
            EventBus eventBus = eventBuses.get(i);
            if (eventBus.isRegistered(subscriber)) {
                eventBus.post(event);
                return;
            }
        }
    }

    public void postSticky(Object event) {
        EventBus.getDefault().postSticky(event);
    }
}
