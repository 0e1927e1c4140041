// Stand-in for Cobblemon's BattleActor (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import java.util.List;
import java.util.UUID;

/** A participant in a battle with its Pokémon; subclasses say what kind of actor it is. */
public abstract class BattleActor {
    private final UUID uuid;

    protected BattleActor(UUID uuid, List<BattlePokemon> pokemonList) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    public abstract ActorType getType();
}
