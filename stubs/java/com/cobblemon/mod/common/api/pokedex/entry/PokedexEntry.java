// Stand-in for Cobblemon's PokedexEntry (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.pokedex.entry;

import java.util.List;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/**
 * The id argument is ignored and not kept, unlike Cobblemon's entry, which stores it as its id.
 */
public class PokedexEntry {
    private final ResourceLocation speciesId;
    private final Set<String> displayAspects;
    private final Set<String> conditionAspects;
    private final List<PokedexForm> forms;

    public PokedexEntry(ResourceLocation id, ResourceLocation speciesId, Set<String> displayAspects,
                        Set<String> conditionAspects, List<PokedexForm> forms) {
        this.speciesId = speciesId;
        this.displayAspects = displayAspects;
        this.conditionAspects = conditionAspects;
        this.forms = forms;
    }

    public ResourceLocation getSpeciesId() {
        return speciesId;
    }

    public Set<String> getDisplayAspects() {
        return displayAspects;
    }

    public Set<String> getConditionAspects() {
        return conditionAspects;
    }

    public List<PokedexForm> getForms() {
        return forms;
    }
}
