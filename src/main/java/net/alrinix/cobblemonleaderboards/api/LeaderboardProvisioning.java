package net.alrinix.cobblemonleaderboards.api;

import net.alrinix.cobblemonleaderboards.CobblemonLeaderboards;
import net.alrinix.cobblemonleaderboards.persist.LeaderboardSavedData;
import net.alrinix.cobblemonleaderboards.persist.LeaderboardStorage;
import net.minecraft.server.MinecraftServer;

/** Start-up provisioning: placement JSON import, then the config preset sync. */
public final class LeaderboardProvisioning {
    private LeaderboardProvisioning() {
    }

    public static void handleServerStarted(MinecraftServer server) {
        int imported = LeaderboardSavedData.importPlacementJson(server);
        int presets = LeaderboardStorage.syncPresets(server);
        CobblemonLeaderboards.LOGGER.info("Leaderboard provisioning imported {} placement definition(s) and applied {} preset definition(s).",
                imported, presets);
    }
}
