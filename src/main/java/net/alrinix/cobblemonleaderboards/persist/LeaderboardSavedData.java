/*
 * Keeps the server's leaderboard definitions and a set of suppressed keys as world saved data.
 * They are stored under STORAGE_KEY in the overworld's data storage and written to NBT as two
 * lists of compounds. Keys are compared case-insensitively throughout. Adding or replacing a
 * definition lifts its suppression. Placement import skips keys that are suppressed, keys already
 * present, and definitions whose mode, dimension and box match an existing one. Every change calls
 * setDirty so the game saves it, and the static helpers mirror the list to the placement JSON
 * export through LeaderboardPlacementJsonStore and pull missing entries back from it.
 */
package net.alrinix.cobblemonleaderboards.persist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardDefinition;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardScope;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

public final class LeaderboardSavedData extends SavedData {
    public static final String STORAGE_KEY = "cobblemon_leaderboards";

    /**
     * Insertion-ordered list. add itself does not check keys, so only addIfAbsent, replace and the
     * import path keep keys unique.
     */
    private final List<LeaderboardDefinition> leaderboards = new ArrayList<>();
    /**
     * The set compares case-sensitively, so every lookup goes through isSuppressed for a
     * case-insensitive match. The insertion order is the order that save writes.
     */
    private final Set<String> suppressedKeys = new LinkedHashSet<>();

    /**
     * Read-only view, so changes must go through the methods here, which call setDirty.
     */
    public List<LeaderboardDefinition> getLeaderboards() {
        return Collections.unmodifiableList(leaderboards);
    }

    public void add(LeaderboardDefinition def) {
        // Clearing suppression first means a key that was removed and suppressed can be imported
        // again once it is re-added by hand.
        this.clearSuppressedKey(def.key);
        this.leaderboards.add(def);
        this.setDirty();
    }

    /** Creates the leaderboard only if no entry with the same key exists yet. */
    public boolean addIfAbsent(LeaderboardDefinition def) {
        if (this.findByKey(def.key) != null) {
            return false;
        }

        this.add(def);
        return true;
    }

    public boolean remove(String key) {
        // Removes every entry whose key matches ignoring case, not just the first. It does not
        // suppress the key, so a later placement import can bring it back unless suppressKey is
        // also called.
        boolean removed = this.leaderboards.removeIf(lb -> lb.key.equalsIgnoreCase(key));
        if (removed) this.setDirty();
        return removed;
    }

    public boolean isSuppressed(String key) {
        for (String suppressedKey : this.suppressedKeys) {
            if (suppressedKey.equalsIgnoreCase(key)) return true;
        }

        return false;
    }

    public void suppressKey(String key) {
        // The duplicate check ignores case, so suppressing "Top" after "top" changes nothing and
        // the first spelling is kept.
        if (key == null || key.isBlank() || this.isSuppressed(key)) return;
        this.suppressedKeys.add(key);
        this.setDirty();
    }

    public void clearSuppressedKey(String key) {
        if (key == null || key.isBlank()) return;
        if (this.suppressedKeys.removeIf(suppressedKey -> suppressedKey.equalsIgnoreCase(key))) {
            this.setDirty();
        }
    }

    public LeaderboardDefinition findByEntity(UUID entityId) {
        for (LeaderboardDefinition def : this.leaderboards) {
            // Returns the first definition whose display entity list holds the id, or null if none
            // does.
            if (def.displayEntityIds.contains(entityId)) {
                return def;
            }
        }
        return null;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (LeaderboardDefinition def : this.leaderboards) {
            list.add(def.toTag());
        }
        tag.put("leaderboards", list);
        ListTag suppressed = new ListTag();
        for (String key : this.suppressedKeys) {
            CompoundTag suppressedTag = new CompoundTag();
            suppressedTag.putString("key", key);
            suppressed.add(suppressedTag);
        }
        tag.put("suppressedKeys", suppressed);
        return tag;
    }

