/*
 * Keeps server-side leaderboards up to date: it drives timed work from the server tick, builds
 * ranked snapshots for local leaderboards, hands them to the display layer, and removes leftover
 * display armor stands. The first tick seen for a server runs provisioning, orphan cleanup (which
 * also refreshes every leaderboard) and diagnostics. After that, network work runs every tick,
 * display sync every 20 ticks, footer updates on a configured interval, and a due-refresh check
 * every 200 ticks. Local snapshots are shared per leaderboard type through one cache. Known player
 * UUIDs are cached per server for a minute.
 */
package net.alrinix.cobblemonleaderboards.service;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.alrinix.cobblemonleaderboards.CobblemonLeaderboards;
import net.alrinix.cobblemonleaderboards.api.LeaderboardProvisioning;
import net.alrinix.cobblemonleaderboards.compat.CobbleDollarsCompat;
import net.alrinix.cobblemonleaderboards.config.LeaderboardsConfig;
import net.alrinix.cobblemonleaderboards.diagnostic.LeaderboardDiagnostics;
import net.alrinix.cobblemonleaderboards.display.BoardMarkerHelper;
import net.alrinix.cobblemonleaderboards.display.DisplayManager;
import net.alrinix.cobblemonleaderboards.display.HologramMarkerHelper;
import net.alrinix.cobblemonleaderboards.event.EventLeaderboardDefinition;
import net.alrinix.cobblemonleaderboards.event.EventLeaderboardStorage;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardDefinition;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardEntry;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardScope;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardSnapshot;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardType;
import net.alrinix.cobblemonleaderboards.network.NetworkDatabaseService;
import net.alrinix.cobblemonleaderboards.persist.LeaderboardStorage;
import net.alrinix.cobblemonleaderboards.stats.CobbleDollarsPeakSavedData;
import net.alrinix.cobblemonleaderboards.stats.CobblemonLeaderboardStats;
import net.alrinix.cobblemonleaderboards.stats.LeaderboardEventHandler;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Singleton; both get() and getInstance() return the same eagerly created instance.
 */
public final class LeaderboardService {
    /**
     * computeSnapshot keeps only this many of the highest-valued entries.
     */
    public static final int MAX_ENTRIES = 30;

    private static final LeaderboardService INSTANCE = new LeaderboardService();

    public static LeaderboardService get() {
        return INSTANCE;
    }

    /**
     * Keyed by type alone, so every server handled by this instance shares one snapshot per type.
     * It is cleared when a server stops, so the next world does not rank the last one's players.
     */
    private final Map<LeaderboardType, LeaderboardSnapshot> snapshotCache = new ConcurrentHashMap<>();
    /**
     * Uses identity comparison, so startup handling runs once for each server object. A server
     * removed in onServerStopped gets it again if it ticks later.
     */
    private final Set<MinecraftServer> initializedServers = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * UUIDs of online players plus playerdata files, stamped with when they were gathered. They
     * are reused for 60 seconds by collectKnownPlayerUuids.
     */
    private final Map<MinecraftServer, CachedKnownPlayers> knownPlayersCache = new ConcurrentHashMap<>();

    private LeaderboardService() {}

