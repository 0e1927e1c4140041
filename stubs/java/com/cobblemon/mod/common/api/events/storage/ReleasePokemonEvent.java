// Stand-in for Cobblemon's ReleasePokemonEvent (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.events.storage;

import com.cobblemon.mod.common.api.storage.PokemonStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.server.level.ServerPlayer;

/** A player released a Pokémon from one of their stores. */
public interface ReleasePokemonEvent {
    ServerPlayer getPlayer();

    /** After the release. */
    class Post implements ReleasePokemonEvent {
        private final ServerPlayer player;

        public Post(ServerPlayer player, Pokemon pokemon, PokemonStore<?> storage) {
            this.player = player;
        }

        @Override
        public ServerPlayer getPlayer() {
            return player;
        }
    }
}
