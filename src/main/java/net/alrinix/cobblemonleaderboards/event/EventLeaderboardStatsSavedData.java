/*
 * Keeps per-event, per-player counters in saved data on the overworld. get(MinecraftServer) loads
 * or creates the single instance through the data storage, load rebuilds it from the "events"
 * list, and save writes one compound per event holding a "players" list of uuid plus stats.
 * Callers reach a player's counters through getOrCreate and getOrCreatePlayerStats and change the
 * returned objects in place. Only remove marks the data dirty in this file, so code that changes
 * counters must call setDirty itself for the change to be saved.
 */
package net.alrinix.cobblemonleaderboards.event;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.alrinix.cobblemonleaderboards.stats.LeaderboardEventStatsSavedData.PlayerEventStats;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Each event's own per-player counters, keyed by event id, written as an "events" list. Only what
 * happens while an event is active lands here.
 */
public final class EventLeaderboardStatsSavedData extends SavedData {
    private static final String STORAGE_KEY = "cobblemon_leaderboards_event_leaderboard_stats";

    /**
     * Keyed by the exact event id string, so lookups here are case-sensitive, unlike the
     * case-insensitive definition store.
     */
    private final Map<String, EventRuntimeData> events = new HashMap<>();

    /**
     * Null for an event that has recorded nothing yet.
     */
    public EventRuntimeData get(String eventId) {
        return events.get(eventId);
    }

    public EventRuntimeData getOrCreate(String eventId) {
        // Adds an empty entry without calling setDirty, so a new entry is only written once
        // something else marks the data dirty.
        return events.computeIfAbsent(eventId, ignored -> new EventRuntimeData());
    }

    public void remove(String eventId) {
        // Marks dirty only when an entry existed, so removing an unknown id does not cause a save.
        if (events.remove(eventId) != null) {
            setDirty();
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag eventList = new ListTag();
        for (Map.Entry<String, EventRuntimeData> event : events.entrySet()) {
            ListTag players = new ListTag();
            for (Map.Entry<UUID, PlayerEventStats> player : event.getValue().playerStats.entrySet()) {
                CompoundTag playerTag = new CompoundTag();
                playerTag.putUUID("uuid", player.getKey());
                playerTag.put("stats", player.getValue().toTag());
                players.add(playerTag);
            }
            CompoundTag eventTag = new CompoundTag();
            eventTag.putString("id", event.getKey());
            eventTag.put("players", players);
            eventList.add(eventTag);
        }
        tag.put("events", eventList);
        return tag;
    }

    public static EventLeaderboardStatsSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        EventLeaderboardStatsSavedData data = new EventLeaderboardStatsSavedData();
        // A missing or wrongly typed "events" list reads as empty, which gives a fresh store.
        ListTag eventList = tag.getList("events", Tag.TAG_COMPOUND);
        for (int i = 0; i < eventList.size(); i++) {
            CompoundTag eventTag = eventList.getCompound(i);
            // Going through getOrCreate merges repeated event ids into one entry; a later row for
            // the same player then overwrites the earlier one.
            EventRuntimeData runtime = data.getOrCreate(eventTag.getString("id"));
            ListTag players = eventTag.getList("players", Tag.TAG_COMPOUND);
            for (int j = 0; j < players.size(); j++) {
                CompoundTag playerTag = players.getCompound(j);
                // Rows without a UUID cannot be keyed and are dropped, as in the permanent store.
                if (playerTag.hasUUID("uuid")) {
                    runtime.playerStats.put(playerTag.getUUID("uuid"), PlayerEventStats.fromTag(playerTag.getCompound("stats")));
                }
            }
        }
        return data;
    }

    public static EventLeaderboardStatsSavedData get(MinecraftServer server) {
        // Always lives on the overworld, whichever level the caller is in, so every dimension
        // shares one store.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        EventLeaderboardStatsSavedData::new,
                        EventLeaderboardStatsSavedData::load,
                        DataFixTypes.LEVEL
                ),
                STORAGE_KEY
        );
    }

    /**
     * One event's counters per player.
     */
    public static final class EventRuntimeData {
        /**
         * Outside this file, players only enter through getOrCreatePlayerStats, since
         * getAllPlayerStats hands out a read-only view.
         */
        private final Map<UUID, PlayerEventStats> playerStats = new HashMap<>();

        public Map<UUID, PlayerEventStats> getAllPlayerStats() {
            return Collections.unmodifiableMap(playerStats);
        }

        /**
         * Creates and keeps an all-zero entry on first use, so changes land on the stored object.
         */
        public PlayerEventStats getOrCreatePlayerStats(UUID playerId) {
            return playerStats.computeIfAbsent(playerId, ignored -> new PlayerEventStats());
        }
    }
}