    public void onServerTick(MinecraftServer server) {
        // Runs before anything else, so the event handler sees this server even on the first tick.
        LeaderboardEventHandler.setCurrentServer(server);
        // Set.add returns true only the first time this server object is seen, so the startup
        // block runs once per server.
        if (initializedServers.add(server)) {
            LeaderboardProvisioning.handleServerStarted(server);
            // Cleanup ends by calling refreshAll, so startup also refreshes every leaderboard
            // regardless of its last refresh time.
            int removedDisplays = cleanupOrphanedDisplays(server);
            if (removedDisplays > 0) {
                CobblemonLeaderboards.LOGGER.info("Startup cleanup removed {} orphan leaderboard display(s).", removedDisplays);
            }
            LeaderboardDiagnostics.logStartup(server);
        }

        // Captured once, so every step in this tick uses the same timestamp.
        long now = System.currentTimeMillis();
        int tickCount = server.getTickCount();

        // The network service applies finished work every tick and runs its sync steps once per
        // 20 ticks. Display syncing runs once per 20 ticks.
        NetworkDatabaseService.get().onServerTick(server);
        if (tickCount % 20 == 0) {
            for (ServerLevel level : server.getAllLevels()) {
                DisplayManager.updateAndCleanupPreviews(level, now);
            }
            syncBoardDisplays(server, now);
            EventLeaderboardService.get().syncBoardDisplays(server, now);
        }

        int hologramFooterRefreshTicks = LeaderboardsConfig.hologramFooterRefreshTicks();
        // A zero or negative setting turns footer refresh off; the guard also prevents a modulo by
        // zero.
        if (hologramFooterRefreshTicks > 0 && tickCount % hologramFooterRefreshTicks == 0) {
            for (LeaderboardDefinition def : LeaderboardStorage.getAll(server)) {
                ServerLevel level = server.getLevel(ResourceKeyUtil.fromString(def.dimension));
                // Skips definitions whose dimension does not resolve or whose displays
                // DisplayManager says need no refresh.
                if (level == null || !DisplayManager.shouldRefreshDisplays(level, def)) {
                    continue;
                }

                DisplayManager.updateFootersOnly(level, def);
            }
            EventLeaderboardService.get().updateLiveFooters(server);
        }

        if (tickCount % 20 == 0) {
            EventLeaderboardService.get().onServerTick(server);
        }

        // Due refresh is only checked on multiples of 200 ticks. For example, tick 400 continues
        // while tick 410 returns here.
        if (tickCount % 200 != 0) {
            return;
        }

        long refreshInterval = LeaderboardsConfig.refreshIntervalMs();
        List<LeaderboardDefinition> allLeaderboards = LeaderboardStorage.getAll(server);
        // A definition is due once its last refresh is at least the interval old. With an interval
        // of 60000 and a last refresh at 100000, it is due from now = 160000.
        boolean anyNeedsRefresh = allLeaderboards.stream()
            .anyMatch(def -> now - def.lastRefreshEpochMs >= refreshInterval);

        if (!anyNeedsRefresh) {
            return;
        }

        // refreshDue filters the definitions again itself, so only the due ones are refreshed.
        refreshDue(server);
    }

    /** Forgets a stopped server, so neither it nor its data stays held here. */
    public void onServerStopped(MinecraftServer server) {
        initializedServers.remove(server);
        knownPlayersCache.remove(server);
        // Clears every cached type, not just this server's, because the cache is not keyed by
        // server.
        snapshotCache.clear();
        NetworkDatabaseService.get().onServerStopped(server);
    }

    public static LeaderboardService getInstance() {
        return INSTANCE;
    }

    /**
     * Refreshes every regular leaderboard whether due or not, then all event leaderboards, with a
     * single timestamp.
     */
    public void refreshAll(MinecraftServer server) {
        long now = System.currentTimeMillis();
        refreshLeaderboards(server, now, LeaderboardStorage.getAll(server));
        EventLeaderboardService.get().refreshAll(server, now);
    }

