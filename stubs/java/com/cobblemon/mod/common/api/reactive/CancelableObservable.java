// Stand-in for Cobblemon's CancelableObservable (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.events.Cancelable;

/** An event bus for events that subscribers may cancel. */
public class CancelableObservable<T extends Cancelable> extends EventObservable<T> {
}
