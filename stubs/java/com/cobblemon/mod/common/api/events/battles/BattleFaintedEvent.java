// Stand-in for Cobblemon's BattleFaintedEvent (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

/** A Pokémon fainted in a battle. */
public class BattleFaintedEvent {
    private final BattlePokemon killed;

    public BattleFaintedEvent(PokemonBattle battle, BattlePokemon killed) {
        this.killed = killed;
    }

    public BattlePokemon getKilled() {
        return killed;
    }
}
