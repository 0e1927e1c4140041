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
        private final Pokemon pokemon;
        private final PokemonStore<?> storage;

        public Post(ServerPlayer player, Pokemon pokemon, PokemonStore<?> storage) {
            this.player = player;
            this.pokemon = pokemon;
            this.storage = storage;
        }

        @Override
        public ServerPlayer getPlayer() {
            return player;
        }

        public Pokemon getPokemon() {
            return pokemon;
        }

        public PokemonStore<?> getStorage() {
            return storage;
        }
    }
}
