// Stand-in for Cobblemon's PokemonStore (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/** A store of Pokémon; adding one makes this store its holder (positions are not modelled). */
public abstract class PokemonStore<T> implements Iterable<Pokemon> {
    protected final List<Pokemon> pokemon = new ArrayList<>();

    public abstract UUID getUuid();

    /** Adds the Pokémon, taking it out of any store that held it. */
    public boolean add(Pokemon added) {
        if (added.getStore() != null) {
            added.getStore().remove(added);
        }
        pokemon.add(added);
        added.setStore(this);
        return true;
    }

    public boolean remove(Pokemon removed) {
        if (!pokemon.remove(removed)) {
            return false;
        }
        removed.setStore(null);
        return true;
    }

    @Override
    public Iterator<Pokemon> iterator() {
        return List.copyOf(pokemon).iterator();
    }
}
