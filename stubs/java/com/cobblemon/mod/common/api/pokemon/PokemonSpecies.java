// Stand-in for Cobblemon's PokemonSpecies registry (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** The species registry, keyed by resource identifier; empty until the species data loads. */
public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();

    private static final Map<ResourceLocation, Species> SPECIES = new LinkedHashMap<>();

    private PokemonSpecies() {
    }

    /** Replaces the registry with the loaded species data, each species taking its key as identifier. */
    public void reload(Map<ResourceLocation, Species> data) {
        SPECIES.clear();
        data.forEach((id, species) -> {
            species.setResourceIdentifier(id);
            SPECIES.put(id, species);
        });
    }

    public static int count() {
        return SPECIES.size();
    }
}
