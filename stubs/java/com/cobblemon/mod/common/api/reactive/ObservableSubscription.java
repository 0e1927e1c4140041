// Stand-in for Cobblemon's ObservableSubscription (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.reactive;

import java.util.function.Consumer;

/** One subscriber of an observable; unsubscribe() stops its deliveries. */
public class ObservableSubscription<T> {
    private final Observable<T> observable;
    private final Consumer<T> handler;

    public ObservableSubscription(Observable<T> observable, Consumer<T> handler) {
        this.observable = observable;
        this.handler = handler;
    }

    public void handle(T value) {
        handler.accept(value);
    }

    public void unsubscribe() {
        observable.unsubscribe(this);
    }
}
