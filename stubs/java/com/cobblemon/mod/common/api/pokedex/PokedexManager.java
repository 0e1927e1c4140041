// Stand-in for Cobblemon's PokedexManager (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.pokedex;

import java.util.UUID;

/** The server-side Pokédex of one player. */
public class PokedexManager extends AbstractPokedexManager {
    public PokedexManager(UUID uuid) {
    }
}
