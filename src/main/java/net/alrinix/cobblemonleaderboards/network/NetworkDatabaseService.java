/*
 * Keeps per-server caches of global leaderboards in step with a shared PostgreSQL database. Each
 * server tick reloads the config. Every 20th tick it compares local stat counters with the last
 * values it saw, queues the positive growth and newly seen Pokédex ownerships in persisted queue
 * data, and starts at most one flush and one refresh at a time on a single daemon thread. Later
 * ticks collect finished jobs: a success removes the sent entries from the queue and merges the
 * returned snapshots and event definitions into the cache, and a failure moves health to DEGRADED
 * or OFFLINE. Snapshot, footer and status readers only consult that cache, while the admin event
 * operations call the backend directly on the caller's thread.
 */
package net.alrinix.cobblemonleaderboards.network;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.alrinix.cobblemonleaderboards.CobblemonLeaderboards;
import net.alrinix.cobblemonleaderboards.config.LeaderboardsConfig;
import net.alrinix.cobblemonleaderboards.config.NetworkDatabaseConfig;
import net.alrinix.cobblemonleaderboards.event.EventLeaderboardDefinition;
import net.alrinix.cobblemonleaderboards.event.EventLeaderboardStatsSavedData;
import net.alrinix.cobblemonleaderboards.event.EventLeaderboardStatus;
import net.alrinix.cobblemonleaderboards.event.EventLeaderboardStorage;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardDefinition;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardScope;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardSnapshot;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardType;
import net.alrinix.cobblemonleaderboards.persist.LeaderboardStorage;
import net.alrinix.cobblemonleaderboards.service.LeaderboardService;
import net.alrinix.cobblemonleaderboards.service.PlayerNameResolver;
import net.alrinix.cobblemonleaderboards.stats.CobblemonLeaderboardStats;
import net.alrinix.cobblemonleaderboards.stats.LeaderboardEventStatsSavedData;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;

public final class NetworkDatabaseService {
    private static final NetworkDatabaseService INSTANCE = new NetworkDatabaseService();
    /**
     * Filled once by the static block with every type whose supportsGlobalLeaderboards() is true;
     * it decides which counters are compared and which players the offline sweep collects.
     */
    private static final Set<LeaderboardType> GLOBAL_TYPES = EnumSet.noneOf(LeaderboardType.class);
    /**
     * 300000 ms (5 × 60 × 1000). Used as the throttle window for repeating the same failure,
     * health or connection-attempt log line.
     */
    private static final long POSTGRES_LOG_COOLDOWN_MS = 5 * 60 * 1000L;

    static {
        for (LeaderboardType type : LeaderboardType.values()) {
            if (type.supportsGlobalLeaderboards()) {
                GLOBAL_TYPES.add(type);
            }
        }
    }

    /**
     * Keyed by object identity, so each server instance gets its own context. Entries are created
     * lazily by onServerTick or contextFor and dropped by onServerStopped.
     */
    private final Map<MinecraftServer, ServerContext> contexts = new IdentityHashMap<>();
    /**
     * A single worker thread, so flush and refresh jobs from every context run strictly one after
     * another in the order they were submitted. Being a daemon, it does not keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "CobblemonLeaderboards-NetworkDatabase");
        thread.setDaemon(true);
        return thread;
    });

    private NetworkDatabaseService() {}

    public static NetworkDatabaseService get() {
        return INSTANCE;
    }

    /**
     * Per-tick driver. Config and queue size are refreshed on every tick so footers and status
     * reflect edits immediately, while database work is only started once every 20 ticks.
     */
    public void onServerTick(MinecraftServer server) {
        ServerContext context = this.contexts.computeIfAbsent(server, ignored -> new ServerContext());
        context.networkConfig = LeaderboardsConfig.networkDatabase().normalized();
        // Cached on the context so footer text can show the queue length without reading saved
        // data again.
        context.pendingQueueSize = NetworkQueueSavedData.get(server).pendingEntryCount();
        // Checks run in order: disabled, then missing fields, then a bad URL. Each returns before
        // applyCompletedWork, so a job that finished in the meantime is only collected once the
        // config is valid again.
        if (!context.networkConfig.enabled()) {
            updateHealth(context, DatabaseHealthState.DISABLED, "Global leaderboard PostgreSQL sync is disabled in config.");
            return;
        }
        if (!context.networkConfig.hasRequiredFields()) {
            updateHealth(context, DatabaseHealthState.CONFIG_INVALID, "Global leaderboard PostgreSQL config is incomplete. Expected jdbc_url, username, and server_id before connecting.");
            return;
        }
        if (!context.networkConfig.hasValidJdbcUrl()) {
            updateHealth(context, DatabaseHealthState.CONFIG_INVALID, "Global leaderboard PostgreSQL jdbc_url is invalid. Expected a value starting with jdbc:postgresql://");
            return;
        }

        long now = System.currentTimeMillis();
        // Finished jobs are collected on every tick, so a result is applied within a tick of
        // completing. New work starts only when the tick count is a multiple of 20, which is about
        // once a second at the normal 20 ticks per second.
        applyCompletedWork(server, context, now);
        if (server.getTickCount() % 20 != 0) {
            return;
        }

        // Counters are queued before the flush starts so this pass's increments can join the same
        // batch. The refresh is submitted after the flush, so on the single worker thread it runs
        // only once that flush has returned.
        syncPermanentGlobalCounters(server, context, now);
        syncGlobalEventCounters(server, context, now);
        startFlushIfNeeded(server, context, now);
        startRefreshIfNeeded(server, context, now);
    }

