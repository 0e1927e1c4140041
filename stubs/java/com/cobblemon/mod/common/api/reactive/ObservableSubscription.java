// Stand-in for Cobblemon's ObservableSubscription (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.reactive;

import java.util.function.Consumer;

/** One subscriber of an observable. */
public class ObservableSubscription<T> {
    private final Consumer<T> handler;

    public ObservableSubscription(Observable<T> observable, Consumer<T> handler) {
        this.handler = handler;
    }

    public void handle(T value) {
        handler.accept(value);
    }
}
