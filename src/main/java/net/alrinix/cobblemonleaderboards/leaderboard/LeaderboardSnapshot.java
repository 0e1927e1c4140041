package net.alrinix.cobblemonleaderboards.leaderboard;

import java.util.List;

/** A computed ranking of one type, best first, with the time it was calculated. */
public record LeaderboardSnapshot(LeaderboardType type, long calculatedAtEpochMs, List<LeaderboardEntry> entries) {
}
