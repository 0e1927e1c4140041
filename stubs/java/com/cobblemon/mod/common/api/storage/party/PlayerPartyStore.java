// Stand-in for Cobblemon's PlayerPartyStore (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.PokemonStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.UUID;

/** A player's party of six; a Pokémon added to a full party goes to the player's PC. */
public class PlayerPartyStore extends PokemonStore<Object> {
    private final UUID playerUUID;

    public PlayerPartyStore(UUID playerUUID) {
        this.playerUUID = playerUUID;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    @Override
    public UUID getUuid() {
        return playerUUID;
    }

    @Override
    public boolean add(Pokemon added) {
        if (pokemon.size() >= 6) {
            return Cobblemon.INSTANCE.getStorage().getPC(playerUUID, null).add(added);
        }
        return super.add(added);
    }
}