    /**
     * Returns how many display entities were removed. First it reconciles hologram entity lists,
     * then scans every tagged armor stand and discards any that no regular or event definition
     * claims. It finishes with a full refresh.
     */
    public int cleanupOrphanedDisplays(MinecraftServer server) {
        List<LeaderboardDefinition> leaderboards = LeaderboardStorage.getAll(server);
        List<EventLeaderboardDefinition> eventLeaderboards = EventLeaderboardStorage.getAll(server);
        int removed = 0;
        boolean repairedIds = false;

        for (LeaderboardDefinition def : leaderboards) {
            if (def.mode != LeaderboardDefinition.DisplayMode.HOLOGRAM) {
                continue;
            }

            ServerLevel level = server.getLevel(ResourceKeyUtil.fromString(def.dimension));
            if (level == null) {
                continue;
            }

            // The copy is taken before reconciling, because reconciliation may change
            // def.displayEntityIds. Comparing before and after shows whether the saved IDs need
            // persisting.
            List<UUID> previousIds = new ArrayList<>(def.displayEntityIds);
            removed += DisplayManager.reconcileHologramEntities(level, def);
            repairedIds |= !previousIds.equals(def.displayEntityIds);
        }

        for (EventLeaderboardDefinition def : eventLeaderboards) {
            if (def.mode != LeaderboardDefinition.DisplayMode.HOLOGRAM) {
                continue;
            }

            ServerLevel level = server.getLevel(ResourceKeyUtil.fromString(def.dimension));
            if (level == null) {
                continue;
            }

            List<UUID> previousIds = new ArrayList<>(def.displayEntityIds);
            removed += DisplayManager.reconcileHologramEntities(level, def.toDisplayDefinition());
            repairedIds |= !previousIds.equals(def.displayEntityIds);
        }

        // Built after reconciliation, so the fallback check below sees the repaired ID lists. A
        // UUID listed by two definitions maps to the last one.
        Map<UUID, LeaderboardDefinition> displayOwners = new HashMap<>();
        for (LeaderboardDefinition def : leaderboards) {
            for (UUID displayId : def.displayEntityIds) {
                displayOwners.put(displayId, def);
            }
        }

        Map<UUID, EventLeaderboardDefinition> eventDisplayOwners = new HashMap<>();
        for (EventLeaderboardDefinition def : eventLeaderboards) {
            for (UUID displayId : def.displayEntityIds) {
                eventDisplayOwners.put(displayId, def);
            }
        }

        // The box covers the whole playable area, so every armor stand in each level is checked.
        for (ServerLevel level : server.getAllLevels()) {
            for (ArmorStand armorStand : level.getEntitiesOfClass(
                ArmorStand.class,
                fullLevelBox()
            )) {
                // Only stands carrying the shared display tag are candidates; all others are left
                // alone.
                if (!armorStand.getTags().contains("cobblemon_leaderboards_display")) {
                    continue;
                }

                CompoundTag payload = BoardMarkerHelper.getPayload(armorStand);
                if (payload != null) {
                    // Board stands tagged as previews are always discarded, whatever owner their
                    // key names.
                    if (armorStand.getTags().contains("cobblemon_leaderboards_preview")) {
                        armorStand.discard();
                        removed++;
                        continue;
                    }

                    String key = payload.getString("key");
                    LeaderboardDefinition def = key != null && !key.isBlank()
                        ? LeaderboardStorage.findByKey(server, key)
                        : null;
                    EventLeaderboardDefinition eventDef = key != null && !key.isBlank()
                        ? EventLeaderboardStorage.findByDisplayKey(server, key)
                        : null;
                    // A board stand survives only if a regular or an event definition with its key
                    // is in BOARD mode and in this same dimension. A blank or missing key discards
                    // it.
                    if ((def == null || def.mode != LeaderboardDefinition.DisplayMode.BOARD
                        || !def.dimension.equals(level.dimension().location().toString()))
                        && (eventDef == null || eventDef.mode != LeaderboardDefinition.DisplayMode.BOARD
                        || !eventDef.dimension.equals(level.dimension().location().toString()))) {
                        armorStand.discard();
                        removed++;
                    }
                    continue;
                }

                // Hologram stands are kept only if an owner in this dimension has DisplayManager
                // confirm the stand is the expected entity for its marker.
                HologramMarkerHelper.Marker marker = HologramMarkerHelper.getMarker(armorStand);
                if (marker != null) {
                    LeaderboardDefinition owner = LeaderboardStorage.findByKey(server, marker.key());
                    EventLeaderboardDefinition eventOwner = EventLeaderboardStorage.findByDisplayKey(server, marker.key());
                    boolean validRegular = owner != null
                        && owner.dimension.equals(level.dimension().location().toString())
                        && DisplayManager.isExpectedHologramEntity(owner, armorStand, marker);
                    boolean validEvent = eventOwner != null
                        && eventOwner.dimension.equals(level.dimension().location().toString())
                        && DisplayManager.isExpectedHologramEntity(eventOwner.toDisplayDefinition(), armorStand, marker);
                    if (!validRegular && !validEvent) {
                        armorStand.discard();
                        removed++;
                    }
                    continue;
                }

                // Stands with neither a board payload nor a hologram marker are matched by their
                // own UUID. They must belong to a HOLOGRAM-mode owner in this dimension.
                LeaderboardDefinition owner = displayOwners.get(armorStand.getUUID());
                EventLeaderboardDefinition eventOwner = eventDisplayOwners.get(armorStand.getUUID());
                if ((owner == null || owner.mode != LeaderboardDefinition.DisplayMode.HOLOGRAM
                    || !owner.dimension.equals(level.dimension().location().toString()))
                    && (eventOwner == null || eventOwner.mode != LeaderboardDefinition.DisplayMode.HOLOGRAM
                    || !eventOwner.dimension.equals(level.dimension().location().toString()))) {
                    armorStand.discard();
                    removed++;
                }
            }
        }

        // Persists both stores only when some reconciliation changed a stored ID list.
        if (repairedIds) {
            LeaderboardStorage.markAllDirty(server);
            EventLeaderboardStorage.markDirty(server);
        }

        // Recreates or updates displays for all leaderboards after the discards.
        refreshAll(server);
        return removed;
    }

