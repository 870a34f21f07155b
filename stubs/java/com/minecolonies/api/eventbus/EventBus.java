// Stand-in for MineColonies' own (non-NeoForge) event bus: type-keyed subscribers called in subscription order.
package com.minecolonies.api.eventbus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBus {
    private record Subscriber<T>(Class<T> type, Consumer<T> handler) {
        void accept(Object event) {
            if (type.isInstance(event)) {
                handler.accept(type.cast(event));
            }
        }
    }

    private final List<Subscriber<?>> subscribers = new CopyOnWriteArrayList<>();

    public <T> void subscribe(Class<T> eventType, Consumer<T> handler) {
        subscribers.add(new Subscriber<>(eventType, handler));
    }

    /** Calls every subscriber whose event type the event is an instance of. */
    public void post(Object event) {
        for (Subscriber<?> subscriber : subscribers) {
            subscriber.accept(event);
        }
    }
}
