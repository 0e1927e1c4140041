// Stand-in for Cobblemon's DexEntries registry (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.pokedex.entry;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** The Pokédex entries by id; the stand-in starts empty and tests put entries in the map. */
public final class DexEntries {
    public static final DexEntries INSTANCE = new DexEntries();

    private final Map<ResourceLocation, PokedexEntry> entries = new LinkedHashMap<>();

    private DexEntries() {
    }

    public Map<ResourceLocation, PokedexEntry> getEntries() {
        return entries;
    }
}