    /** Drops the stopped server's context, with its cache and pending work. */
    public void onServerStopped(MinecraftServer server) {
        this.contexts.remove(server);
    }

    /**
     * Never returns null. With no context, or no cached entry for the type, it returns an empty
     * snapshot stamped with the current time.
     */
    public LeaderboardSnapshot getPermanentSnapshot(MinecraftServer server, LeaderboardType type) {
        ServerContext context = this.contexts.get(server);
        if (context == null) {
            return emptySnapshot(type);
        }
        LeaderboardSnapshot snapshot = context.cache.getPermanent(type);
        return snapshot == null ? emptySnapshot(type) : snapshot;
    }

    /**
     * Looked up by event id. Events that have never come back from a flush or refresh get an empty
     * snapshot of the definition's type.
     */
    public LeaderboardSnapshot getEventSnapshot(MinecraftServer server, EventLeaderboardDefinition definition) {
        ServerContext context = this.contexts.get(server);
        if (context == null) {
            return emptySnapshot(definition.type);
        }
        LeaderboardSnapshot snapshot = context.cache.getEvent(definition.id);
        return snapshot == null ? emptySnapshot(definition.type) : snapshot;
    }

    /**
     * Without a context it shows a yellow "Global standby" line. Otherwise whether a cached
     * snapshot exists for the type picks between the "cache" and "standby" wording when the
     * database is down.
     */
    public Component buildPermanentFooter(MinecraftServer server, LeaderboardType type) {
        ServerContext context = this.contexts.get(server);
        if (context == null) {
            return Component.literal("Global standby").withStyle(ChatFormatting.YELLOW);
        }
        boolean hasCache = context.cache.hasPermanent(type);
        return buildGlobalFooter(context, hasCache, "Global");
    }

    /**
     * Servers that have not ticked yet report DISABLED, whatever the config says.
     */
    public DatabaseHealthState getHealth(MinecraftServer server) {
        ServerContext context = this.contexts.get(server);
        return context == null ? DatabaseHealthState.DISABLED : context.health;
    }

    /**
     * Also works for a null server or one that has not ticked: the status is then built from a
     * freshly read config, with STARTING if enabled and DISABLED otherwise, zero timestamps and no
     * failure message. The queue size is read from saved data on each call.
     */
    public NetworkStatus getStatus(MinecraftServer server) {
        NetworkDatabaseConfig config = LeaderboardsConfig.networkDatabase().normalized();
        int pendingQueueSize = server == null ? 0 : NetworkQueueSavedData.get(server).pendingEntryCount();
        ServerContext context = server == null ? null : this.contexts.get(server);
        if (context == null) {
            return new NetworkStatus(config.enabled() ? DatabaseHealthState.STARTING : DatabaseHealthState.DISABLED,
                    config.enabled(), config.hasRequiredFields(), config.hasValidJdbcUrl(), config.serverId(), config.refreshSeconds(),
                    pendingQueueSize, 0L, 0L, null);
        }
        return new NetworkStatus(context.health, context.networkConfig.enabled(), context.networkConfig.hasRequiredFields(), context.networkConfig.hasValidJdbcUrl(),
                context.networkConfig.serverId(), context.networkConfig.refreshSeconds(),
                pendingQueueSize, context.cache.lastSuccessfulRefreshEpochMs(), context.lastHealthyEpochMs, context.lastFailureMessage);
    }

    /**
     * Event hook for a newly owned species. It applies the same three config checks as the tick,
     * and deduplication happens in queuePokedexOwnership, so repeated calls for the same player
     * and species queue only once.
     */
    public void recordPokedexOwnership(MinecraftServer server, UUID playerId, String speciesId) {
        if (server == null || playerId == null || speciesId == null || speciesId.isBlank()) {
            return;
        }
        NetworkDatabaseConfig config = LeaderboardsConfig.networkDatabase().normalized();
        if (!config.enabled() || !config.hasRequiredFields() || !config.hasValidJdbcUrl()) {
            return;
        }
        queuePokedexOwnership(server, playerId, speciesId, config.serverId(), System.currentTimeMillis());
    }

    /**
     * Reads only the cached definitions and never queries the database. Returns null for a blank
     * id, an unknown server, or an id not present in the last merged definition list.
     */
    public GlobalEventDefinitionRecord getGlobalEventDefinition(MinecraftServer server, String eventId) {
        if (server == null || eventId == null || eventId.isBlank()) {
            return null;
        }
        ServerContext context = this.contexts.get(server);
        if (context == null) {
            return null;
        }
        return context.cache.getEventDefinition(eventId);
    }

    /**
     * Archives using the full definition, turned into an archived record stamped with the current
     * time. The cached snapshot is dropped only after the backend call returns without throwing.
     */
    public OperationResult archiveGlobalEvent(MinecraftServer server, EventLeaderboardDefinition definition) {
        if (definition == null) {
            return OperationResult.failure("Missing event definition.");
        }
        return runGlobalEventOperation(server, backend -> {
            long now = System.currentTimeMillis();
            // The operation runs synchronously inside runGlobalEventOperation, which has already
            // created the context, so contextFor here returns that same context and its session
            // token.
            GlobalEventDefinitionRecord archived = backend.archiveEvent(GlobalEventDefinitionRecord.archivedFrom(definition, now), contextFor(server).sessionToken);
            contextFor(server).cache.removeEvent(definition.id);
            return OperationResult.success("Archived global event '" + definition.id + "' in PostgreSQL.", archived);
        });
    }

