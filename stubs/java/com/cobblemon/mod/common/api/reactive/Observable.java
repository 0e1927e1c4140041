// Stand-in for Cobblemon's Observable (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.reactive;

import java.util.function.Consumer;

/** Something that hands values to its subscribers. */
public interface Observable<T> {
    ObservableSubscription<T> subscribe(Consumer<T> handler);
}