    /**
     * Selects definitions whose last refresh is at least one refresh interval old and refreshes
     * only those.
     */
    private void refreshDue(MinecraftServer server) {
        long now = System.currentTimeMillis();
        List<LeaderboardDefinition> dueLeaderboards = LeaderboardStorage.getAll(server).stream()
            .filter(def -> now - def.lastRefreshEpochMs >= LeaderboardsConfig.refreshIntervalMs())
            .toList();
        refreshLeaderboards(server, now, dueLeaderboards);
    }

    /**
     * Computes one snapshot per LOCAL type once, so every definition of that type shares it.
     * GLOBAL definitions take the network snapshot in resolveSnapshot instead.
     */
    private void refreshLeaderboards(MinecraftServer server, long now, List<LeaderboardDefinition> leaderboardsToRefresh) {
        if (leaderboardsToRefresh.isEmpty()) {
            return;
        }

        Set<LeaderboardType> needed = leaderboardsToRefresh.stream()
            .filter(def -> def.scope == LeaderboardScope.LOCAL)
            .map(def -> def.type)
            .collect(Collectors.toSet());
        // Gathered once for all needed types. If any of them is a CobbleDollars type, the account
        // holders are added to the shared set for every type.
        Set<UUID> knownPlayerUuids = collectKnownPlayerUuids(server, needed);
        // Shared across types, so each player's name is resolved at most once per refresh.
        Map<UUID, String> playerNameCache = new HashMap<>(knownPlayerUuids.size());
        CobblemonLeaderboardStats.RefreshContext statsContext = new CobblemonLeaderboardStats.RefreshContext();

        for (LeaderboardType type : needed) {
            LeaderboardSnapshot snapshot = computeSnapshot(server, type, knownPlayerUuids, playerNameCache, statsContext);
            snapshotCache.put(type, snapshot);
        }

        for (LeaderboardDefinition def : leaderboardsToRefresh) {
            LeaderboardSnapshot snapshot = resolveSnapshot(server, def);
            ServerLevel level = resolveLevel(server, def);
            // A skipped definition keeps its old lastRefreshEpochMs, so it stays due and is
            // retried at the next 200-tick check.
            if (level == null || !shouldUpdateDisplay(level, def)) {
                continue;
            }

            def.lastRefreshEpochMs = now;
            DisplayManager.ensureAndUpdateDisplays(level, def, snapshot);
        }

        // Marks every stored definition dirty, even when every definition was skipped.
        LeaderboardStorage.markAllDirty(server);
    }

    /**
     * Returns false only when the definition's dimension has no loaded level. The last refresh
     * time is set to the snapshot's calculation time, which can be older than now when the
     * snapshot came from the cache.
     */
    public boolean refreshOne(MinecraftServer server, LeaderboardDefinition def) {
        ServerLevel level = resolveLevel(server, def);
        if (level == null) {
            return false;
        }

        LeaderboardSnapshot snapshot = resolveSnapshot(server, def);
        if (shouldUpdateDisplay(level, def)) {
            def.lastRefreshEpochMs = snapshot.calculatedAtEpochMs();
            DisplayManager.ensureAndUpdateDisplays(level, def, snapshot);
        }

        LeaderboardStorage.markDirty(server, def);
        return true;
    }