    /**
     * Archives by id alone. A null from the backend means nothing matched, and the cache is left
     * untouched in that case.
     */
    public OperationResult archiveGlobalEvent(MinecraftServer server, String eventId) {
        if (eventId == null || eventId.isBlank()) {
            return OperationResult.failure("Missing event id.");
        }
        return runGlobalEventOperation(server, backend -> {
            GlobalEventDefinitionRecord archived = backend.archiveEventById(eventId, contextFor(server).sessionToken);
            if (archived == null) {
                return OperationResult.failure("No shared PostgreSQL event definition found for id '" + eventId + "'.");
            }
            contextFor(server).cache.removeEvent(eventId);
            return OperationResult.success("Archived global event '" + eventId + "' in PostgreSQL.", archived);
        });
    }

    /**
     * Purge is a separate step from archive. The result tells apart an id that does not exist from
     * one that exists but is not archived yet. Only a real purge drops the cache entry, and it
     * returns no record.
     */
    public OperationResult purgeArchivedGlobalEvent(MinecraftServer server, String eventId) {
        if (eventId == null || eventId.isBlank()) {
            return OperationResult.failure("Missing event id.");
        }
        return runGlobalEventOperation(server, backend -> {
            PostgreSqlLeaderboardBackend.PurgeResult result = backend.purgeArchivedEvent(eventId, contextFor(server).sessionToken);
            if (!result.existed()) {
                return OperationResult.failure("No shared PostgreSQL event definition found for id '" + eventId + "'.");
            }
            if (!result.purged()) {
                return OperationResult.failure("Event '" + eventId + "' is not archived yet. Archive/remove it before purging.");
            }
            contextFor(server).cache.removeEvent(eventId);
            return OperationResult.success("Purged archived PostgreSQL data for event '" + eventId + "'.", null);
        });
    }

    /**
     * Loads a definition straight from the database. includeArchived is passed through unchanged,
     * and the cache is not modified.
     */
    public OperationResult getStoredGlobalEventDefinition(MinecraftServer server, String eventId, boolean includeArchived) {
        if (eventId == null || eventId.isBlank()) {
            return OperationResult.failure("Missing event id.");
        }
        return runGlobalEventOperation(server, backend -> {
            GlobalEventDefinitionRecord record = backend.getEventDefinition(eventId, contextFor(server).sessionToken, includeArchived);
            if (record == null) {
                return OperationResult.failure("No shared PostgreSQL event definition found for id '" + eventId + "'.");
            }
            return OperationResult.success("Loaded shared PostgreSQL event definition '" + eventId + "'.", record);
        });
    }

    /**
     * Compares permanent counters for online players on every pass. Every known player for the
     * global types is added at most once every five minutes. Observed values are persisted, so the
     * comparison carries across restarts.
     */
    private void syncPermanentGlobalCounters(MinecraftServer server, ServerContext context, long now) {
        Set<UUID> players = new HashSet<>();
        // A set, so a player who is both online and returned by the known-player sweep is
        // processed once.
        players.addAll(server.getPlayerList().getPlayers().stream().map(player -> player.getUUID()).toList());
        // lastOfflineSweepEpochMs starts at 0, so the first pass after a context is created always
        // includes offline players.
        if (now - context.lastOfflineSweepEpochMs >= 5 * 60 * 1000L) {
            players.addAll(LeaderboardService.get().collectKnownPlayerUuids(server, GLOBAL_TYPES));
            context.lastOfflineSweepEpochMs = now;
        }
        if (players.isEmpty()) {
            return;
        }

        // One RefreshContext is shared by every getValue call in this pass.
        CobblemonLeaderboardStats.RefreshContext refreshContext = new CobblemonLeaderboardStats.RefreshContext();
        NetworkQueueSavedData queue = NetworkQueueSavedData.get(server);
        NetworkSyncStateSavedData syncState = NetworkSyncStateSavedData.get(server);
        for (UUID playerId : players) {
            String playerName = PlayerNameResolver.resolve(server, playerId);
            for (LeaderboardType type : GLOBAL_TYPES) {
                // Pokédex completion is not sent as a counter here; it goes through the
                // per-species ownership sweep further down.
                if (type == LeaderboardType.POKEDEX_COMPLETION) {
                    continue;
                }
                // Negative readings are clamped to 0 before comparing.
                long currentValue = nonNegative(CobblemonLeaderboardStats.getValue(server, playerId, type, refreshContext));
                Long previousValue = syncState.getPermanentObserved(playerId, type);
                // Only the growth since the last observed value is queued for the shared database.
                long delta = previousValue == null ? currentValue : Math.max(0L, currentValue - previousValue);
                // Example: a first observation of 12 queues 12. A later reading of 15 queues 3. A
                // drop to 10 queues nothing but stores 10, so climbing back to 15 queues 5.
                if (delta > 0L) {
                    queue.enqueue(new PendingStatIncrement(type, null, playerId, playerName, delta, context.networkConfig.serverId(), now));
                }
                // Stored even when nothing was queued, so the next pass compares against the
                // latest reading.
                syncState.setPermanentObserved(playerId, type, currentValue);
            }
        }

        // Every five minutes, each owned species of every known Pokédex player is passed through
        // the deduplication in queuePokedexOwnership, so only species not seen before reach the
        // queue.
        if (now - context.lastPokedexSweepEpochMs >= 5 * 60 * 1000L) {
            Set<UUID> pokedexPlayers = LeaderboardService.get().collectKnownPlayerUuids(server, Set.of(LeaderboardType.POKEDEX_COMPLETION));
            for (UUID playerId : pokedexPlayers) {
                for (String speciesId : CobblemonLeaderboardStats.getOwnedPokedexSpecies(playerId)) {
                    queuePokedexOwnership(server, playerId, speciesId, context.networkConfig.serverId(), now);
                }
            }
            context.lastPokedexSweepEpochMs = now;
        }
    }

