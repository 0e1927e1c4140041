/*
 * Keeps the list of event leaderboard definitions in saved data on the overworld. The list starts
 * empty on first access and is rebuilt on load from an "events" list of definition tags. Each
 * static method reaches the same Data instance through data(server). add and remove mark it dirty
 * themselves, while edits to definitions returned by getAll or the find methods need a markDirty
 * call before they are saved.
 */
package net.alrinix.cobblemonleaderboards.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Event definitions kept in the world as saved data on the overworld. Ids compare
 * case-insensitively.
 */
public final class EventLeaderboardStorage {
    private static final String STORAGE_KEY = "cobblemon_leaderboards_events";

    private EventLeaderboardStorage() {
    }

    /**
     * The live definitions: callers change them in place and then call markDirty.
     */
    public static List<EventLeaderboardDefinition> getAll(MinecraftServer server) {
        // The wrapper blocks adding or removing through this list, but the definitions inside are
        // the stored objects themselves.
        return Collections.unmodifiableList(data(server).events);
    }

    public static EventLeaderboardDefinition findById(MinecraftServer server, String id) {
        for (EventLeaderboardDefinition def : data(server).events) {
            // Returns the first match in insertion order, so when two ids differ only by case the
            // earlier one wins.
            if (def.id.equalsIgnoreCase(id)) {
                return def;
            }
        }
        return null;
    }

    public static EventLeaderboardDefinition findByDisplayKey(MinecraftServer server, String key) {
        for (EventLeaderboardDefinition def : data(server).events) {
            // Compares against "event:" + id, so a display key in any letter case finds the event.
            if (def.displayKey().equalsIgnoreCase(key)) {
                return def;
            }
        }
        return null;
    }

    public static void add(MinecraftServer server, EventLeaderboardDefinition def) {
        Data data = data(server);
        // Does not check for an existing id; a duplicate is stored after the original, and
        // findById keeps returning the original.
        data.events.add(def);
        data.setDirty();
    }

    /**
     * Returns whether anything was removed.
     */
    public static boolean remove(MinecraftServer server, String id) {
        Data data = data(server);
        // removeIf drops every definition whose id matches ignoring case, not only the first.
        boolean removed = data.events.removeIf(def -> def.id.equalsIgnoreCase(id));
        if (removed) {
            data.setDirty();
        }
        return removed;
    }

    public static void markDirty(MinecraftServer server) {
        data(server).setDirty();
    }

    private static Data data(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Data::new, Data::load, DataFixTypes.LEVEL),
                STORAGE_KEY
        );
    }

    private static final class Data extends SavedData {
        private final List<EventLeaderboardDefinition> events = new ArrayList<>();

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
            ListTag list = new ListTag();
            for (EventLeaderboardDefinition def : events) {
                list.add(def.toTag());
            }
            tag.put("events", list);
            return tag;
        }

        private static Data load(CompoundTag tag, HolderLookup.Provider provider) {
            Data data = new Data();
            ListTag list = tag.getList("events", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                data.events.add(EventLeaderboardDefinition.fromTag(list.getCompound(i)));
            }
            return data;
        }
    }
}