    /**
     * Unlike resolveSnapshot, checks age: a cached snapshot younger than the refresh interval is
     * returned; otherwise one is recomputed and cached. Scope is ignored, so this is always the
     * local ranking.
     */
    public LeaderboardSnapshot getOrComputeSnapshot(MinecraftServer server, LeaderboardType type) {
        LeaderboardSnapshot cached = snapshotCache.get(type);
        long now = System.currentTimeMillis();
        long refreshInterval = LeaderboardsConfig.refreshIntervalMs();
        if (cached != null && (now - cached.calculatedAtEpochMs()) < refreshInterval) {
            return cached;
        }

        Set<UUID> knownPlayerUuids = collectKnownPlayerUuids(server, Set.of(type));
        LeaderboardSnapshot snapshot = computeSnapshot(
            server, type, knownPlayerUuids, new HashMap<>(knownPlayerUuids.size()), new CobblemonLeaderboardStats.RefreshContext()
        );
        snapshotCache.put(type, snapshot);
        return snapshot;
    }

    public LeaderboardSnapshot getSnapshot(MinecraftServer server, LeaderboardDefinition definition) {
        return resolveSnapshot(server, definition);
    }

    public ServerLevel resolveLevel(MinecraftServer server, LeaderboardDefinition def) {
        return server.getLevel(ResourceKeyUtil.fromString(def.dimension));
    }

    private LeaderboardSnapshot computeSnapshot(
        MinecraftServer server,
        LeaderboardType type,
        Set<UUID> knownPlayerUuids,
        Map<UUID, String> playerNameCache,
        CobblemonLeaderboardStats.RefreshContext statsContext
    ) {
        long now = System.currentTimeMillis();
        List<LeaderboardEntry> entries = new ArrayList<>(knownPlayerUuids.size());

        for (UUID uuid : knownPlayerUuids) {
            BigInteger value = getValue(server, uuid, type, statsContext);
            // Players with zero or negative values are left out. The exception is Pokedex
            // completion, where a zero value is still listed.
            if (value.signum() <= 0 && type != LeaderboardType.POKEDEX_COMPLETION) continue;
            // Names are resolved lazily, only for players who made the list.
            String name = playerNameCache.computeIfAbsent(uuid, ignored -> PlayerNameResolver.resolve(server, uuid));
            entries.add(new LeaderboardEntry(uuid, name, value));
        }

        // Sorts by descending value. The sort is stable, so tied players keep the set's iteration
        // order, which has no defined order.
        entries.sort((left, right) -> right.value().compareTo(left.value()));
        // For example, 45 qualifying players are cut to the top 30.
        if (entries.size() > MAX_ENTRIES) {
            entries = entries.subList(0, MAX_ENTRIES);
        }

        // List.copyOf makes an unmodifiable copy, detaching the snapshot from the subList view.
        return new LeaderboardSnapshot(type, now, List.copyOf(entries));
    }

    BigInteger getValue(
        MinecraftServer server,
        UUID playerUuid,
        LeaderboardType type,
        CobblemonLeaderboardStats.RefreshContext statsContext
    ) {
        return switch (type) {
            case COBBLEDOLLARS_BALANCE_CURRENT -> CobbleDollarsCompat.getBalance(server, playerUuid);
            // The value is whatever observeBalance returns after recording the current balance; a
            // null result becomes zero. Computing this board therefore updates the stored peak
            // data.
            case COBBLEDOLLARS_BALANCE_ALL_TIME_PEAK -> {
                BigInteger current = CobbleDollarsCompat.getBalance(server, playerUuid);
                CobbleDollarsPeakSavedData peakData = CobbleDollarsPeakSavedData.get(server);
                BigInteger total = peakData.observeBalance(playerUuid, current);
                yield total == null ? BigInteger.ZERO : total;
            }
            // Records the current balance first, so the peak read next already includes it.
            case COBBLEDOLLARS_BALANCE_MAX_ALL_TIME -> {
                BigInteger current = CobbleDollarsCompat.getBalance(server, playerUuid);
                CobbleDollarsPeakSavedData peakData = CobbleDollarsPeakSavedData.get(server);
                peakData.observeBalance(playerUuid, current);
                BigInteger peak = peakData.getPeakBalance(playerUuid);
                yield peak == null ? BigInteger.ZERO : peak;
            }
            // Every other type comes from the stats lookup as a long and is widened to BigInteger.
            default -> BigInteger.valueOf(CobblemonLeaderboardStats.getValue(server, playerUuid, type, statsContext));
        };
    }