    /**
     * The persisted observed flag is set right after enqueueing, so each player and species pair
     * is queued at most once. The queued entry itself stays in the queue until a successful flush
     * removes it.
     */
    private void queuePokedexOwnership(MinecraftServer server, UUID playerId, String speciesId, String serverId, long now) {
        NetworkSyncStateSavedData syncState = NetworkSyncStateSavedData.get(server);
        if (syncState.hasPokedexOwnershipObserved(playerId, speciesId)) {
            return;
        }
        NetworkQueueSavedData.get(server).enqueue(new PendingPokedexOwnership(
                playerId,
                PlayerNameResolver.resolve(server, playerId),
                speciesId,
                serverId,
                now));
        syncState.setPokedexOwnershipObserved(playerId, speciesId);
    }

    /**
     * Mirrors the permanent comparison for events. Only GLOBAL-scope events whose status is not
     * PLANNED and that have runtime stats are considered. Observed values are keyed by event id,
     * player and type, and increments carry the event id, unlike the null id used for permanent
     * counters.
     */
    private void syncGlobalEventCounters(MinecraftServer server, ServerContext context, long now) {
        NetworkQueueSavedData queue = NetworkQueueSavedData.get(server);
        NetworkSyncStateSavedData syncState = NetworkSyncStateSavedData.get(server);
        EventLeaderboardStatsSavedData allEventStats = EventLeaderboardStatsSavedData.get(server);
        for (EventLeaderboardDefinition definition : EventLeaderboardStorage.getAll(server)) {
            if (definition.scope != LeaderboardScope.GLOBAL || definition.resolveStatus(now) == EventLeaderboardStatus.PLANNED) {
                continue;
            }
            EventLeaderboardStatsSavedData.EventRuntimeData runtime = allEventStats.get(definition.id);
            if (runtime == null) {
                continue;
            }
            for (Map.Entry<UUID, LeaderboardEventStatsSavedData.PlayerEventStats> entry : runtime.getAllPlayerStats().entrySet()) {
                // Types that eventValue does not map yield 0, so they never produce increments.
                long currentValue = eventValue(definition.type, entry.getValue());
                Long previousValue = syncState.getEventObserved(definition.id, entry.getKey(), definition.type);
                long delta = previousValue == null ? currentValue : Math.max(0L, currentValue - previousValue);
                if (delta > 0L) {
                    queue.enqueue(new PendingStatIncrement(definition.type, definition.id, entry.getKey(), PlayerNameResolver.resolve(server, entry.getKey()),
                            delta, context.networkConfig.serverId(), now));
                }
                syncState.setEventObserved(definition.id, entry.getKey(), definition.type, currentValue);
            }
        }
    }

    /**
     * Does nothing while a flush is in flight or while the persisted queue reports no pending
     * entries.
     */
    private void startFlushIfNeeded(MinecraftServer server, ServerContext context, long now) {
        if (context.flushFuture != null || NetworkQueueSavedData.get(server).pendingEntryCount() == 0) {
            return;
        }
        NetworkQueueSavedData queue = NetworkQueueSavedData.get(server);
        // These same lists travel back in AsyncFlushResult and are passed to the queue's removal
        // methods on success.
        List<PendingStatIncrement> batch = queue.snapshot();
        List<PendingPokedexOwnership> pokedexOwnerships = queue.snapshotPokedexOwnerships();
        // Only definitions that differ from the cached copies are sent along with the flush.
        List<GlobalEventDefinitionRecord> globalEventDefinitions = collectGlobalEventDefinitions(server, context, now);
        // If the queue count is non-zero but both lists are empty, no flush is started. A refresh
        // is attempted instead when there are changed definitions, and it is still subject to the
        // refresh interval.
        if (batch.isEmpty() && pokedexOwnerships.isEmpty()) {
            if (!globalEventDefinitions.isEmpty()) {
                startRefreshIfNeeded(server, context, now);
            }
            return;
        }

        // Moves health to STARTING unless it is already AVAILABLE.
        markSyncAttempt(context, now);
        NetworkDatabaseConfig config = context.networkConfig;
        // Config and token are captured into locals, so the worker thread works from these values
        // rather than from the mutable context.
        final String sessionToken = context.sessionToken;
        // Each job builds a new backend from the captured config. Exceptions are caught into the
        // result, so an Exception never completes the future exceptionally and the later join
        // returns the result instead of throwing.
        context.flushFuture = CompletableFuture.supplyAsync(() -> {
            try {
                return new AsyncFlushResult(batch, pokedexOwnerships, new PostgreSqlLeaderboardBackend(config).flush(batch, pokedexOwnerships, globalEventDefinitions, sessionToken, LeaderboardService.MAX_ENTRIES), null);
            } catch (Exception exception) {
                return new AsyncFlushResult(batch, pokedexOwnerships, null, exception);
            }
        }, this.executor);
        context.lastFlushAttemptEpochMs = now;
    }

