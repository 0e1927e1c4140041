// Stand-in for Cobblemon's Mark (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.mark;

import net.minecraft.resources.ResourceLocation;

/** A mark a Pokémon can carry, e.g. cobblemon:mark_alpha. */
public class Mark {
    private final ResourceLocation identifier;

    public Mark(ResourceLocation identifier) {
        this.identifier = identifier;
    }

    public ResourceLocation getIdentifier() {
        return identifier;
    }
}