    /**
     * Returns a new mutable set each call. It holds online players, every UUID-named .dat file in
     * the playerdata folder, and CobbleDollars players when a requested type needs them.
     */
    public Set<UUID> collectKnownPlayerUuids(MinecraftServer server, Set<LeaderboardType> requestedTypes) {
        long now = System.currentTimeMillis();
        CachedKnownPlayers cached = knownPlayersCache.get(server);
        // Within 60,000 ms the cached scan is reused. Online players are re-added because someone
        // may have joined since the scan.
        if (cached != null && (now - cached.cachedAtEpochMs) < 60_000L) {
            // Copied so that the appended accounts and any caller changes never reach the cached
            // set.
            Set<UUID> result = new HashSet<>(cached.uuids);
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                result.add(p.getUUID());
            }
            appendCobbleDollarsPlayers(server, requestedTypes, result);
            return result;
        }

        Set<UUID> result = new HashSet<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            result.add(p.getUUID());
        }

        try {
            Path dir = server.getWorldPath(LevelResource.PLAYER_DATA_DIR);
            if (Files.exists(dir)) {
                try (Stream<Path> stream = Files.list(dir)) {
                    // Files are named like the UUID followed by ".dat". The last four characters
                    // are cut, and names that do not parse as a UUID are skipped.
                    stream
                        .filter(path -> path.getFileName().toString().endsWith(".dat"))
                        .forEach(path -> {
                            String file = path.getFileName().toString();
                            String uuidStr = file.substring(0, file.length() - 4);
                            try {
                                result.add(UUID.fromString(uuidStr));
                            } catch (Exception e) {
                                // ignore invalid names
                            }
                        });
                }
            }
        } catch (Exception e) {
            CobblemonLeaderboards.LOGGER.warn("Failed to scan playerdata directory", e);
        }

        // Cached before CobbleDollars players are added, so the cached set does not depend on the
        // requested types.
        knownPlayersCache.put(server, new CachedKnownPlayers(now, Set.copyOf(result)));
        appendCobbleDollarsPlayers(server, requestedTypes, result);
        return result;
    }

    /**
     * Adds nothing unless a CobbleDollars balance type was requested. Account holders are added
     * for any of the three types; peak-tracked players are added only for the two all-time types.
     */
    private void appendCobbleDollarsPlayers(MinecraftServer server, Set<LeaderboardType> requestedTypes, Set<UUID> result) {
        boolean needsCurrent = requestedTypes.contains(LeaderboardType.COBBLEDOLLARS_BALANCE_CURRENT);
        boolean needsEarnedAllTime = requestedTypes.contains(LeaderboardType.COBBLEDOLLARS_BALANCE_ALL_TIME_PEAK);
        boolean needsMaxAllTime = requestedTypes.contains(LeaderboardType.COBBLEDOLLARS_BALANCE_MAX_ALL_TIME);
        if (!needsCurrent && !needsEarnedAllTime && !needsMaxAllTime) {
            return;
        }

        result.addAll(CobbleDollarsCompat.collectAccountUuids(server));
        if (needsEarnedAllTime || needsMaxAllTime) {
            result.addAll(CobbleDollarsPeakSavedData.get(server).getTrackedPlayers());
        }
    }

    private static AABB fullLevelBox() {
        return new AABB(-30_000_000, -1024, -30_000_000, 30_000_000, 4096, 30_000_000);
    }

    /**
     * Runs every 20 ticks for BOARD-mode definitions only. It removes or ensures their entities
     * depending on whether the capability tracker says the board should show.
     */
    private void syncBoardDisplays(MinecraftServer server, long now) {
        for (LeaderboardDefinition def : LeaderboardStorage.getAll(server)) {
            if (def.mode != LeaderboardDefinition.DisplayMode.BOARD) {
                continue;
            }

            ServerLevel level = resolveLevel(server, def);
            if (level == null) {
                continue;
            }

            // The center is the midpoint of the min and max block centers, and sizes count blocks
            // inclusively. For example, min x 0 and max x 3 give width 4.0 and center x (0.5 +
            // 3.5) / 2 = 2.0.
            if (!ClientBoardCapabilityTracker.shouldDisplayBoard(
                level,
                Vec3.atCenterOf(def.min).add(Vec3.atCenterOf(def.max)).scale(0.5),
                Math.abs(def.max.getX() - def.min.getX()) + 1.0,
                Math.abs(def.max.getY() - def.min.getY()) + 1.0,
                Math.abs(def.max.getZ() - def.min.getZ()) + 1.0
            )) {
                List<UUID> previousDisplayIds = new ArrayList<>(def.displayEntityIds);
                DisplayManager.removeAll(level, def);
                // Saves only when removal actually changed the stored entity IDs.
                if (!previousDisplayIds.equals(def.displayEntityIds)) {
                    LeaderboardStorage.markDirty(server, def);
                }
                continue;
            }

            // Uses any cached snapshot regardless of age, so between refreshes this only keeps
            // entities in place.
            LeaderboardSnapshot snapshot = resolveSnapshot(server, def);
            List<UUID> previousDisplayIds = new ArrayList<>(def.displayEntityIds);
            DisplayManager.ensureAndUpdateDisplays(level, def, snapshot);
            if (!previousDisplayIds.equals(def.displayEntityIds)) {
                LeaderboardStorage.markDirty(server, def);
            }
        }
    }

    /**
     * Board definitions ask the capability tracker using the same center and size computed in
     * syncBoardDisplays. Other modes defer to DisplayManager.
     */
    boolean shouldUpdateDisplay(ServerLevel level, LeaderboardDefinition def) {
        if (def.mode == LeaderboardDefinition.DisplayMode.BOARD) {
            return ClientBoardCapabilityTracker.shouldDisplayBoard(
                level,
                Vec3.atCenterOf(def.min).add(Vec3.atCenterOf(def.max)).scale(0.5),
                Math.abs(def.max.getX() - def.min.getX()) + 1.0,
                Math.abs(def.max.getY() - def.min.getY()) + 1.0,
                Math.abs(def.max.getZ() - def.min.getZ()) + 1.0
            );
        }

        return DisplayManager.shouldRefreshDisplays(level, def);
    }

    /**
     * GLOBAL definitions always use the network service's snapshot. LOCAL ones use the shared
     * cache, computing and storing a snapshot only when the type has none.
     */
    private LeaderboardSnapshot resolveSnapshot(MinecraftServer server, LeaderboardDefinition def) {
        if (def.scope == LeaderboardScope.GLOBAL) {
            return NetworkDatabaseService.get().getPermanentSnapshot(server, def.type);
        }

        // Returned regardless of age; only the refresh paths and getOrComputeSnapshot replace
        // stale entries.
        LeaderboardSnapshot snapshot = snapshotCache.get(def.type);
        if (snapshot != null) {
            return snapshot;
        }

        Set<UUID> knownPlayerUuids = collectKnownPlayerUuids(server, Set.of(def.type));
        snapshot = computeSnapshot(server, def.type, knownPlayerUuids, new HashMap<>(knownPlayerUuids.size()), new CobblemonLeaderboardStats.RefreshContext());
        snapshotCache.put(def.type, snapshot);
        return snapshot;
    }

    /**
     * The UUID set is stored unmodifiable, which is why readers copy it before adding to it.
     */
    private record CachedKnownPlayers(long cachedAtEpochMs, Set<UUID> uuids) {}
}
