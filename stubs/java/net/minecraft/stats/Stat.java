// Stand-in for Minecraft's Stat (not the real library): a statistic of a type for one value.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    protected Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    public StatType<T> getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    /** As the game names it, e.g. "minecraft.custom:minecraft.play_time". */
    public String getName() {
        return locationToKey(type.getId()) + ":" + (value instanceof ResourceLocation location ? locationToKey(location) : value);
    }

    private static String locationToKey(ResourceLocation location) {
        return location.toString().replace(':', '.');
    }

    @Override
    public String toString() {
        return "Stat{name=" + getName() + "}";
    }
}
