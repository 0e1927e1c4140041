// Stand-in for Cobblemon's TechnicalMachines registry (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.tms;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/** The known TMs; the stand-in starts empty and tests register ids. */
public final class TechnicalMachines {
    public static final TechnicalMachines INSTANCE = new TechnicalMachines();

    private final Set<ResourceLocation> tms = new LinkedHashSet<>();

    private TechnicalMachines() {
    }

    public Set<ResourceLocation> getAllResourceLocations() {
        return Collections.unmodifiableSet(tms);
    }
}
