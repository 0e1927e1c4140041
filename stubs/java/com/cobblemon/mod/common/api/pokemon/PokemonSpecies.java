// Stand-in for Cobblemon's PokemonSpecies registry (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** The species registry, keyed by resource identifier; the stand-in starts empty. */
public final class PokemonSpecies {
    private static final Map<ResourceLocation, Species> SPECIES = new LinkedHashMap<>();

    public static int count() {
        return SPECIES.size();
    }
}
