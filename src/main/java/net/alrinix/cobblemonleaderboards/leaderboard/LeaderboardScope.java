package net.alrinix.cobblemonleaderboards.leaderboard;

/** Where a leaderboard's ranking comes from: this server only, or all servers through PostgreSQL. */
public enum LeaderboardScope {
    LOCAL,
    GLOBAL
}
