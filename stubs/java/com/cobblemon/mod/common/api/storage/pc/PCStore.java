// Stand-in for Cobblemon's PCStore (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.api.storage.PokemonStore;
import java.util.UUID;

/** A player's PC; its uuid is the owning player's (boxes are not modelled, there is no limit). */
public class PCStore extends PokemonStore<Object> {
    private final UUID uuid;

    public PCStore(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }
}
