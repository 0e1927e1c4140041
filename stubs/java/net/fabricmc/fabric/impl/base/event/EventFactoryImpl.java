// Stand-in for Fabric API's EventFactoryImpl (not the real library): array-backed events, resettable by the launcher.
package net.fabricmc.fabric.impl.base.event;

import net.fabricmc.fabric.api.event.Event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class EventFactoryImpl {
    private static final List<ArrayBackedEvent<?>> EVENTS = new CopyOnWriteArrayList<>();

    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        ArrayBackedEvent<T> event = new ArrayBackedEvent<>(type, invokerFactory);
        EVENTS.add(event);
        return event;
    }

    /** Stand-in: drops every listener, so a new launcher start in the same JVM begins like a fresh game. */
    public static void clearListeners() {
        EVENTS.forEach(ArrayBackedEvent::clear);
    }

    private static final class ArrayBackedEvent<T> extends Event<T> {
        private final Class<? super T> type;
        private final Function<T[], T> invokerFactory;
        private T[] handlers;

        ArrayBackedEvent(Class<? super T> type, Function<T[], T> invokerFactory) {
            this.type = type;
            this.invokerFactory = invokerFactory;
            clear();
        }

        @SuppressWarnings("unchecked")
        synchronized void clear() {
            handlers = (T[]) Array.newInstance(type, 0);
            invoker = invokerFactory.apply(handlers);
        }

        @Override
        public synchronized void register(T listener) {
            handlers = Arrays.copyOf(handlers, handlers.length + 1);
            handlers[handlers.length - 1] = listener;
            invoker = invokerFactory.apply(handlers);
        }
    }
}
