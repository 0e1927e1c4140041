// Stand-in for Cobblemon's CobblemonStats (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.stats;

import net.minecraft.resources.ResourceLocation;

/** Cobblemon's custom Minecraft statistics, by id under the cobblemon namespace. */
public final class CobblemonStats {
    public static final CobblemonStat CAPTURED = new CobblemonStat("captured");
    public static final CobblemonStat BATTLES_WON = new CobblemonStat("battles_won");
    public static final CobblemonStat SHINIES_CAPTURED = new CobblemonStat("shinies_captured");
    public static final CobblemonStat EGGS_HATCHED = new CobblemonStat("eggs_hatched");

    public static final class CobblemonStat {
        private final ResourceLocation resourceLocation;

        public CobblemonStat(String path) {
            this.resourceLocation = ResourceLocation.fromNamespaceAndPath("cobblemon", path);
        }

        public ResourceLocation getResourceLocation() {
            return resourceLocation;
        }
    }
}
