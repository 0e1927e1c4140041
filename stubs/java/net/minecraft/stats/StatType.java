// Stand-in for Minecraft's StatType (not the real library): a kind of statistic; one Stat per value.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class StatType<T> {
    private final ResourceLocation id;
    private final Map<T, Stat<T>> map = new HashMap<>();

    /** Stand-in constructor: the type's registry id, e.g. minecraft:custom. */
    public StatType(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    /** The one Stat of this type for the value. */
    public Stat<T> get(T value) {
        return map.computeIfAbsent(value, v -> new Stat<>(this, v));
    }
}
