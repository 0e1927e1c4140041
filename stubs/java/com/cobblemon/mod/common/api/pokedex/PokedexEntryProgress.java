// Stand-in for Cobblemon's PokedexEntryProgress (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.pokedex;

/** Ordered: a later constant includes the earlier ones. */
public enum PokedexEntryProgress {
    UNREGISTERED,
    SEEN,
    OWNED
}
