// Stand-in for Cobblemon's TMMoveManager (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.tms;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

/** The TMs one player has learned (a mutable set). */
public class TMMoveManager {
    private final Set<ResourceLocation> learnedTMs = new LinkedHashSet<>();

    public TMMoveManager(UUID uuid) {
    }

    public Set<ResourceLocation> getLearnedTMs() {
        return learnedTMs;
    }
}
