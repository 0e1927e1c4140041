// Stand-in for Cobblemon's IVs (not the real library): just what this mod calls.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import java.util.EnumMap;
import java.util.Map;

/** Individual values per stat, each kept within 0..31. */
public class IVs {
    public static final int MAX_VALUE = 31;

    private final Map<Stats, Integer> values = new EnumMap<>(Stats.class);

    public void set(Stats stat, int value) {
        values.put(stat, Math.max(0, Math.min(MAX_VALUE, value)));
    }

    public int total() {
        int total = 0;
        for (int value : values.values()) {
            total += value;
        }
        return total;
    }
}
