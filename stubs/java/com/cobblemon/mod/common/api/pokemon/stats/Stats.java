// Stand-in for Cobblemon's Stats enum (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.pokemon.stats;

/** The six permanent stats (battle-only stats are not modelled). */
public enum Stats {
    HP,
    ATTACK,
    DEFENCE,
    SPECIAL_ATTACK,
    SPECIAL_DEFENCE,
    SPEED
}
