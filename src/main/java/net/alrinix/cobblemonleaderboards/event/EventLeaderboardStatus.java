package net.alrinix.cobblemonleaderboards.event;

/**
 * Where an event stands: switched off, waiting for its start, running, or past its end.
 */
public enum EventLeaderboardStatus {
    PLANNED,
    ACTIVE,
    ENDED,
    DISABLED
}
