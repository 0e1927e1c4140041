/*
 * Holds the last fetched global rankings: permanent snapshots by type, event snapshots and event
 * definitions by event id, plus the time of the last successful refresh. Getters return null for a
 * missing key, and puts overwrite any earlier value. The definition set is replaced as a whole,
 * but an event snapshot goes only through removeEvent.
 */
package net.alrinix.cobblemonleaderboards.network;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardSnapshot;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardType;

/** Last shared data fetched from PostgreSQL for one server. Used on the server thread only. */
final class GlobalLeaderboardCache {
    /**
     * EnumMap accepts null values, so a type put with a null snapshot counts as present for
     * hasPermanent while getPermanent returns null.
     */
    private final Map<LeaderboardType, LeaderboardSnapshot> permanent = new EnumMap<>(LeaderboardType.class);
    private final Map<String, LeaderboardSnapshot> events = new HashMap<>();
    private final Map<String, GlobalEventDefinitionRecord> eventDefinitions = new HashMap<>();
    /** 0 until the first successful refresh. */
    private long lastSuccessfulRefreshEpochMs;

    LeaderboardSnapshot getPermanent(LeaderboardType type) {
        return permanent.get(type);
    }

    boolean hasPermanent(LeaderboardType type) {
        return permanent.containsKey(type);
    }

    void putPermanent(LeaderboardType type, LeaderboardSnapshot snapshot) {
        permanent.put(type, snapshot);
    }

    LeaderboardSnapshot getEvent(String eventId) {
        return events.get(eventId);
    }

    void putEvent(String eventId, LeaderboardSnapshot snapshot) {
        events.put(eventId, snapshot);
    }

    GlobalEventDefinitionRecord getEventDefinition(String eventId) {
        return eventDefinitions.get(eventId);
    }

    void replaceEventDefinitions(List<GlobalEventDefinitionRecord> definitions) {
        // Clearing first drops any definition absent from the new list. When event ids repeat, the
        // later record wins. Event snapshots are left as they are.
        eventDefinitions.clear();
        for (GlobalEventDefinitionRecord definition : definitions) {
            eventDefinitions.put(definition.eventId(), definition);
        }
    }

    /** Drops both the snapshot and the definition of an event. */
    void removeEvent(String eventId) {
        events.remove(eventId);
        eventDefinitions.remove(eventId);
    }

    void markSuccessfulRefresh(long nowMs) {
        // Stored as given, with no check that it is later than the previous value.
        lastSuccessfulRefreshEpochMs = nowMs;
    }

    long lastSuccessfulRefreshEpochMs() {
        return lastSuccessfulRefreshEpochMs;
    }
}
