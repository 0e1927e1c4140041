/*
 * Keeps a persisted queue of outgoing stat increments and Pokédex ownership records that are
 * waiting to be sent, stored in the overworld's saved data. Callers add entries with the two
 * enqueue overloads and take copies with snapshot and snapshotPokedexOwnerships. After a send
 * succeeds, they pass the same entries back to removeBatch or removePokedexOwnershipBatch. Both
 * maps are keyed by each entry's key(), so repeated increments for one key collapse into a single
 * entry, and a repeated ownership replaces the earlier one. Changes call setDirty so the game
 * writes the queue through save, and load rebuilds it on the next start.
 */
package net.alrinix.cobblemonleaderboards.network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

public final class NetworkQueueSavedData extends SavedData {
    private static final String STORAGE_KEY = "cobblemon_leaderboards_network_queue";

    /**
     * Insertion order is kept, so snapshots list keys in the order they were first queued. Merging
     * into an existing key keeps its place, but removeBatch re-adding a remainder moves that key
     * to the end.
     */
    private final Map<String, PendingStatIncrement> increments = new LinkedHashMap<>();
    private final Map<String, PendingPokedexOwnership> pokedexOwnerships = new LinkedHashMap<>();

    /**
     * Zero or negative deltas are ignored. For a key already queued, the new delta is passed to
     * merge together with the newer player name and timestamp, so the map still holds one entry
     * per key.
     */
    public void enqueue(PendingStatIncrement increment) {
        if (increment == null || increment.delta() <= 0L) {
            return;
        }

        PendingStatIncrement existing = increments.get(increment.key());
        increments.put(
                increment.key(),
                existing == null ? increment : existing.merge(increment.delta(), increment.playerName(), increment.updatedAtEpochMs())
        );
        setDirty();
    }

    /**
     * Returns a copy, so the caller can iterate and send it while new increments keep arriving in
     * the live map.
     */
    public List<PendingStatIncrement> snapshot() {
        return new ArrayList<>(increments.values());
    }

    /**
     * An entry without a player UUID or with a blank species id is dropped. A later entry with the
     * same player and species overwrites the earlier one instead of adding a second.
     */
    public void enqueue(PendingPokedexOwnership ownership) {
        if (ownership == null || ownership.playerUuid() == null || ownership.speciesId() == null || ownership.speciesId().isBlank()) {
            return;
        }

        pokedexOwnerships.put(ownership.key(), ownership);
        setDirty();
    }

    public List<PendingPokedexOwnership> snapshotPokedexOwnerships() {
        return new ArrayList<>(pokedexOwnerships.values());
    }

    /**
     * Entries are removed by key, less the delta that was sent. If more was merged into a key
     * after the batch was taken, that remainder stays queued.
     */
    public void removeBatch(Collection<PendingStatIncrement> batch) {
        if (batch == null || batch.isEmpty()) {
            return;
        }

        boolean changed = false;
        for (PendingStatIncrement increment : batch) {
            if (increment == null) {
                continue;
            }
            PendingStatIncrement current = increments.remove(increment.key());
            // Example: 10 is queued and a batch carrying 7 was sent, so 3 stays queued. If the
            // queued delta is equal to or below the sent delta, the key is simply removed.
            if (current != null && current.delta() > increment.delta()) {
                increments.put(increment.key(), current.merge(-increment.delta(), current.playerName(), current.updatedAtEpochMs()));
            }
            // Only keys that were still queued mark the data dirty, so passing a batch that was
            // already removed causes no write.
            changed |= current != null;
        }

        if (changed) {
            setDirty();
        }
    }

    public void removePokedexOwnershipBatch(Collection<PendingPokedexOwnership> batch) {
        if (batch == null || batch.isEmpty()) {
            return;
        }

        boolean changed = false;
        for (PendingPokedexOwnership ownership : batch) {
            if (ownership == null) {
                continue;
            }
            // Ownership entries carry no amount, so a queued entry with the same key is removed
            // whole, even if it was replaced after the snapshot was taken.
            changed |= pokedexOwnerships.remove(ownership.key()) != null;
        }

        if (changed) {
            setDirty();
        }
    }

    /**
     * Counts distinct queued keys across both maps, not the sum of deltas.
     */
    public int pendingEntryCount() {
        return increments.size() + pokedexOwnerships.size();
    }

    /**
     * Writes both queues as lists of compounds under "increments" and "pokedexOwnerships", the
     * same names load reads.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (PendingStatIncrement increment : increments.values()) {
            list.add(increment.toTag());
        }
        tag.put("increments", list);
        ListTag pokedexList = new ListTag();
        for (PendingPokedexOwnership ownership : pokedexOwnerships.values()) {
            pokedexList.add(ownership.toTag());
        }
        tag.put("pokedexOwnerships", pokedexList);
        return tag;
    }

    public static NetworkQueueSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        NetworkQueueSavedData data = new NetworkQueueSavedData();
        // A missing list reads as empty, so a save without "pokedexOwnerships" loads with an empty
        // ownership queue.
        ListTag list = tag.getList("increments", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            // Rows that fromTag rejects come back as null and are skipped. If the saved list holds
            // duplicate keys, the last one wins.
            PendingStatIncrement increment = PendingStatIncrement.fromTag(list.getCompound(i));
            if (increment != null) {
                data.increments.put(increment.key(), increment);
            }
        }
        ListTag pokedexList = tag.getList("pokedexOwnerships", Tag.TAG_COMPOUND);
        for (int i = 0; i < pokedexList.size(); i++) {
            PendingPokedexOwnership ownership = PendingPokedexOwnership.fromTag(pokedexList.getCompound(i));
            if (ownership != null) {
                data.pokedexOwnerships.put(ownership.key(), ownership);
            }
        }
        return data;
    }

    /**
     * Returns the one instance held by the overworld's data storage under STORAGE_KEY. It is
     * created empty through the constructor when nothing is stored yet, and built through load
     * when a saved copy exists.
     */
    public static NetworkQueueSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        NetworkQueueSavedData::new,
                        NetworkQueueSavedData::load,
                        DataFixTypes.LEVEL
                ),
                STORAGE_KEY
        );
    }
}
