// Stand-in for Cobblemon's EventObservable (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.reactive;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** An event bus: emit hands each event to every subscriber, in the order they subscribed. */
public class EventObservable<T> implements Observable<T> {
    private final List<ObservableSubscription<T>> subscriptions = new CopyOnWriteArrayList<>();

    @Override
    public ObservableSubscription<T> subscribe(Consumer<T> handler) {
        ObservableSubscription<T> subscription = new ObservableSubscription<>(this, handler);
        subscriptions.add(subscription);
        return subscription;
    }

    @SafeVarargs
    public final void emit(T... events) {
        for (T event : events) {
            for (ObservableSubscription<T> subscription : subscriptions) {
                subscription.handle(event);
            }
        }
    }
}
