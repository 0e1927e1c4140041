// Stand-in for Cobblemon's HatchEggEvent (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.server.level.ServerPlayer;

/** An egg hatched for a player. */
public interface HatchEggEvent {
    ServerPlayer getPlayer();

    /** After the hatch, with the Pokémon that came out. */
    class Post implements HatchEggEvent {
        private final ServerPlayer player;
        private final Pokemon pokemon;

        public Post(ServerPlayer player, Pokemon pokemon) {
            this.player = player;
            this.pokemon = pokemon;
        }

        @Override
        public ServerPlayer getPlayer() {
            return player;
        }

        public Pokemon getPokemon() {
            return pokemon;
        }
    }
}
