// Stand-in for Cobblemon's Species (not the real library): just what this mod calls.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.AbilityPool;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/** A species: name, id, labels ("legendary", "mythical", "ultra_beast", …) and ability pool. */
public class Species {
    private String name = "";
    private ResourceLocation resourceIdentifier;
    private final Set<String> labels = new HashSet<>();
    private final AbilityPool abilities = new AbilityPool();
    private FormData standardForm;

    public void setName(String name) {
        this.name = name;
    }

    public ResourceLocation getResourceIdentifier() {
        return resourceIdentifier;
    }

    public void setResourceIdentifier(ResourceLocation resourceIdentifier) {
        this.resourceIdentifier = resourceIdentifier;
    }

    public Set<String> getLabels() {
        return labels;
    }

    public AbilityPool getAbilities() {
        return abilities;
    }

    /** The "Normal" form, which shares the species' ability pool. */
    public FormData getStandardForm() {
        if (standardForm == null) {
            standardForm = new FormData("Normal", abilities);
        }
        return standardForm;
    }
}
