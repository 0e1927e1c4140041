package net.alrinix.cobblemonleaderboards.service;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.alrinix.cobblemonleaderboards.CobblemonLeaderboards;
import net.alrinix.cobblemonleaderboards.display.DisplayManager;
import net.alrinix.cobblemonleaderboards.event.EventLeaderboardDefinition;
import net.alrinix.cobblemonleaderboards.event.EventLeaderboardStatsSavedData;
import net.alrinix.cobblemonleaderboards.event.EventLeaderboardStatus;
import net.alrinix.cobblemonleaderboards.event.EventLeaderboardStorage;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardDefinition;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardEntry;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardScope;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardSnapshot;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardType;
import net.alrinix.cobblemonleaderboards.network.NetworkDatabaseService;
import net.alrinix.cobblemonleaderboards.network.NetworkSyncStateSavedData;
import net.alrinix.cobblemonleaderboards.stats.CobblemonLeaderboardStats;
import net.alrinix.cobblemonleaderboards.stats.LeaderboardEventStatsSavedData.PlayerEventStats;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Singleton that feeds ACTIVE events with stats, polls the four polled types and keeps event
 * displays current. LeaderboardService drives it from the server tick.
 */
public final class EventLeaderboardService {
    private static final EventLeaderboardService INSTANCE = new EventLeaderboardService();

    /**
     * Last LOCAL snapshot per event id. It is reused while the ranking is unchanged, so board
     * payloads stay the same and are not resent every second.
     */
    private final Map<String, LeaderboardSnapshot> localSnapshots = new ConcurrentHashMap<>();

    private EventLeaderboardService() {}

    public static EventLeaderboardService get() {
        return INSTANCE;
    }

    /**
     * Applies the change to this player in every ACTIVE event of this type.
     */
    public void recordStat(MinecraftServer server, LeaderboardType type, UUID player, Consumer<PlayerEventStats> mutation) {
        applyToActive(server, type, player, mutation);
    }

    /**
     * The player's streak ends and a loss is added in every ACTIVE event, whatever its type.
     */
    public void recordBattleLoss(MinecraftServer server, UUID player) {
        applyToActive(server, null, player, stats -> {
            stats.resetWinStreak();
            stats.incrementBattlesLost();
        });
    }

    /**
     * Polls the requiresEventPolling() types of ACTIVE events for online players. Only growth over
     * the stored baseline counts; the first look at a player only sets the baseline, so nothing
     * from before the event is credited.
     */
    void onServerTick(MinecraftServer server) {
        long now = System.currentTimeMillis();
        List<EventLeaderboardDefinition> polled = new ArrayList<>();
        for (EventLeaderboardDefinition def : EventLeaderboardStorage.getAll(server)) {
            if (def.type.requiresEventPolling() && def.resolveStatus(now) == EventLeaderboardStatus.ACTIVE) {
                polled.add(def);
            }
        }
        if (polled.isEmpty()) {
            return;
        }

        NetworkSyncStateSavedData syncState = NetworkSyncStateSavedData.get(server);
        EventLeaderboardStatsSavedData eventStats = EventLeaderboardStatsSavedData.get(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID playerId = player.getUUID();
            for (EventLeaderboardDefinition def : polled) {
                long current = Math.max(0L, CobblemonLeaderboardStats.getValue(server, playerId, def.type));
                Long baseline = syncState.getLocalEventPollObserved(def.id, playerId, def.type);
                if (baseline != null && baseline == current) {
                    continue;
                }
                if (baseline != null && current > baseline) {
                    addPolledGrowth(def.type, eventStats.getOrCreate(def.id).getOrCreatePlayerStats(playerId), current - baseline);
                    eventStats.setDirty();
                }
                // A drop only moves the baseline down, so it is never credited as growth later.
                syncState.setLocalEventPollObserved(def.id, playerId, def.type, current);
            }
        }
    }

    /**
     * Runs every 20 ticks: makes and updates every event display that someone can see. A board
     * with no board-capable client near is removed, as for regular boards.
     */
    void syncBoardDisplays(MinecraftServer server, long nowMs) {
        boolean idsChanged = false;
        for (EventLeaderboardDefinition def : EventLeaderboardStorage.getAll(server)) {
            idsChanged |= sync(server, def, nowMs);
        }
        if (idsChanged) {
            EventLeaderboardStorage.markDirty(server);
        }
    }

    /**
     * Rewrites only the countdown footers of event holograms that a player is near.
     */
    void updateLiveFooters(MinecraftServer server) {
        long now = System.currentTimeMillis();
        for (EventLeaderboardDefinition def : EventLeaderboardStorage.getAll(server)) {
            ServerLevel level = resolveLevel(server, def);
            if (def.mode != LeaderboardDefinition.DisplayMode.HOLOGRAM || level == null
                    || !DisplayManager.shouldRefreshDisplays(level, def.toDisplayDefinition())) {
                continue;
            }
            DisplayManager.updateEventFootersOnly(level, def, def.resolveStatus(now));
        }
    }

    public void refreshAll(MinecraftServer server, long nowMs) {
        syncBoardDisplays(server, nowMs);
        EventLeaderboardStorage.markDirty(server);
    }

