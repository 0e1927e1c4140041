// Stand-in for Cobblemon's Cancelable (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.events;

/** An event a subscriber may cancel. */
public abstract class Cancelable {
}
