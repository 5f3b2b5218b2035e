/*
 * One shared instance wraps register and unregister in isRegistered checks. EventBus throws when a
 * subscriber is registered twice, so these checks turn repeated calls into no-ops.
 */
package app.kit.client.ui.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Subscribes screens to the app's event bus (EventBus.getDefault()); a subscriber that is already
 * on the bus stays on it once.
 */
public class EventBusHelper {

    private static final EventBusHelper INSTANCE = new EventBusHelper();

    public static EventBusHelper getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        // Unregistering an object that was never registered does nothing here.
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }
}