    /**
     * At most one refresh is in flight at a time. It is gated by refreshSeconds, measured from the
     * start of the previous attempt; for example, 30 seconds gives a 30000 ms gap. The attempt
     * time starts at 0, so the first call passes the gate.
     */
    private void startRefreshIfNeeded(MinecraftServer server, ServerContext context, long now) {
        if (context.refreshFuture != null) {
            return;
        }
        long refreshMs = context.networkConfig.refreshSeconds() * 1000L;
        if (now - context.lastRefreshAttemptEpochMs < refreshMs) {
            return;
        }
        // Only permanent types and events that have a GLOBAL definition shown as a HOLOGRAM are
        // requested from the database.
        Set<LeaderboardType> permanentTypes = EnumSet.noneOf(LeaderboardType.class);
        List<EventLeaderboardDefinition> globalEvents = new ArrayList<>();
        List<GlobalEventDefinitionRecord> localGlobalEventDefinitions = collectGlobalEventDefinitions(server, context, now);
        for (LeaderboardDefinition definition : LeaderboardStorage.getAll(server)) {
            if (definition.scope == LeaderboardScope.GLOBAL && definition.mode == LeaderboardDefinition.DisplayMode.HOLOGRAM) {
                permanentTypes.add(definition.type);
            }
        }
        for (EventLeaderboardDefinition definition : EventLeaderboardStorage.getAll(server)) {
            if (definition.scope == LeaderboardScope.GLOBAL && definition.mode == LeaderboardDefinition.DisplayMode.HOLOGRAM) {
                globalEvents.add(definition);
            }
        }

        markSyncAttempt(context, now);
        NetworkDatabaseConfig config = context.networkConfig;
        final String sessionToken = context.sessionToken;
        context.refreshFuture = CompletableFuture.supplyAsync(() -> {
            try {
                return new AsyncRefreshResult(new PostgreSqlLeaderboardBackend(config).refresh(permanentTypes, globalEvents, localGlobalEventDefinitions, sessionToken, LeaderboardService.MAX_ENTRIES), null);
            } catch (Exception exception) {
                return new AsyncRefreshResult(null, exception);
            }
        }, this.executor);
        // Recorded when the job starts, so a failed refresh waits a full interval before it is
        // retried.
        context.lastRefreshAttemptEpochMs = now;
    }

    /**
     * Polled without blocking: join is only called once isDone is true. The flush result is
     * applied before the refresh result, so if both finish on the same tick the refresh's
     * snapshots are merged last.
     */
    private void applyCompletedWork(MinecraftServer server, ServerContext context, long now) {
        if (context.flushFuture != null && context.flushFuture.isDone()) {
            AsyncFlushResult result = context.flushFuture.join();
            context.flushFuture = null;
            // A success needs both no error and a non-null result. A null result with no error
            // goes to handleFailure, which then only updates health and logs nothing about the
            // cause.
            if (result.error() == null && result.result() != null) {
                // Entries leave the queue only here, so after a failed flush the same entries are
                // sent again on a later flush.
                NetworkQueueSavedData.get(server).removeBatch(result.batch());
                NetworkQueueSavedData.get(server).removePokedexOwnershipBatch(result.pokedexOwnerships());
                // The flush also returns snapshots and definitions, so a successful flush
                // refreshes the cache as well.
                mergeRefreshResult(context, result.result().permanentSnapshots(), result.result().eventSnapshots(), result.result().eventDefinitions(), now);
                handleDuplicateWarning(result.result().duplicateServerWarning());
                handleSuccess(context);
            } else {
                handleFailure(context, result.error());
            }
        }

        if (context.refreshFuture != null && context.refreshFuture.isDone()) {
            AsyncRefreshResult result = context.refreshFuture.join();
            context.refreshFuture = null;
            if (result.error() == null && result.result() != null) {
                mergeRefreshResult(context, result.result().permanentSnapshots(), result.result().eventSnapshots(), result.result().eventDefinitions(), now);
                handleDuplicateWarning(result.result().duplicateServerWarning());
                handleSuccess(context);
            } else {
                handleFailure(context, result.error());
            }
        }
    }

