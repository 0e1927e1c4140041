package net.alrinix.cobblemonleaderboards.service;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** Parses stored dimension ids. */
final class ResourceKeyUtil {
    private ResourceKeyUtil() {
    }

    /** The dimension key for an id such as "minecraft:overworld", or null for an invalid id. */
    static ResourceKey<Level> fromString(String dimensionId) {
        ResourceLocation location = dimensionId == null ? null : ResourceLocation.tryParse(dimensionId);
        return location == null ? null : ResourceKey.create(Registries.DIMENSION, location);
    }
}
