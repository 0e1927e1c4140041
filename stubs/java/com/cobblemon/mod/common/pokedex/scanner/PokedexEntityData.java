// Stand-in for Cobblemon's PokedexEntityData (not the real library): just what this mod calls.
package com.cobblemon.mod.common.pokedex.scanner;

import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

/** What a Pokédex scan saw; without a disguise the apparent species and form are the Pokémon's own. */
public class PokedexEntityData {
    private final Pokemon pokemon;

    public PokedexEntityData(Pokemon pokemon) {
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public Species getApparentSpecies() {
        return pokemon.getSpecies();
    }

    public FormData getApparentForm() {
        return pokemon.getForm();
    }
}