    /**
     * Snapshots are put key by key, so keys missing from this result keep their earlier cached
     * values. Event definitions are replaced as a whole list. The success time is the local time
     * at which the result was applied.
     */
    private void mergeRefreshResult(ServerContext context, Map<LeaderboardType, LeaderboardSnapshot> permanentSnapshots,
            Map<String, LeaderboardSnapshot> eventSnapshots, List<GlobalEventDefinitionRecord> eventDefinitions, long now) {
        for (Map.Entry<LeaderboardType, LeaderboardSnapshot> entry : permanentSnapshots.entrySet()) {
            context.cache.putPermanent(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, LeaderboardSnapshot> entry : eventSnapshots.entrySet()) {
            context.cache.putEvent(entry.getKey(), entry.getValue());
        }
        context.cache.replaceEventDefinitions(eventDefinitions);
        context.cache.markSuccessfulRefresh(now);
    }

    private void handleFailure(ServerContext context, Throwable error) {
        // DEGRADED if any refresh has ever succeeded, otherwise OFFLINE. The matching message is
        // only logged by updateHealth when the state changes.
        DatabaseHealthState nextHealth = context.cache.lastSuccessfulRefreshEpochMs() > 0L ? DatabaseHealthState.DEGRADED : DatabaseHealthState.OFFLINE;
        if (nextHealth == DatabaseHealthState.DEGRADED) {
            updateHealth(context, nextHealth, "Global leaderboard PostgreSQL sync lost live connectivity. Serving cached global data while retrying.");
        } else {
            updateHealth(context, nextHealth, "Global leaderboard PostgreSQL sync is offline. No shared data is available yet; retrying automatically.");
        }
        if (error == null) {
            return;
        }
        // Sanitized before it is stored and logged; the stored message is also returned in
        // NetworkStatus.
        String message = sanitizeErrorMessage(error.getMessage());
        long now = System.currentTimeMillis();
        if (message == null || message.isBlank()) {
            message = "Unexpected PostgreSQL sync failure.";
        }
        // The same message is not logged again within the cooldown, but a different message is
        // logged at once.
        if (message.equals(context.lastFailureMessage) && now - context.lastFailureLogEpochMs < POSTGRES_LOG_COOLDOWN_MS) {
            return;
        }
        context.lastFailureMessage = message;
        context.lastFailureLogEpochMs = now;
        CobblemonLeaderboards.LOGGER.warn("Global leaderboard PostgreSQL sync failed: {}", message);
    }

    private void handleSuccess(ServerContext context) {
        DatabaseHealthState previousHealth = context.health;
        // True only when the cache already holds a success and the context has never been healthy.
        // Because mergeRefreshResult runs before this, the first success logs at info level and
        // later recoveries log at debug level.
        boolean firstConnection = context.cache.lastSuccessfulRefreshEpochMs() > 0L && context.lastHealthyEpochMs <= 0L;
        context.lastHealthyEpochMs = System.currentTimeMillis();
        context.lastFailureMessage = null;
        context.health = DatabaseHealthState.AVAILABLE;
        // Setting lastLoggedHealth means a later drop to another state counts as not logged yet,
        // so it is reported immediately.
        context.lastLoggedHealth = DatabaseHealthState.AVAILABLE;
        if (firstConnection) {
            CobblemonLeaderboards.LOGGER.info("Global leaderboard PostgreSQL connection validated for {}", describeConnectionTarget(context.networkConfig));
            return;
        }
        if (previousHealth != DatabaseHealthState.AVAILABLE) {
            CobblemonLeaderboards.LOGGER.debug("Global leaderboard PostgreSQL sync connection restored for {}", describeConnectionTarget(context.networkConfig));
        }
    }

    /**
     * A no-op while AVAILABLE, so each background job does not flip a healthy context to STARTING.
     * From any other state it moves to STARTING and logs at debug level only when entering
     * STARTING from a different state. While STARTING, the attempt timestamp advances at most once
     * per cooldown.
     */
    private void markSyncAttempt(ServerContext context, long now) {
        if (context.health == DatabaseHealthState.AVAILABLE) {
            return;
        }
        if (context.health == DatabaseHealthState.STARTING && now - context.lastAttemptLogEpochMs < POSTGRES_LOG_COOLDOWN_MS) {
            context.health = DatabaseHealthState.STARTING;
            return;
        }
        context.lastAttemptLogEpochMs = now;
        DatabaseHealthState previousHealth = context.health;
        context.health = DatabaseHealthState.STARTING;
        if (previousHealth != DatabaseHealthState.STARTING) {
            CobblemonLeaderboards.LOGGER.debug("Attempting global leaderboard PostgreSQL connection to {}", describeConnectionTarget(context.networkConfig));
        }
    }

    /**
     * Always stores the new state, but logs only on a real change, and only if that state differs
     * from the last one logged or the cooldown has passed. Example: OFFLINE is logged,
     * markSyncAttempt moves to STARTING without touching lastLoggedHealth, then OFFLINE again is
     * logged only if five minutes have passed.
     */
    private void updateHealth(ServerContext context, DatabaseHealthState nextHealth, String message) {
        DatabaseHealthState previousHealth = context.health;
        context.health = nextHealth;
        long now = System.currentTimeMillis();
        boolean stateChanged = previousHealth != nextHealth;
        boolean notAlreadyLogged = context.lastLoggedHealth != nextHealth;
        boolean reminderDue = now - context.lastHealthLogEpochMs >= POSTGRES_LOG_COOLDOWN_MS;
        if (message != null && stateChanged && (notAlreadyLogged || reminderDue)) {
            CobblemonLeaderboards.LOGGER.info(message);
            context.lastLoggedHealth = nextHealth;
            context.lastHealthLogEpochMs = now;
        }
    }

    /**
     * Used only in log lines. It shows the sanitized URL, the serverId and the refresh interval.
     */
    private String describeConnectionTarget(NetworkDatabaseConfig config) {
        return "'" + sanitizeErrorMessage(config.jdbcUrl()) + "' with serverId '" + config.serverId() + "' (refresh every " + LeaderboardsConfig.formatDurationMs(config.refreshSeconds() * 1000L) + ")";
    }

    // Redacts passwords and user names embedded in JDBC URL query parameters.
    private String sanitizeErrorMessage(String message) {
        // Null and blank input are returned unchanged.
        if (message == null || message.isBlank()) {
            return message;
        }
        // Case-insensitive. The value after password= up to the next & or whitespace becomes
        // <redacted>; for example, "?user=u1&password=p1" becomes "?user=u1&password=<redacted>".
        String sanitized = message.replaceAll("(?i)(password=)[^&\\s]+", "$1<redacted>");
        sanitized = sanitized.replaceAll("(?i)(://[^\\s?]+\\?[^\\s]*user=)([^&\\s]+)", "$1<redacted>");
        return sanitized;
    }

    /**
     * Logged every time a result carries a warning; there is no cooldown here.
     */
    private void handleDuplicateWarning(PostgreSqlLeaderboardBackend.DuplicateServerWarning warning) {
        if (warning == null) {
            return;
        }
        CobblemonLeaderboards.LOGGER.warn("Detected another live Cobblemon Leaderboards server using serverId '{}' (last heartbeat {}).",
                warning.serverId(),
                LeaderboardsConfig.formatTimestamp(warning.lastSeenAtEpochMs()));
    }

    private Component buildGlobalFooter(ServerContext context, boolean hasCache, String label) {
        return buildGlobalFooterText(context, hasCache, label);
    }

    /**
     * Reloads the config into the context, applies the same checks as the tick, and then runs the
     * operation on the calling thread, blocking until the backend returns. Exceptions go through
     * handleFailure, which shares health state and log throttling with background sync, and come
     * back as a failure carrying the sanitized message.
     */
    private OperationResult runGlobalEventOperation(MinecraftServer server, DatabaseOperation operation) {
        if (server == null) {
            return OperationResult.failure("Server is not available.");
        }
        ServerContext context = contextFor(server);
        context.networkConfig = LeaderboardsConfig.networkDatabase().normalized();
        OperationResult validation = validateNetworkOperation(context);
        if (!validation.success()) {
            return validation;
        }
        try {
            return operation.run(new PostgreSqlLeaderboardBackend(context.networkConfig));
        } catch (Exception exception) {
            handleFailure(context, exception);
            String message = sanitizeErrorMessage(exception.getMessage());
            if (message == null || message.isBlank()) {
                message = "Unexpected PostgreSQL operation failure.";
            }
            return OperationResult.failure(message);
        }
    }

    /**
     * Same lazy creation as onServerTick, so an admin operation can create a context before the
     * first tick.
     */
    private ServerContext contextFor(MinecraftServer server) {
        return this.contexts.computeIfAbsent(server, ignored -> new ServerContext());
    }

    /**
     * Success carries no message and no record; callers only look at the success flag.
     */
    private OperationResult validateNetworkOperation(ServerContext context) {
        if (!context.networkConfig.enabled()) {
            return OperationResult.failure("PostgreSQL sync is disabled in config.");
        }
        if (!context.networkConfig.hasRequiredFields()) {
            return OperationResult.failure("PostgreSQL config is incomplete. Expected jdbc_url, username, and server_id.");
        }
        if (!context.networkConfig.hasValidJdbcUrl()) {
            return OperationResult.failure("PostgreSQL jdbc_url is invalid. Expected jdbc:postgresql://...");
        }
        return OperationResult.success(null, null);
    }

    /**
     * For the label "Global" with AVAILABLE health, this gives "Global updated <age> ago | Every
     * <interval> | queue N". The switch expression must cover every DatabaseHealthState constant,
     * so adding a state without a case here fails to compile.
     */
    private MutableComponent buildGlobalFooterText(ServerContext context, boolean hasCache, String label) {
        long now = System.currentTimeMillis();
        String refreshEvery = LeaderboardsConfig.formatDurationMs(context.networkConfig.refreshSeconds() * 1000L);
        return switch (context.health) {
            // The age is clamped at zero, so a refresh timestamp later than the current time never
            // shows a negative age.
            case AVAILABLE -> Component.literal(label + " updated "
                    + LeaderboardsConfig.formatDurationMs(Math.max(0L, now - context.cache.lastSuccessfulRefreshEpochMs()))
                    + " ago | Every " + refreshEvery
                    + " | queue " + context.pendingQueueSize)
                    .withStyle(ChatFormatting.AQUA);
            // hasCache picks between the "cache" wording, when older data is still being served,
            // and "standby", when there is nothing to show yet.
            case DEGRADED, OFFLINE -> Component.literal((hasCache ? label + " cache" : label + " standby")
                    + " | database offline | queue " + context.pendingQueueSize)
                    .withStyle(ChatFormatting.YELLOW);
            case CONFIG_INVALID -> Component.literal(label + " standby | invalid database config")
                    .withStyle(ChatFormatting.RED);
            case STARTING -> Component.literal(label + " syncing | Every " + refreshEvery)
                    .withStyle(ChatFormatting.YELLOW);
            case DISABLED -> Component.literal(label + " disabled")
                    .withStyle(ChatFormatting.DARK_GRAY);
        };
    }

    /**
     * Stamped with the current time and holding no entries.
     */
    private static LeaderboardSnapshot emptySnapshot(LeaderboardType type) {
        return new LeaderboardSnapshot(type, System.currentTimeMillis(), List.of());
    }

    private static long nonNegative(long value) {
        return Math.max(0L, value);
    }

    /**
     * Maps a type to the matching per-event counter. Any type not listed yields 0, so
     * syncGlobalEventCounters never queues increments for it.
     */
    public static long eventValue(LeaderboardType type, LeaderboardEventStatsSavedData.PlayerEventStats stats) {
        return switch (type) {
            case TOTAL_POKEMON_CAPTURED -> stats.totalPokemonCaptured();
            case SHINY_CAPTURED -> stats.shinyCaptured();
            case BATTLES_WON -> stats.battlesWon();
            case EGGS_HATCHED -> stats.eggsHatched();
            case PERFECT_IV_POKEMON_BRED -> stats.perfectIvPokemonBred();
            case HIDDEN_ABILITY_POKEMON_BRED -> stats.hiddenAbilityPokemonBred();
            case SHINY_POKEMON_BRED -> stats.shinyPokemonBred();
            case PVP_BATTLES_WON -> stats.pvpBattlesWon();
            case TRAINER_BATTLES_WON -> stats.trainerBattlesWon();
            case WILD_BATTLES_WON -> stats.wildBattlesWon();
            case POKEMON_FAINTED -> stats.pokemonFainted();
            case LEGENDARY_ENCOUNTERS -> stats.legendaryEncounters();
            case SHINY_ENCOUNTERS -> stats.shinyEncounters();
            case FIRST_TIME_ENCOUNTERS -> stats.firstTimeEncounters();
            case POKEMON_NICKNAMED -> stats.pokemonNicknamed();
            case POKEMON_TRADED -> stats.pokemonTraded();
            case POKEMON_RELEASED -> stats.pokemonReleased();
            case TOTAL_TMS_LEARNED -> stats.totalTmsLearned();
            case ALPHA_POKEMON_CAPTURED -> stats.alphaPokemonCaptured();
            case BATTLES_LOST -> stats.battlesLost();
            case BATTLE_FLEE_ATTEMPTS -> stats.battleFleeAttempts();
            case BATTLES_FLED -> stats.battlesFled();
            default -> 0L;
        };
    }

    /**
     * Collects GLOBAL hologram events whose cached definition is missing or no longer matches.
     * Unchanged events are left out, so once the cache is in step this returns an empty list.
     */
    private List<GlobalEventDefinitionRecord> collectGlobalEventDefinitions(MinecraftServer server, ServerContext context, long now) {
        List<GlobalEventDefinitionRecord> definitions = new ArrayList<>();
        for (EventLeaderboardDefinition definition : EventLeaderboardStorage.getAll(server)) {
            if (definition.scope != LeaderboardScope.GLOBAL || definition.mode != LeaderboardDefinition.DisplayMode.HOLOGRAM) {
                continue;
            }
            GlobalEventDefinitionRecord record = GlobalEventDefinitionRecord.from(definition, now);
            GlobalEventDefinitionRecord cached = context.cache.getEventDefinition(definition.id);
            if (cached != null && cached.matches(definition)) {
                continue;
            }
            definitions.add(record);
        }
        return definitions;
    }

    /**
     * Mutable state for one server, read and written from the tick and operation methods.
     * Background jobs receive only the values captured when they were submitted.
     */
    private static final class ServerContext {
        private final GlobalLeaderboardCache cache = new GlobalLeaderboardCache();
        /**
         * Random and fixed for the life of the context, so a new context sends a new token with
         * every backend call.
         */
        private final String sessionToken = UUID.randomUUID().toString();
        /**
         * Placeholder until the first tick or operation overwrites it with the real normalized
         * config.
         */
        private NetworkDatabaseConfig networkConfig = NetworkDatabaseConfig.disabled();
        private DatabaseHealthState health = DatabaseHealthState.DISABLED;
        /**
         * Non-null while a job is in flight; this is what limits each context to one flush and one
         * refresh at a time.
         */
        private CompletableFuture<AsyncFlushResult> flushFuture;
        private CompletableFuture<AsyncRefreshResult> refreshFuture;
        private long lastFlushAttemptEpochMs;
        private long lastRefreshAttemptEpochMs;
        /**
         * Both sweep timestamps start at 0, so the first pass runs both sweeps immediately.
         */
        private long lastOfflineSweepEpochMs;
        private long lastPokedexSweepEpochMs;
        private int pendingQueueSize;
        private long lastFailureLogEpochMs;
        private String lastFailureMessage;
        /**
         * Starts null, so the first logged health state always counts as not yet logged.
         */
        private DatabaseHealthState lastLoggedHealth;
        private long lastHealthLogEpochMs;
        private long lastAttemptLogEpochMs;
        private long lastHealthyEpochMs;
    }

    /**
     * Carries the exact lists that were sent, so the success path removes only those entries from
     * the queue.
     */
    private record AsyncFlushResult(List<PendingStatIncrement> batch, List<PendingPokedexOwnership> pokedexOwnerships,
            PostgreSqlLeaderboardBackend.FlushResult result, Throwable error) {}
    private record AsyncRefreshResult(PostgreSqlLeaderboardBackend.RefreshResult result, Throwable error) {}

    /**
     * failure always carries a null record; success may carry one or null, as after a purge.
     */
    public record OperationResult(boolean success, String message, GlobalEventDefinitionRecord record) {
        public static OperationResult success(String message, GlobalEventDefinitionRecord record) {
            return new OperationResult(true, message, record);
        }

        public static OperationResult failure(String message) {
            return new OperationResult(false, message, null);
        }
    }

    /**
     * Immutable status snapshot. A zero timestamp means the event has not happened in this
     * context.
     */
    public record NetworkStatus(DatabaseHealthState health, boolean enabled, boolean hasRequiredFields, boolean hasValidJdbcUrl,
            String serverId, int refreshSeconds,
            int pendingQueueSize, long lastSuccessfulRefreshEpochMs, long lastHealthyEpochMs, String lastFailureMessage) {}

    @FunctionalInterface
    private interface DatabaseOperation {
        /**
         * Allowed to throw checked exceptions; runGlobalEventOperation catches them and turns them
         * into a failure result.
         */
        OperationResult run(PostgreSqlLeaderboardBackend backend) throws Exception;
    }
}
