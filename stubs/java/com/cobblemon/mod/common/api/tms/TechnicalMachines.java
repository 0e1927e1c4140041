// Stand-in for Cobblemon's TechnicalMachines registry (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.tms;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/** The known TMs; empty until the TM data loads. */
public final class TechnicalMachines {
    public static final TechnicalMachines INSTANCE = new TechnicalMachines();

    private final Set<ResourceLocation> tms = new LinkedHashSet<>();

    private TechnicalMachines() {
    }

    /** Replaces the known TMs with the loaded TM data. */
    public void reload(Map<ResourceLocation, TechnicalMachine> data) {
        tms.clear();
        tms.addAll(data.keySet());
    }

    public Set<ResourceLocation> getAllResourceLocations() {
        return Collections.unmodifiableSet(tms);
    }
}