    public static LeaderboardSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        LeaderboardSavedData data = new LeaderboardSavedData();
        // A missing key or a list of another type reads as an empty list.
        ListTag list = tag.getList("leaderboards", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag defTag = list.getCompound(i);
            // Definitions go through the merge rule rather than straight into the list, so
            // duplicate keys in the stored NBT collapse to one entry.
            data.mergeLoadedDefinition(LeaderboardDefinition.fromTag(defTag));
        }
        ListTag suppressed = tag.getList("suppressedKeys", Tag.TAG_COMPOUND);
        for (int i = 0; i < suppressed.size(); i++) {
            CompoundTag suppressedTag = suppressed.getCompound(i);
            String key = suppressedTag.getString("key");
            // Blank keys are dropped, matching the rule in suppressKey.
            if (!key.isBlank()) {
                data.suppressedKeys.add(key);
            }
        }
        return data;
    }

    /** Fetch the single SavedData for this server. */
    public static LeaderboardSavedData get(MinecraftServer server) {
        // Returns the instance already loaded for the overworld, or else loads it from disk, or
        // else makes an empty one. This gives one shared object per server whatever dimension the
        // caller is in.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(LeaderboardSavedData::new, LeaderboardSavedData::load, DataFixTypes.LEVEL),
                STORAGE_KEY);
    }

    /** Mark dirty and sync the placement JSON export. */
    public static void markDirty(MinecraftServer server) {
        LeaderboardSavedData data = get(server);
        data.setDirty();
        syncJson(server, data);
    }

    public static void syncJson(MinecraftServer server) {
        syncJson(server, get(server));
    }

    public static int importPlacementJson(MinecraftServer server) {
        return importPlacementJson(server, get(server));
    }

    private static void syncJson(MinecraftServer server, LeaderboardSavedData data) {
        LeaderboardPlacementJsonStore.write(server, data.leaderboards);
    }

    private static int importPlacementJson(MinecraftServer server, LeaderboardSavedData data) {
        List<LeaderboardDefinition> placementDefinitions = LeaderboardPlacementJsonStore.read(server);
        int imported = data.addMissingPlacementDefinitions(placementDefinitions);
        // The export is rewritten whenever the JSON held any definitions, even if none were new.
        // This puts the merged list back on disk.
        if (!placementDefinitions.isEmpty()) {
            syncJson(server, data);
        }
        if (imported > 0) {
            data.setDirty();
        }
        return imported;
    }

    /**
     * Returns how many definitions were added. Each added one goes through add, so it also clears
     * that key's suppression, which is a no-op here because suppressed keys were already skipped.
     */
    int addMissingPlacementDefinitions(List<LeaderboardDefinition> placementDefinitions) {
        int imported = 0;

        for (LeaderboardDefinition definition : placementDefinitions) {
            if (this.isSuppressed(definition.key)) continue;
            if (this.findByKey(definition.key) != null) continue;
            // Catches a board at the same spot saved under a different key, so it is not placed
            // twice.
            if (this.findByPlacement(definition) != null) continue;
            this.add(definition);
            imported++;
        }

        return imported;
    }

    private LeaderboardDefinition findByPlacement(LeaderboardDefinition candidate) {
        for (LeaderboardDefinition existing : this.leaderboards) {
            if (existing.mode != candidate.mode) continue;
            if (!existing.dimension.equals(candidate.dimension)) continue;
            if (!sameBounds(existing, candidate)) continue;
            return existing;
        }
        return null;
    }

    private static boolean sameBounds(LeaderboardDefinition first, LeaderboardDefinition second) {
        // Compares the boxes after ordering each axis, so corner order does not matter. For
        // example, min (5,0,2) and max (1,3,2) match min (1,0,2) and max (5,3,2): both become
        // 1..5, 0..3 and 2..2.
        return Math.min(first.min.getX(), first.max.getX()) == Math.min(second.min.getX(), second.max.getX())
                && Math.min(first.min.getY(), first.max.getY()) == Math.min(second.min.getY(), second.max.getY())
                && Math.min(first.min.getZ(), first.max.getZ()) == Math.min(second.min.getZ(), second.max.getZ())
                && Math.max(first.min.getX(), first.max.getX()) == Math.max(second.min.getX(), second.max.getX())
                && Math.max(first.min.getY(), first.max.getY()) == Math.max(second.min.getY(), second.max.getY())
                && Math.max(first.min.getZ(), first.max.getZ()) == Math.max(second.min.getZ(), second.max.getZ());
    }

    private void mergeLoadedDefinition(LeaderboardDefinition candidate) {
        LeaderboardDefinition existing = this.findByKey(candidate.key);
        if (existing == null) {
            // No setDirty here, because the entry came from disk unchanged.
            this.leaderboards.add(candidate);
            return;
        }

        // Prefer a GLOBAL-scoped definition over a non-global one with the same key.
        if (existing.scope != LeaderboardScope.GLOBAL && candidate.scope == LeaderboardScope.GLOBAL) {
            this.leaderboards.set(this.leaderboards.indexOf(existing), candidate);
            this.setDirty();
        }
    }

    public LeaderboardDefinition findByKey(String key) {
        for (LeaderboardDefinition def : this.leaderboards) {
            // The first match wins if duplicate keys were ever added through add.
            if (def.key.equalsIgnoreCase(key)) return def;
        }
        return null;
    }

    /** Replace an existing leaderboard with the same key, or add it if absent. Returns true if replaced. */
    public boolean replace(LeaderboardDefinition replacement) {
        this.clearSuppressedKey(replacement.key);
        // Only the first entry with a matching key is replaced.
        for (int i = 0; i < this.leaderboards.size(); i++) {
            if (this.leaderboards.get(i).key.equalsIgnoreCase(replacement.key)) {
                this.leaderboards.set(i, replacement);
                this.setDirty();
                return true;
            }
        }
        this.leaderboards.add(replacement);
        this.setDirty();
        return false;
    }
}
