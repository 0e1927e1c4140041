// Stand-in for Cobblemon's PokemonNicknamedEvent (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.api.events.Cancelable;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/** A player gave a Pokémon a nickname; a null nickname clears it. */
public class PokemonNicknamedEvent extends Cancelable {
    private final ServerPlayer player;
    private final Pokemon pokemon;
    private final MutableComponent nickname;

    public PokemonNicknamedEvent(ServerPlayer player, Pokemon pokemon, MutableComponent nickname) {
        this.player = player;
        this.pokemon = pokemon;
        this.nickname = nickname;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public String getNicknameString() {
        return nickname == null ? null : nickname.getString();
    }
}
