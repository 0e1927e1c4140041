// Stand-in for Cobblemon's PokemonSpecies registry (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** The species registry, keyed by resource identifier; the stand-in starts empty. */
public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();

    private static final Map<ResourceLocation, Species> SPECIES = new LinkedHashMap<>();

    private PokemonSpecies() {
    }

    public static int count() {
        return SPECIES.size();
    }

    public static Species getByIdentifier(ResourceLocation identifier) {
        return SPECIES.get(identifier);
    }

    public static Collection<Species> getSpecies() {
        return Collections.unmodifiableCollection(SPECIES.values());
    }

    /** Stand-in only: what the real registry loads from data packs. */
    public static void register(Species species) {
        SPECIES.put(species.getResourceIdentifier(), species);
    }
}
