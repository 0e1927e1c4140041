package net.alrinix.cobblemonleaderboards.stats;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

/** Reads values from a vanilla per-player stats file (world/stats/&lt;uuid&gt;.json). */
final class JsonStatExtractor {
    private JsonStatExtractor() {
    }

    /**
     * Returns the value under "stats" → "minecraft:custom" → statId, or 0 when it is absent.
     * Malformed JSON throws; the caller treats that as 0.
     */
    static long extractCustomStat(String statsJson, ResourceLocation statId) {
        JsonObject root = JsonParser.parseString(statsJson).getAsJsonObject();
        JsonObject stats = root.getAsJsonObject("stats");
        JsonObject custom = stats == null ? null : stats.getAsJsonObject("minecraft:custom");
        JsonElement value = custom == null ? null : custom.get(statId.toString());
        return value != null && value.isJsonPrimitive() ? value.getAsLong() : 0L;
    }
}
