// Stand-in for Minecraft's Stats (not the real library): just the custom statistic type.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public final class Stats {
    public static final StatType<ResourceLocation> CUSTOM = new StatType<>(ResourceLocation.withDefaultNamespace("custom"));
}
