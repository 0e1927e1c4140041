package net.alrinix.cobblemonleaderboards.persist;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardDefinition;
import net.minecraft.server.MinecraftServer;

/**
 * Static facade over {@link LeaderboardSavedData}. It also owns the config preset sync, being the
 * persist class that the rest of the mod can reach.
 */
public final class LeaderboardStorage {
    private LeaderboardStorage() {
    }

    /** The live definitions; callers may change their fields and then mark them dirty. */
    public static List<LeaderboardDefinition> getAll(MinecraftServer server) {
        return LeaderboardSavedData.get(server).getLeaderboards();
    }

    /** Case-insensitive lookup; null when no definition has the key. */
    public static LeaderboardDefinition findByKey(MinecraftServer server, String key) {
        return LeaderboardSavedData.get(server).findByKey(key);
    }

    public static void markAllDirty(MinecraftServer server) {
        LeaderboardSavedData.markDirty(server);
    }

    public static void markDirty(MinecraftServer server, LeaderboardDefinition def) {
        LeaderboardSavedData.markDirty(server);
    }

    /** Adds the definition, lifting any suppression of its key, and exports the placement JSON. */
    public static void add(MinecraftServer server, LeaderboardDefinition def) {
        LeaderboardSavedData.get(server).add(def);
        LeaderboardSavedData.markDirty(server);
    }

    /**
     * Removes the definition and suppresses its key, so neither the placement JSON nor a preset
     * brings it back. Returns the removed definition, or null when the key is unknown.
     */
    public static LeaderboardDefinition remove(MinecraftServer server, String key) {
        LeaderboardSavedData data = LeaderboardSavedData.get(server);
        LeaderboardDefinition removed = data.findByKey(key);
        if (removed == null) {
            return null;
        }
        data.remove(key);
        data.suppressKey(key);
        LeaderboardSavedData.markDirty(server);
        return removed;
    }

    /**
     * Applies each config preset whose version differs from the version recorded in the world:
     * its boards are added or replaced, except suppressed keys. Presets with an unchanged version
     * leave the world's boards alone. The applied versions are then written back with the
     * preset-managed boards. Returns the number of definitions applied.
     */
    public static int syncPresets(MinecraftServer server) {
        LeaderboardSavedData data = LeaderboardSavedData.get(server);
        Map<String, String> appliedVersions = new LinkedHashMap<>();
        for (PresetLeaderboardPlacementJsonStore.PresetFile file : PresetLeaderboardPlacementJsonStore.read(server)) {
            appliedVersions.put(file.presetId(), file.version());
        }

        int applied = 0;
        for (ConfigPresetLeaderboardStore.ConfigPresetFile preset : ConfigPresetLeaderboardStore.readAll()) {
            if (preset.version().equals(appliedVersions.get(preset.presetId()))) {
                continue;
            }
            for (LeaderboardDefinition def : preset.definitions()) {
                if (data.isSuppressed(def.key)) {
                    continue;
                }
                data.replace(def.withPresetSource(preset.presetId(), preset.version()));
                applied++;
            }
            appliedVersions.put(preset.presetId(), preset.version());
        }

        if (applied > 0) {
            LeaderboardSavedData.markDirty(server);
        }
        PresetLeaderboardPlacementJsonStore.write(server, data.getLeaderboards(), appliedVersions);
        return applied;
    }
}
