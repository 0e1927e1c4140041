/*
 * Writes one info line at start-up with the counts of regular and event leaderboards from their
 * saved stores, plus the network database's health and pending queue size.
 */
package net.alrinix.cobblemonleaderboards.diagnostic;

import net.alrinix.cobblemonleaderboards.CobblemonLeaderboards;
import net.alrinix.cobblemonleaderboards.event.EventLeaderboardStorage;
import net.alrinix.cobblemonleaderboards.network.NetworkDatabaseService;
import net.alrinix.cobblemonleaderboards.persist.LeaderboardStorage;
import net.minecraft.server.MinecraftServer;

/** Start-up summary logging. */
public final class LeaderboardDiagnostics {
    private LeaderboardDiagnostics() {
    }

    public static void logStartup(MinecraftServer server) {
        // Both network figures come from this one status object, fetched once.
        NetworkDatabaseService.NetworkStatus network = NetworkDatabaseService.get().getStatus(server);
        CobblemonLeaderboards.LOGGER.info("Cobblemon Leaderboards ready: {} leaderboard(s), {} event leaderboard(s), network database {} (queue {}).",
                LeaderboardStorage.getAll(server).size(),
                EventLeaderboardStorage.getAll(server).size(),
                network.health(),
                network.pendingQueueSize());
    }
}
