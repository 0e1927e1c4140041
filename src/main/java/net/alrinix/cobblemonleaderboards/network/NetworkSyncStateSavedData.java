/*
 * Records, per player, the last values observed while syncing leaderboard stats with the network,
 * plus which Pokédex ownerships have already been seen, and keeps them in the overworld's saved
 * data. Each record lives under a string key built by permanentKey, eventKey or pokedexKey.
 * Getters and setters both go through those helpers, so callers pass ids and types, never raw
 * keys. Permanent, event and local event poll values sit in three separate maps, and clearEvent
 * drops one event's entries from the two event maps. Changes mark the data dirty so that save
 * writes them and load restores them.
 */
package net.alrinix.cobblemonleaderboards.network;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardType;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

public final class NetworkSyncStateSavedData extends SavedData {
    private static final String STORAGE_KEY = "cobblemon_leaderboards_network_sync_state";

    /**
     * Values are never negative because each setter clamps them with Math.max(0, value). A
     * getter's null means nothing was recorded yet, which is not the same as a recorded 0.
     */
    private final Map<String, Long> permanentObserved = new HashMap<>();
    private final Map<String, Long> eventObserved = new HashMap<>();
    private final Map<String, Long> localEventPollObserved = new HashMap<>();
    private final Set<String> pokedexOwnershipObserved = new HashSet<>();

    public Long getPermanentObserved(UUID playerId, LeaderboardType type) {
        return permanentObserved.get(permanentKey(playerId, type));
    }

    /**
     * A negative value is stored as 0, so -4 is saved as 0.
     */
    public void setPermanentObserved(UUID playerId, LeaderboardType type, long value) {
        permanentObserved.put(permanentKey(playerId, type), Math.max(0, value));
        setDirty();
    }

    public Long getEventObserved(String eventId, UUID playerId, LeaderboardType type) {
        return eventObserved.get(eventKey(eventId, playerId, type));
    }

    public void setEventObserved(String eventId, UUID playerId, LeaderboardType type, long value) {
        eventObserved.put(eventKey(eventId, playerId, type), Math.max(0, value));
        setDirty();
    }

    public Long getLocalEventPollObserved(String eventId, UUID playerId, LeaderboardType type) {
        return localEventPollObserved.get(eventKey(eventId, playerId, type));
    }

    public void setLocalEventPollObserved(String eventId, UUID playerId, LeaderboardType type, long value) {
        localEventPollObserved.put(eventKey(eventId, playerId, type), Math.max(0, value));
        setDirty();
    }

    public boolean hasPokedexOwnershipObserved(UUID playerId, String speciesId) {
        return pokedexOwnershipObserved.contains(pokedexKey(playerId, speciesId));
    }

    public void setPokedexOwnershipObserved(UUID playerId, String speciesId) {
        // Set.add returns false for a key already present, so marking the same player and species
        // twice does not mark the data dirty again.
        if (pokedexOwnershipObserved.add(pokedexKey(playerId, speciesId))) {
            setDirty();
        }
    }

    public void clearEvent(String eventId) {
        // Both prefixes equal "event|" + eventId + "|" because both event maps use eventKey, so
        // one prefix matches every player and type recorded for that event. The permanent map and
        // the Pokédex set are left untouched.
        String eventPrefix = "event|" + eventId + "|";
        String localPrefix = "event|" + eventId + "|";
        boolean changed = false;
        changed |= eventObserved.keySet().removeIf((key) -> key.startsWith(eventPrefix));
        changed |= localEventPollObserved.keySet().removeIf((key) -> key.startsWith(localPrefix));
        if (changed) {
            setDirty();
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // The hash-based map and set give no fixed order, so the saved lists may come out in any
        // order; load does not depend on it.
        tag.put("permanentObserved", saveMap(permanentObserved));
        tag.put("eventObserved", saveMap(eventObserved));
        tag.put("localEventPollObserved", saveMap(localEventPollObserved));
        ListTag pokedexList = new ListTag();
        // The Pokédex set has no values, so each row carries only its key.
        for (String key : pokedexOwnershipObserved) {
            CompoundTag row = new CompoundTag();
            row.putString("key", key);
            pokedexList.add(row);
        }
        tag.put("pokedexOwnershipObserved", pokedexList);
        return tag;
    }

    public static NetworkSyncStateSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        NetworkSyncStateSavedData data = new NetworkSyncStateSavedData();
        loadMap(tag.getList("permanentObserved", Tag.TAG_COMPOUND), data.permanentObserved);
        loadMap(tag.getList("eventObserved", Tag.TAG_COMPOUND), data.eventObserved);
        loadMap(tag.getList("localEventPollObserved", Tag.TAG_COMPOUND), data.localEventPollObserved);
        ListTag pokedexList = tag.getList("pokedexOwnershipObserved", Tag.TAG_COMPOUND);
        for (int i = 0; i < pokedexList.size(); i++) {
            String key = pokedexList.getCompound(i).getString("key");
            // Blank keys are skipped when the set is restored.
            if (!key.isBlank()) {
                data.pokedexOwnershipObserved.add(key);
            }
        }
        return data;
    }

    public static NetworkSyncStateSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        NetworkSyncStateSavedData::new,
                        NetworkSyncStateSavedData::load,
                        DataFixTypes.LEVEL
                ),
                STORAGE_KEY
        );
    }

    /**
     * Each entry becomes a compound with "key" and "value", the two names loadMap reads back.
     */
    private static ListTag saveMap(Map<String, Long> values) {
        ListTag list = new ListTag();
        for (Map.Entry<String, Long> entry : values.entrySet()) {
            CompoundTag row = new CompoundTag();
            row.putString("key", entry.getKey());
            row.putLong("value", entry.getValue());
            list.add(row);
        }
        return list;
    }

    /**
     * Rows go into the target map as read, without checks, so a later duplicate key overwrites an
     * earlier one.
     */
    private static void loadMap(ListTag list, Map<String, Long> target) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag row = list.getCompound(i);
            target.put(row.getString("key"), row.getLong("value"));
        }
    }

    /**
     * Uses the enum constant name, so renaming a LeaderboardType constant stops previously saved
     * keys from matching.
     */
    private static String permanentKey(UUID playerId, LeaderboardType type) {
        return "permanent|" + playerId + "|" + type.name();
    }

    private static String eventKey(String eventId, UUID playerId, LeaderboardType type) {
        return "event|" + eventId + "|" + playerId + "|" + type.name();
    }

    /**
     * These keys carry a "pokedex|" prefix, so they are not the same strings as
     * PendingPokedexOwnership.key().
     */
    private static String pokedexKey(UUID playerId, String speciesId) {
        return "pokedex|" + playerId + "|" + speciesId;
    }
}
