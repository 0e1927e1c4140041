package net.alrinix.cobblemonleaderboards.leaderboard;

import java.math.BigInteger;
import java.util.UUID;

/** One ranked row: the player, the name shown and the value. */
public record LeaderboardEntry(UUID playerUuid, String name, BigInteger value) {
}