    /**
     * Removes the displays, the event's stats and sync baselines, archives a GLOBAL event in
     * PostgreSQL (blocking) and drops the definition. A failed archive is logged; the local removal
     * goes on.
     */
    public void removeEvent(MinecraftServer server, EventLeaderboardDefinition def) {
        ServerLevel level = resolveLevel(server, def);
        if (level != null) {
            DisplayManager.removeAll(level, def.toDisplayDefinition());
        }
        EventLeaderboardStatsSavedData.get(server).remove(def.id);
        NetworkSyncStateSavedData.get(server).clearEvent(def.id);
        if (def.scope == LeaderboardScope.GLOBAL) {
            NetworkDatabaseService.OperationResult result = NetworkDatabaseService.get().archiveGlobalEvent(server, def);
            if (!result.success()) {
                CobblemonLeaderboards.LOGGER.warn("Could not archive global event '{}': {}", def.id, result.message());
            }
        }
        EventLeaderboardStorage.remove(server, def.id);
        localSnapshots.remove(def.id);
    }

    /**
     * GLOBAL definitions reach PostgreSQL through NetworkDatabaseService, which sends any stored
     * definition that differs from its cached copy.
     */
    public void setEnabled(MinecraftServer server, EventLeaderboardDefinition def, boolean enabled) {
        def.enabled = enabled;
        sync(server, def, System.currentTimeMillis());
        EventLeaderboardStorage.markDirty(server);
    }

    private void applyToActive(MinecraftServer server, LeaderboardType type, UUID player, Consumer<PlayerEventStats> mutation) {
        long now = System.currentTimeMillis();
        EventLeaderboardStatsSavedData eventStats = null;
        for (EventLeaderboardDefinition def : EventLeaderboardStorage.getAll(server)) {
            if ((type != null && def.type != type) || def.resolveStatus(now) != EventLeaderboardStatus.ACTIVE) {
                continue;
            }
            if (eventStats == null) {
                eventStats = EventLeaderboardStatsSavedData.get(server);
            }
            mutation.accept(eventStats.getOrCreate(def.id).getOrCreatePlayerStats(player));
            eventStats.setDirty();
        }
    }

    /**
     * Updates one event's display when it can be seen, or removes a board nobody can draw.
     * Returns whether the display id list changed.
     */
    private boolean sync(MinecraftServer server, EventLeaderboardDefinition def, long nowMs) {
        ServerLevel level = resolveLevel(server, def);
        if (level == null) {
            return false;
        }

        List<UUID> previousIds = new ArrayList<>(def.displayEntityIds);
        LeaderboardDefinition display = def.toDisplayDefinition();
        if (LeaderboardService.get().shouldUpdateDisplay(level, display)) {
            LeaderboardSnapshot snapshot = resolveSnapshot(server, def, nowMs);
            def.lastRefreshEpochMs = snapshot.calculatedAtEpochMs();
            DisplayManager.ensureAndUpdateEventDisplays(level, def, snapshot, def.resolveStatus(nowMs));
        } else if (def.mode == LeaderboardDefinition.DisplayMode.BOARD) {
            DisplayManager.removeAll(level, display);
        }
        return !previousIds.equals(def.displayEntityIds);
    }

    /**
     * GLOBAL events show the shared ranking. LOCAL ones rank the event's own players by the value
     * of its type, top MAX_ENTRIES, leaving out values of zero, as LeaderboardService does.
     */
    private LeaderboardSnapshot resolveSnapshot(MinecraftServer server, EventLeaderboardDefinition def, long nowMs) {
        if (def.scope == LeaderboardScope.GLOBAL) {
            return NetworkDatabaseService.get().getEventSnapshot(server, def);
        }

        List<LeaderboardEntry> entries = new ArrayList<>();
        EventLeaderboardStatsSavedData.EventRuntimeData runtime = EventLeaderboardStatsSavedData.get(server).get(def.id);
        if (runtime != null) {
            for (Map.Entry<UUID, PlayerEventStats> entry : runtime.getAllPlayerStats().entrySet()) {
                long value = eventValue(def.type, entry.getValue());
                if (value > 0L) {
                    entries.add(new LeaderboardEntry(entry.getKey(), PlayerNameResolver.resolve(server, entry.getKey()), BigInteger.valueOf(value)));
                }
            }
        }
        entries.sort((left, right) -> right.value().compareTo(left.value()));
        if (entries.size() > LeaderboardService.MAX_ENTRIES) {
            entries = entries.subList(0, LeaderboardService.MAX_ENTRIES);
        }

        LeaderboardSnapshot previous = localSnapshots.get(def.id);
        if (previous != null && previous.type() == def.type && previous.entries().equals(entries)) {
            return previous;
        }
        LeaderboardSnapshot snapshot = new LeaderboardSnapshot(def.type, nowMs, List.copyOf(entries));
        localSnapshots.put(def.id, snapshot);
        return snapshot;
    }

    private static ServerLevel resolveLevel(MinecraftServer server, EventLeaderboardDefinition def) {
        return server.getLevel(ResourceKeyUtil.fromString(def.dimension));
    }

    private static void addPolledGrowth(LeaderboardType type, PlayerEventStats stats, long delta) {
        switch (type) {
            case TOTAL_POKEMON_CAPTURED -> stats.addTotalPokemonCaptured(delta);
            case SHINY_CAPTURED -> stats.addShinyCaptured(delta);
            case MOVE_DEX_COMPLETION -> stats.addMoveDexCompletion(delta);
            case TOTAL_TMS_LEARNED -> stats.addTotalTmsLearned(delta);
            default -> {
            }
        }
    }

    /**
     * The value of an event type in one player's event counters: NetworkDatabaseService's mapping
     * for global events, plus the two event-only types.
     */
    private static long eventValue(LeaderboardType type, PlayerEventStats stats) {
        return switch (type) {
            case BEST_WIN_STREAK -> stats.bestWinStreak();
            case MOVE_DEX_COMPLETION -> stats.moveDexCompletion();
            default -> NetworkDatabaseService.eventValue(type, stats);
        };
    }
}
