package net.alrinix.cobblemonleaderboards;

import net.alrinix.cobblemonleaderboards.stats.LeaderboardEventHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common entry point: holds the mod logger and starts the parts every platform shares.
 */
public final class CobblemonLeaderboards {
    public static final Logger LOGGER = LoggerFactory.getLogger("cobblemon_leaderboards");

    private CobblemonLeaderboards() {
    }

    /** Subscribes the Cobblemon event handlers that feed the stat counters. */
    public static void init() {
        LeaderboardEventHandler.register();
    }
}
