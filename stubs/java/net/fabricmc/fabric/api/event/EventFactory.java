// Stand-in for Fabric API's EventFactory (not the real library): creates array-backed events.
package net.fabricmc.fabric.api.event;

import net.fabricmc.fabric.impl.base.event.EventFactoryImpl;

import java.util.function.Function;

public final class EventFactory {
    /** An event whose invoker is rebuilt by {@code invokerFactory} from the array of listeners on each register. */
    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return EventFactoryImpl.createArrayBacked(type, invokerFactory);
    }
}
