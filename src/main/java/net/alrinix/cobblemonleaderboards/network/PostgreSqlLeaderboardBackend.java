/*
 * Keeps leaderboard totals shared by several game servers in a PostgreSQL database over JDBC, and
 * reads ranked snapshots back out. Each operation opens its own connection and first calls
 * ensureSchemaAndHeartbeat. That call creates or migrates the tables, indexes and reporting views,
 * then records this server's session token so that another live process using the same server id
 * is reported as a warning. flush, archiveEvent, archiveEventById and purgeArchivedEvent do their
 * writes in one transaction, which is rolled back and rethrown on SQLException; refresh and
 * getEventDefinition run in auto-commit mode. flush adds stat deltas and Pokédex ownerships, then
 * reloads only the permanent boards that the batch touched.
 */
package net.alrinix.cobblemonleaderboards.network;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.alrinix.cobblemonleaderboards.config.NetworkDatabaseConfig;
import net.alrinix.cobblemonleaderboards.event.EventLeaderboardDefinition;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardEntry;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardSnapshot;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardType;

/**
 * Holds no connection between calls; its only state is the configuration, so every method builds
 * its own connection, schema check and heartbeat from scratch.
 */
final class PostgreSqlLeaderboardBackend {
    /**
     * Written into the single clb_schema_version row (schema_id 1). A stored number above this
     * makes every operation fail, since each one runs the schema check; a stored number below it
     * is raised to this value.
     */
    private static final int CURRENT_SCHEMA_VERSION = 3;

    private final NetworkDatabaseConfig config;

    PostgreSqlLeaderboardBackend(NetworkDatabaseConfig config) {
        // Keeps the result of config.normalized() rather than the argument, so every later read of
        // the JDBC URL, credentials and server id uses that form.
        this.config = config.normalized();
    }

    /**
     * Returns snapshots only for the permanent boards touched by this flush, plus the non-archived
     * event definitions; the event snapshot map is always empty because no event definitions are
     * passed to loadSnapshots. maxEntries caps the rows in each snapshot.
     */
    FlushResult flush(List<PendingStatIncrement> batch, List<PendingPokedexOwnership> pokedexOwnerships,
                      List<GlobalEventDefinitionRecord> globalEventDefinitions, String sessionToken, int maxEntries) throws SQLException {
        try (Connection connection = openConnection()) {
            // Runs before auto-commit is switched off, so the schema changes and the heartbeat row
            // are committed on their own; a later failure in the batch does not undo them.
            DuplicateServerWarning warning = ensureSchemaAndHeartbeat(connection, sessionToken);
            connection.setAutoCommit(false);
            try {
                // Definitions, stat totals and ownerships all go into one transaction, so another
                // session reading the tables sees either all of this flush or none of it.
                upsertGlobalEventDefinitions(connection, globalEventDefinitions);
                writeBatch(connection, batch);
                writePokedexOwnerships(connection, pokedexOwnerships);
                // collectPermanentTypes returns a mutable EnumSet, which is why the Pokédex type
                // can be added here. Example: one event-scoped increment for type X and one
                // permanent increment for type Y give the set {Y}; any ownership row adds
                // POKEDEX_COMPLETION.
                Set<LeaderboardType> permanentTypes = collectPermanentTypes(batch);
                if (pokedexOwnerships != null && !pokedexOwnerships.isEmpty()) {
                    permanentTypes.add(LeaderboardType.POKEDEX_COMPLETION);
                }
                // Reading inside the still-open transaction lets the snapshots include the rows
                // just written by this connection.
                RefreshResult refresh = loadSnapshots(connection, permanentTypes, List.of(), maxEntries);
                connection.commit();
                // The warning from the heartbeat replaces the null that loadSnapshots always puts
                // in its result.
                return new FlushResult(refresh.permanentSnapshots(), refresh.eventSnapshots(), refresh.eventDefinitions(), warning);
            } catch (SQLException exception) {
                // The rollback discards every write made since auto-commit was turned off. The
                // exception is then rethrown, and the connection is closed by the surrounding
                // try-with-resources.
                connection.rollback();
                throw exception;
            }
        }
    }

    /**
     * Builds permanent snapshots for permanentTypes and one event snapshot per entry in
     * eventDefinitions, keyed by event id. It first pushes this server's global event definitions,
     * so those definitions appear in the returned list unless they are archived.
     */
    RefreshResult refresh(Set<LeaderboardType> permanentTypes, List<EventLeaderboardDefinition> eventDefinitions,
                          List<GlobalEventDefinitionRecord> localGlobalEventDefinitions,
                          String sessionToken, int maxEntries) throws SQLException {
        try (Connection connection = openConnection()) {
            DuplicateServerWarning warning = ensureSchemaAndHeartbeat(connection, sessionToken);
            // No explicit transaction is opened here, so definitions written by this upsert stay
            // in the database even if the snapshot loading below throws.
            upsertGlobalEventDefinitions(connection, localGlobalEventDefinitions);
            RefreshResult refresh = loadSnapshots(connection, permanentTypes, eventDefinitions, maxEntries);
            // Rebuilt only to carry the heartbeat warning, because loadSnapshots leaves that slot
            // null.
            return new RefreshResult(
                    refresh.permanentSnapshots(),
                    refresh.eventSnapshots(),
                    refresh.eventDefinitions(),
                    warning
            );
        }
    }

    /**
     * Marks the given record as disabled and archived, and writes it back. updated_at is kept from
     * the record rather than set to the current time, unlike archiveEventById. The record is
     * written whether or not a row with that id already exists, so this can also insert a new,
     * already archived definition.
     */
    GlobalEventDefinitionRecord archiveEvent(GlobalEventDefinitionRecord record, String sessionToken) throws SQLException {
        try (Connection connection = openConnection()) {
            ensureSchemaAndHeartbeat(connection, sessionToken);
            connection.setAutoCommit(false);
            try {
                // The positional arguments follow the same order as the column mapping in
                // queryGlobalEventDefinitions: the ninth is enabled (forced false) and the tenth
                // is archived (forced true).
                GlobalEventDefinitionRecord archivedRecord = new GlobalEventDefinitionRecord(
                        record.eventId(),
                        record.displayName(),
                        record.description(),
                        record.type(),
                        record.hologramLineCount(),
                        record.startEpochMs(),
                        record.endEpochMs(),
                        false,
                        true,
                        normalizeCreatedAt(record.createdAtEpochMs(), record.updatedAtEpochMs()),
                        record.updatedAtEpochMs()
                );
                upsertGlobalEventDefinitions(connection, List.of(archivedRecord));
                connection.commit();
                return archivedRecord;
            } catch (SQLException exception) {
                connection.rollback();
                throw exception;
            }
        }
    }

    /**
     * Archives by id alone, reading the stored row first; returns null when no row has that id.
     * Archived rows are also found, so archiving an already archived event succeeds again and only
     * gets a fresh updated_at.
     */
    GlobalEventDefinitionRecord archiveEventById(String eventId, String sessionToken) throws SQLException {
        try (Connection connection = openConnection()) {
            ensureSchemaAndHeartbeat(connection, sessionToken);
            connection.setAutoCommit(false);
            try {
                GlobalEventDefinitionRecord existing = queryEventDefinitionById(connection, eventId, true);
                if (existing == null) {
                    // Nothing has been written at this point; the rollback just closes the open
                    // transaction before the connection is released.
                    connection.rollback();
                    return null;
                }

                // Unlike archiveEvent, this stamps updated_at with the current time, while
                // created_at keeps its stored value or falls back through normalizeCreatedAt.
                GlobalEventDefinitionRecord archivedRecord = new GlobalEventDefinitionRecord(
                        existing.eventId(),
                        existing.displayName(),
                        existing.description(),
                        existing.type(),
                        existing.hologramLineCount(),
                        existing.startEpochMs(),
                        existing.endEpochMs(),
                        false,
                        true,
                        normalizeCreatedAt(existing.createdAtEpochMs(), existing.updatedAtEpochMs()),
                        System.currentTimeMillis()
                );
                upsertGlobalEventDefinitions(connection, List.of(archivedRecord));
                connection.commit();
                return archivedRecord;
            } catch (SQLException exception) {
                connection.rollback();
                throw exception;
            }
        }
    }

    /**
     * Read-only lookup in auto-commit mode that still runs the schema check and heartbeat. Returns
     * null when the id is missing, or when the row is archived and includeArchived is false. A
     * stat_id that is not a LeaderboardType constant comes out of valueOf as
     * IllegalArgumentException here, whereas the list query skips such rows.
     */
    GlobalEventDefinitionRecord getEventDefinition(String eventId, String sessionToken, boolean includeArchived) throws SQLException {
        try (Connection connection = openConnection()) {
            ensureSchemaAndHeartbeat(connection, sessionToken);
            return queryEventDefinitionById(connection, eventId, includeArchived);
        }
    }

    /**
     * Deletes an event only after it has been archived. The three outcomes: (false, false) means
     * no such event; (true, false) means it exists but is not archived, so nothing was deleted;
     * (true, true) means its stat totals and its definition were both removed.
     */
    PurgeResult purgeArchivedEvent(String eventId, String sessionToken) throws SQLException {
        try (Connection connection = openConnection()) {
            ensureSchemaAndHeartbeat(connection, sessionToken);
            connection.setAutoCommit(false);
            try {
                GlobalEventDefinitionRecord existing = queryEventDefinitionById(connection, eventId, true);
                if (existing == null) {
                    connection.rollback();
                    return new PurgeResult(false, false);
                }

                // A live event is never deleted here; it must go through one of the archive
                // methods first.
                if (!existing.archived()) {
                    connection.rollback();
                    return new PurgeResult(true, false);
                }

                // Both deletes are committed together, so the event's stat rows and its definition
                // disappear in the same commit or not at all.
                try (PreparedStatement deleteStats = connection.prepareStatement(
                        "DELETE FROM clb_global_event_stat_totals WHERE event_id = ?");
                     PreparedStatement deleteDefinition = connection.prepareStatement(
                             "DELETE FROM clb_global_event_definitions WHERE event_id = ?")) {
                    deleteStats.setString(1, eventId);
                    deleteStats.executeUpdate();

                    deleteDefinition.setString(1, eventId);
                    deleteDefinition.executeUpdate();
                }

                connection.commit();
                return new PurgeResult(true, true);
            } catch (SQLException exception) {
                connection.rollback();
                throw exception;
            }
        }
    }

    /**
     * Opens a fresh connection on every call; there is no pooling in this class. Class.forName
     * loads the driver class so that DriverManager can find it. A missing driver is turned into
     * SQLException, so callers only have to handle one exception type.
     */
    private Connection openConnection() throws SQLException {
        try {
            Class.forName("org.postgresql.Driver");
        } catch (ClassNotFoundException exception) {
            throw new SQLException("PostgreSQL JDBC driver is not available on the runtime classpath.", exception);
        }

        return DriverManager.getConnection(config.jdbcUrl(), config.username(), config.password());
    }

    /**
     * Called at the start of every operation, always while the connection is still in auto-commit
     * mode. Every CREATE uses IF NOT EXISTS, so repeated calls leave existing tables and data
     * alone. Returns a warning when another process with a different session token has heartbeated
     * for this server id in the last 120 seconds, and returns null otherwise.
     */
    private DuplicateServerWarning ensureSchemaAndHeartbeat(Connection connection, String sessionToken) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS clb_schema_version (
                        schema_id INTEGER PRIMARY KEY,
                        version INTEGER NOT NULL
                    )
                    """);
            statement.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS clb_network_servers (
                        server_id TEXT PRIMARY KEY,
                        instance_token TEXT NOT NULL,
                        last_seen_at BIGINT NOT NULL
                    )
                    """);
            statement.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS clb_global_stat_totals (
                        stat_id TEXT NOT NULL,
                        player_uuid UUID NOT NULL,
                        latest_player_name TEXT NOT NULL,
                        total BIGINT NOT NULL,
                        last_server_id TEXT NOT NULL,
                        updated_at BIGINT NOT NULL,
                        PRIMARY KEY (stat_id, player_uuid)
                    )
                    """);
            statement.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS clb_global_event_stat_totals (
                        event_id TEXT NOT NULL,
                        stat_id TEXT NOT NULL,
                        player_uuid UUID NOT NULL,
                        latest_player_name TEXT NOT NULL,
                        total BIGINT NOT NULL,
                        last_server_id TEXT NOT NULL,
                        updated_at BIGINT NOT NULL,
                        PRIMARY KEY (event_id, stat_id, player_uuid)
                    )
                    """);
            statement.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS clb_global_pokedex_ownership (
                        player_uuid UUID NOT NULL,
                        species_id TEXT NOT NULL,
                        latest_player_name TEXT NOT NULL,
                        last_server_id TEXT NOT NULL,
                        updated_at BIGINT NOT NULL,
                        PRIMARY KEY (player_uuid, species_id)
                    )
                    """);
            // A freshly created table gets the description, archived and created_at defaults
            // straight away; tables created before those columns existed get them from
            // ensureSchemaSupportObjects.
            statement.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS clb_global_event_definitions (
                        event_id TEXT PRIMARY KEY,
                        display_name TEXT NOT NULL,
                        description TEXT NOT NULL DEFAULT '',
                        stat_id TEXT NOT NULL,
                        hologram_line_count INTEGER NOT NULL,
                        start_epoch_ms BIGINT NOT NULL,
                        end_epoch_ms BIGINT NOT NULL,
                        enabled BOOLEAN NOT NULL,
                        archived BOOLEAN NOT NULL DEFAULT FALSE,
                        created_at BIGINT NOT NULL DEFAULT 0,
                        updated_at BIGINT NOT NULL,
                        last_server_id TEXT NOT NULL
                    )
                    """);
        }

        // This must run after the CREATE TABLE statements, because it alters the event definitions
        // table and builds views over all the tables.
        ensureSchemaSupportObjects(connection);

        // One timestamp serves both the freshness comparison and the new last_seen_at, so the
        // check and the write agree on "now".
        long now = System.currentTimeMillis();
        DuplicateServerWarning warning = null;
        try (PreparedStatement select = connection.prepareStatement(
                "SELECT instance_token, last_seen_at FROM clb_network_servers WHERE server_id = ?")) {
            select.setString(1, config.serverId());
            try (ResultSet resultSet = select.executeQuery()) {
                if (resultSet.next()) {
                    String existingToken = resultSet.getString("instance_token");
                    long lastSeenAt = resultSet.getLong("last_seen_at");
                    // Example: stored token A, our token B, last_seen_at 1,000,000 and now
                    // 1,090,000 gives 90,000 < 120,000, so a warning is raised; at now 1,130,000
                    // the gap is 130,000 and there is no warning. A matching token or a missing
                    // row never warns.
                    if (existingToken != null && !existingToken.equals(sessionToken) && now - lastSeenAt < 120_000L) {
                        warning = new DuplicateServerWarning(config.serverId(), lastSeenAt);
                    }
                }
            }
        }

        // The row is always overwritten with this caller's token, so two processes sharing one
        // server id and heartbeating within 120 seconds of each other keep finding each other's
        // token and warning on each call.
        try (PreparedStatement upsert = connection.prepareStatement("""
                INSERT INTO clb_network_servers(server_id, instance_token, last_seen_at)
                VALUES (?, ?, ?)
                ON CONFLICT (server_id)
                DO UPDATE SET instance_token = EXCLUDED.instance_token, last_seen_at = EXCLUDED.last_seen_at
                """)) {
            upsert.setString(1, config.serverId());
            upsert.setString(2, sessionToken);
            upsert.setLong(3, now);
            upsert.executeUpdate();
        }

        return warning;
    }

    /**
     * Brings older event definition tables up to the current shape, then (re)creates indexes and
     * views and records the schema version. New columns are first added as nullable, then
     * backfilled, and only then given NOT NULL; SET NOT NULL fails while any nulls remain, so this
     * order is required.
     */
    private void ensureSchemaSupportObjects(Connection connection) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate("ALTER TABLE clb_global_event_definitions ADD COLUMN IF NOT EXISTS description TEXT");
            statement.executeUpdate("ALTER TABLE clb_global_event_definitions ADD COLUMN IF NOT EXISTS archived BOOLEAN");
            statement.executeUpdate("ALTER TABLE clb_global_event_definitions ADD COLUMN IF NOT EXISTS created_at BIGINT");
            // Backfill example: created_at NULL, updated_at 0 and start_epoch_ms 5000 give
            // created_at 5000. If both are non-positive, the current time in epoch milliseconds is
            // used. A row whose created_at is already positive keeps it.
            statement.executeUpdate("""
                    UPDATE clb_global_event_definitions
                    SET description = COALESCE(description, ''),
                        archived = COALESCE(archived, FALSE),
                        created_at = CASE
                            WHEN created_at IS NULL OR created_at <= 0 THEN
                                CASE
                                    WHEN updated_at > 0 THEN updated_at
                                    WHEN start_epoch_ms > 0 THEN start_epoch_ms
                                    ELSE CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) * 1000 AS BIGINT)
                                END
                            ELSE created_at
                        END
                    """);
            // Defaults and NOT NULL are applied after the backfill, and they are idempotent, so
            // running them on every call is harmless.
            statement.executeUpdate("ALTER TABLE clb_global_event_definitions ALTER COLUMN description SET DEFAULT ''");
            statement.executeUpdate("ALTER TABLE clb_global_event_definitions ALTER COLUMN description SET NOT NULL");
            statement.executeUpdate("ALTER TABLE clb_global_event_definitions ALTER COLUMN archived SET DEFAULT FALSE");
            statement.executeUpdate("ALTER TABLE clb_global_event_definitions ALTER COLUMN archived SET NOT NULL");
            statement.executeUpdate("ALTER TABLE clb_global_event_definitions ALTER COLUMN created_at SET NOT NULL");
            // Column order matches the WHERE stat_id plus ORDER BY total DESC, latest_player_name
            // ASC used by queryPermanentEntries.
            statement.executeUpdate("""
                    CREATE INDEX IF NOT EXISTS idx_clb_global_stat_totals_rank
                    ON clb_global_stat_totals (stat_id, total DESC, latest_player_name ASC)
                    """);
            // Matches the filter and ordering of queryEventEntries, with event_id leading.
            statement.executeUpdate("""
                    CREATE INDEX IF NOT EXISTS idx_clb_global_event_stat_totals_rank
                    ON clb_global_event_stat_totals (event_id, stat_id, total DESC, latest_player_name ASC)
                    """);
            statement.executeUpdate("""
                    CREATE INDEX IF NOT EXISTS idx_clb_global_event_definitions_lifecycle
                    ON clb_global_event_definitions (archived, end_epoch_ms, updated_at)
                    """);
            // Supports the per-player grouping used by the Pokédex completion count.
            statement.executeUpdate("""
                    CREATE INDEX IF NOT EXISTS idx_clb_global_pokedex_player
                    ON clb_global_pokedex_ownership (player_uuid)
                    """);
            // Reporting view that ranks every permanent board. The Pokédex board is derived by
            // counting ownership rows, and any POKEDEX_COMPLETION rows in the stat totals are
            // excluded so that board is not counted twice. RANK ties only on equal total and equal
            // name: totals 50, 50, 40 with different names rank 1, 2, 3; with identical names they
            // rank 1, 1, 3.
            statement.executeUpdate("""
                    CREATE OR REPLACE VIEW clb_view_global_leaderboards AS
                    SELECT
                        stat_id,
                        player_uuid,
                        latest_player_name AS player_name,
                        total AS score,
                        last_server_id AS server_id,
                        updated_at,
                        RANK() OVER (
                            PARTITION BY stat_id
                            ORDER BY total DESC, latest_player_name ASC
                        ) AS rank
                    FROM (
                        SELECT stat_id, player_uuid, latest_player_name, total, last_server_id, updated_at
                        FROM clb_global_stat_totals
                        WHERE stat_id <> 'POKEDEX_COMPLETION'
                        UNION ALL
                        SELECT
                            'POKEDEX_COMPLETION' AS stat_id,
                            player_uuid,
                            (ARRAY_AGG(latest_player_name ORDER BY updated_at DESC))[1] AS latest_player_name,
                            COUNT(*) AS total,
                            (ARRAY_AGG(last_server_id ORDER BY updated_at DESC))[1] AS last_server_id,
                            MAX(updated_at) AS updated_at
                        FROM clb_global_pokedex_ownership
                        GROUP BY player_uuid
                    ) combined_totals
                    """);
            // Reporting view with a computed lifecycle_state whose checks apply in order, so
            // archived wins over disabled. Example: enabled, not archived, start 1000, end 2000:
            // now 1500 gives ACTIVE, now 2000 gives FINISHED because the end is exclusive, and now
            // 999 gives PLANNED.
            statement.executeUpdate("""
                    CREATE OR REPLACE VIEW clb_view_event_definitions AS
                    SELECT
                        event_id,
                        display_name AS name,
                        description,
                        stat_id,
                        hologram_line_count,
                        start_epoch_ms AS starts_at,
                        end_epoch_ms AS ends_at,
                        enabled,
                        archived,
                        created_at,
                        updated_at,
                        last_server_id AS server_id,
                        (
                            enabled
                            AND NOT archived
                            AND start_epoch_ms <= CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) * 1000 AS BIGINT)
                            AND end_epoch_ms > CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) * 1000 AS BIGINT)
                        ) AS active,
                        CASE
                            WHEN archived THEN 'ARCHIVED'
                            WHEN NOT enabled THEN 'DISABLED'
                            WHEN CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) * 1000 AS BIGINT) < start_epoch_ms THEN 'PLANNED'
                            WHEN CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) * 1000 AS BIGINT) >= end_epoch_ms THEN 'FINISHED'
                            ELSE 'ACTIVE'
                        END AS lifecycle_state
                    FROM clb_global_event_definitions
                    """);
            // The LEFT JOIN keeps stat rows whose event has no definition row, with the definition
            // columns then null; ranks are computed per event and stat.
            statement.executeUpdate("""
                    CREATE OR REPLACE VIEW clb_view_event_leaderboards AS
                    SELECT
                        stats.event_id,
                        definitions.display_name AS event_name,
                        definitions.description,
                        stats.stat_id,
                        stats.player_uuid,
                        stats.latest_player_name AS player_name,
                        stats.total AS score,
                        stats.last_server_id AS server_id,
                        stats.updated_at,
                        definitions.enabled,
                        definitions.archived,
                        definitions.start_epoch_ms AS starts_at,
                        definitions.end_epoch_ms AS ends_at,
                        RANK() OVER (
                            PARTITION BY stats.event_id, stats.stat_id
                            ORDER BY stats.total DESC, stats.latest_player_name ASC
                        ) AS rank
                    FROM clb_global_event_stat_totals stats
                    LEFT JOIN clb_global_event_definitions definitions
                        ON definitions.event_id = stats.event_id
                    """);
        }

        // The version is read only after all the DDL above has already run, so the checks below
        // decide what is recorded and whether the call fails, not which statements were applied.
        Integer version = null;
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT version FROM clb_schema_version WHERE schema_id = 1");
             ResultSet resultSet = statement.executeQuery()) {
            if (resultSet.next()) {
                version = resultSet.getInt(1);
            }
        }

        // On the first run the row is created with the current version, and nothing else needs
        // doing.
        if (version == null) {
            try (PreparedStatement statement = connection.prepareStatement(
                    "INSERT INTO clb_schema_version(schema_id, version) VALUES (1, ?)")) {
                statement.setInt(1, CURRENT_SCHEMA_VERSION);
                statement.executeUpdate();
            }
            return;
        }

        // Thrown on every operation while the database carries a newer version number, which stops
        // any further reads or writes through this class.
        if (version > CURRENT_SCHEMA_VERSION) {
            throw new SQLException("Unsupported Cobblemon Leaderboards schema version: " + version);
        }

        // There are no per-version migration steps; the idempotent statements above are the
        // migration, and this only records that it ran.
        if (version < CURRENT_SCHEMA_VERSION) {
            try (PreparedStatement statement = connection.prepareStatement(
                    "UPDATE clb_schema_version SET version = ? WHERE schema_id = 1")) {
                statement.setInt(1, CURRENT_SCHEMA_VERSION);
                statement.executeUpdate();
            }
        }
    }

    /**
     * Routes each increment to one of two upserts that add deltas to the stored totals. Example:
     * stored total 10 and delta 5 give 15; a negative delta lowers the total. The player name,
     * server id and updated_at are overwritten by whichever increment for that key is applied
     * last, in list order. An empty batch returns before any statement is prepared.
     */
    private void writeBatch(Connection connection, List<PendingStatIncrement> batch) throws SQLException {
        if (batch.isEmpty()) {
            return;
        }

        try (PreparedStatement permanent = connection.prepareStatement("""
                INSERT INTO clb_global_stat_totals(stat_id, player_uuid, latest_player_name, total, last_server_id, updated_at)
                VALUES (?, ?, ?, ?, ?, ?)
                ON CONFLICT (stat_id, player_uuid)
                DO UPDATE SET
                    latest_player_name = EXCLUDED.latest_player_name,
                    total = clb_global_stat_totals.total + EXCLUDED.total,
                    last_server_id = EXCLUDED.last_server_id,
                    updated_at = EXCLUDED.updated_at
                """);
             PreparedStatement event = connection.prepareStatement("""
                     INSERT INTO clb_global_event_stat_totals(event_id, stat_id, player_uuid, latest_player_name, total, last_server_id, updated_at)
                     VALUES (?, ?, ?, ?, ?, ?, ?)
                     ON CONFLICT (event_id, stat_id, player_uuid)
                     DO UPDATE SET
                         latest_player_name = EXCLUDED.latest_player_name,
                         total = clb_global_event_stat_totals.total + EXCLUDED.total,
                         last_server_id = EXCLUDED.last_server_id,
                         updated_at = EXCLUDED.updated_at
                     """)) {
            for (PendingStatIncrement increment : batch) {
                // An event-scoped increment is written only to the event table and never touches
                // the permanent totals.
                if (increment.isEventScoped()) {
                    event.setString(1, increment.eventId());
                    event.setString(2, increment.type().name());
                    // setObject passes the java.util.UUID so the driver can bind it to the uuid
                    // column.
                    event.setObject(3, increment.playerUuid());
                    event.setString(4, increment.playerName());
                    event.setLong(5, increment.delta());
                    event.setString(6, increment.serverId());
                    event.setLong(7, increment.updatedAtEpochMs());
                    event.addBatch();
                    continue;
                }

                permanent.setString(1, increment.type().name());
                permanent.setObject(2, increment.playerUuid());
                permanent.setString(3, increment.playerName());
                permanent.setLong(4, increment.delta());
                permanent.setString(5, increment.serverId());
                permanent.setLong(6, increment.updatedAtEpochMs());
                permanent.addBatch();
            }

            // Both batches are executed even when one of them is empty.
            permanent.executeBatch();
            event.executeBatch();
        }
    }

    /**
     * Records which species each player owns; a repeated (player, species) pair never adds a row,
     * so the completion count only grows with new species. The name and server are replaced only
     * when the incoming timestamp is not older. Example: stored updated_at 2000 and incoming 1500
     * keep the old name and server and keep 2000; an incoming 2000 replaces them.
     */
    private void writePokedexOwnerships(Connection connection, List<PendingPokedexOwnership> ownerships) throws SQLException {
        if (ownerships == null || ownerships.isEmpty()) {
            return;
        }

        try (PreparedStatement statement = connection.prepareStatement("""
                INSERT INTO clb_global_pokedex_ownership(
                    player_uuid, species_id, latest_player_name, last_server_id, updated_at
                )
                VALUES (?, ?, ?, ?, ?)
                ON CONFLICT (player_uuid, species_id)
                DO UPDATE SET
                    latest_player_name = CASE
                        WHEN EXCLUDED.updated_at >= clb_global_pokedex_ownership.updated_at
                        THEN EXCLUDED.latest_player_name
                        ELSE clb_global_pokedex_ownership.latest_player_name
                    END,
                    last_server_id = CASE
                        WHEN EXCLUDED.updated_at >= clb_global_pokedex_ownership.updated_at
                        THEN EXCLUDED.last_server_id
                        ELSE clb_global_pokedex_ownership.last_server_id
                    END,
                    updated_at = GREATEST(clb_global_pokedex_ownership.updated_at, EXCLUDED.updated_at)
                """)) {
            for (PendingPokedexOwnership ownership : ownerships) {
                statement.setObject(1, ownership.playerUuid());
                statement.setString(2, ownership.speciesId());
                statement.setString(3, ownership.playerName());
                statement.setString(4, ownership.serverId());
                statement.setLong(5, ownership.updatedAtEpochMs());
                statement.addBatch();
            }

            statement.executeBatch();
        }
    }

    /**
     * Writes full definition rows, replacing every column on conflict except created_at, which is
     * kept when the incoming value is not positive. A null or empty list does nothing.
     * last_server_id is always this server's configured id, not anything in the record.
     */
    private void upsertGlobalEventDefinitions(Connection connection, List<GlobalEventDefinitionRecord> globalEventDefinitions) throws SQLException {
        if (globalEventDefinitions == null || globalEventDefinitions.isEmpty()) {
            return;
        }

        try (PreparedStatement statement = connection.prepareStatement("""
                INSERT INTO clb_global_event_definitions(
                    event_id,
                    display_name,
                    description,
                    stat_id,
                    hologram_line_count,
                    start_epoch_ms,
                    end_epoch_ms,
                    enabled,
                    archived,
                    created_at,
                    updated_at,
                    last_server_id
                )
                VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
                ON CONFLICT (event_id)
                DO UPDATE SET
                    display_name = EXCLUDED.display_name,
                    description = COALESCE(EXCLUDED.description, clb_global_event_definitions.description),
                    stat_id = EXCLUDED.stat_id,
                    hologram_line_count = EXCLUDED.hologram_line_count,
                    start_epoch_ms = EXCLUDED.start_epoch_ms,
                    end_epoch_ms = EXCLUDED.end_epoch_ms,
                    enabled = EXCLUDED.enabled,
                    archived = EXCLUDED.archived,
                    created_at = CASE
                        WHEN EXCLUDED.created_at > 0 THEN EXCLUDED.created_at
                        ELSE clb_global_event_definitions.created_at
                    END,
                    updated_at = EXCLUDED.updated_at,
                    last_server_id = EXCLUDED.last_server_id
                """)) {
            for (GlobalEventDefinitionRecord record : globalEventDefinitions) {
                statement.setString(1, record.eventId());
                statement.setString(2, record.displayName());
                // A null description is sent as an empty string, so on conflict it replaces any
                // stored description with an empty one.
                statement.setString(3, record.description() == null ? "" : record.description());
                statement.setString(4, record.type().name());
                statement.setInt(5, record.hologramLineCount());
                statement.setLong(6, record.startEpochMs());
                statement.setLong(7, record.endEpochMs());
                statement.setBoolean(8, record.enabled());
                statement.setBoolean(9, record.archived());
                statement.setLong(10, normalizeCreatedAt(record.createdAtEpochMs(), record.updatedAtEpochMs()));
                statement.setLong(11, record.updatedAtEpochMs());
                statement.setString(12, config.serverId());
                statement.addBatch();
            }

            statement.executeBatch();
        }
    }

    /**
     * Builds each snapshot with its own current timestamp. Event snapshots are keyed by definition
     * id, so a repeated id keeps the last one built. The returned definition list holds only
     * non-archived rows, and the warning slot is left null for the caller to fill.
     */
    private RefreshResult loadSnapshots(Connection connection, Set<LeaderboardType> permanentTypes,
                                        List<EventLeaderboardDefinition> eventDefinitions, int maxEntries) throws SQLException {
        Map<LeaderboardType, LeaderboardSnapshot> permanentSnapshots = new EnumMap<>(LeaderboardType.class);
        Map<String, LeaderboardSnapshot> eventSnapshots = new HashMap<>();
        List<GlobalEventDefinitionRecord> globalEventDefinitions = queryGlobalEventDefinitions(connection);

        for (LeaderboardType type : permanentTypes) {
            permanentSnapshots.put(type, new LeaderboardSnapshot(type, System.currentTimeMillis(),
                    queryPermanentEntries(connection, type, maxEntries)));
        }

        for (EventLeaderboardDefinition definition : eventDefinitions) {
            eventSnapshots.put(definition.id, new LeaderboardSnapshot(definition.type, System.currentTimeMillis(),
                    queryEventEntries(connection, definition.id, definition.type, maxEntries)));
        }

        return new RefreshResult(permanentSnapshots, eventSnapshots, globalEventDefinitions, null);
    }

    /**
     * Returns the non-archived definitions sorted by event id as an unmodifiable list. A row that
     * fails to map, such as one whose stat_id is not a LeaderboardType constant, is dropped rather
     * than failing the refresh.
     */
    private List<GlobalEventDefinitionRecord> queryGlobalEventDefinitions(Connection connection) throws SQLException {
        List<GlobalEventDefinitionRecord> definitions = new ArrayList<>();
        try (PreparedStatement statement = connection.prepareStatement("""
                SELECT event_id, display_name, description, stat_id, hologram_line_count, start_epoch_ms, end_epoch_ms,
                       enabled, archived, created_at, updated_at
                FROM clb_global_event_definitions
                WHERE archived = FALSE
                ORDER BY event_id ASC
                """);
             ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                try {
                    definitions.add(new GlobalEventDefinitionRecord(
                            resultSet.getString("event_id"),
                            resultSet.getString("display_name"),
                            resultSet.getString("description"),
                            LeaderboardType.valueOf(resultSet.getString("stat_id")),
                            resultSet.getInt("hologram_line_count"),
                            resultSet.getLong("start_epoch_ms"),
                            resultSet.getLong("end_epoch_ms"),
                            resultSet.getBoolean("enabled"),
                            resultSet.getBoolean("archived"),
                            resultSet.getLong("created_at"),
                            resultSet.getLong("updated_at")
                    ));
                } catch (Exception ignored) {
                    // Rows that cannot be read are skipped.
                }
            }
        }
        return List.copyOf(definitions);
    }

    /**
     * Returns the single row for the id, or null; when includeArchived is false, an archived row
     * counts as missing.
     */
    private GlobalEventDefinitionRecord queryEventDefinitionById(Connection connection, String eventId, boolean includeArchived) throws SQLException {
        String sql = includeArchived
                ? """
                SELECT event_id, display_name, description, stat_id, hologram_line_count, start_epoch_ms, end_epoch_ms,
                       enabled, archived, created_at, updated_at
                FROM clb_global_event_definitions
                WHERE event_id = ?
                """
                : """
                SELECT event_id, display_name, description, stat_id, hologram_line_count, start_epoch_ms, end_epoch_ms,
                       enabled, archived, created_at, updated_at
                FROM clb_global_event_definitions
                WHERE event_id = ? AND archived = FALSE
                """;
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, eventId);
            try (ResultSet resultSet = statement.executeQuery()) {
                if (!resultSet.next()) {
                    return null;
                }
                return new GlobalEventDefinitionRecord(
                        resultSet.getString("event_id"),
                        resultSet.getString("display_name"),
                        resultSet.getString("description"),
                        LeaderboardType.valueOf(resultSet.getString("stat_id")),
                        resultSet.getInt("hologram_line_count"),
                        resultSet.getLong("start_epoch_ms"),
                        resultSet.getLong("end_epoch_ms"),
                        resultSet.getBoolean("enabled"),
                        resultSet.getBoolean("archived"),
                        resultSet.getLong("created_at"),
                        resultSet.getLong("updated_at")
                );
            }
        }
    }

    /**
     * Picks the first positive value. Examples: (42, 99) gives 42; (0, 1700) gives 1700; (-5, 0)
     * gives the current time.
     */
    private long normalizeCreatedAt(long createdAtEpochMs, long fallbackEpochMs) {
        if (createdAtEpochMs > 0L) {
            return createdAtEpochMs;
        }
        if (fallbackEpochMs > 0L) {
            return fallbackEpochMs;
        }
        return System.currentTimeMillis();
    }

    /**
     * The Pokédex board has no stored totals, so it is computed from ownership rows instead; every
     * other type reads its stored totals, highest first with name as the tie-break, capped at
     * maxEntries.
     */
    private List<LeaderboardEntry> queryPermanentEntries(Connection connection, LeaderboardType type, int maxEntries) throws SQLException {
        if (type == LeaderboardType.POKEDEX_COMPLETION) {
            return queryPokedexEntries(connection, maxEntries);
        }
        try (PreparedStatement statement = connection.prepareStatement("""
                SELECT player_uuid, latest_player_name, total
                FROM clb_global_stat_totals
                WHERE stat_id = ?
                ORDER BY total DESC, latest_player_name ASC
                LIMIT ?
                """)) {
            statement.setString(1, type.name());
            statement.setInt(2, maxEntries);
            return readEntries(statement);
        }
    }

    /**
     * The score is the number of species rows per player, and the name comes from that player's
     * most recently updated row. Example: three ownership rows for one player give a total of 3.
     */
    private List<LeaderboardEntry> queryPokedexEntries(Connection connection, int maxEntries) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement("""
                SELECT
                    player_uuid,
                    (ARRAY_AGG(latest_player_name ORDER BY updated_at DESC))[1] AS latest_player_name,
                    COUNT(*) AS total
                FROM clb_global_pokedex_ownership
                GROUP BY player_uuid
                ORDER BY total DESC, latest_player_name ASC
                LIMIT ?
                """)) {
            statement.setInt(1, maxEntries);
            return readEntries(statement);
        }
    }

    /**
     * Filters on both event and stat type, so one event id can hold separate boards per stat.
     */
    private List<LeaderboardEntry> queryEventEntries(Connection connection, String eventId, LeaderboardType type, int maxEntries) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement("""
                SELECT player_uuid, latest_player_name, total
                FROM clb_global_event_stat_totals
                WHERE event_id = ? AND stat_id = ?
                ORDER BY total DESC, latest_player_name ASC
                LIMIT ?
                """)) {
            statement.setString(1, eventId);
            statement.setString(2, type.name());
            statement.setInt(3, maxEntries);
            return readEntries(statement);
        }
    }

    /**
     * Keeps the SQL ordering and clamps negative totals to zero before wrapping them; for example,
     * -4 becomes 0. The cast relies on the driver returning java.util.UUID for uuid columns. The
     * result is an unmodifiable copy.
     */
    private List<LeaderboardEntry> readEntries(PreparedStatement statement) throws SQLException {
        List<LeaderboardEntry> entries = new ArrayList<>();
        try (ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                UUID playerUuid = (UUID) resultSet.getObject("player_uuid");
                String playerName = resultSet.getString("latest_player_name");
                long total = resultSet.getLong("total");
                entries.add(new LeaderboardEntry(playerUuid, playerName, BigInteger.valueOf(Math.max(0L, total))));
            }
        }
        return List.copyOf(entries);
    }

    /**
     * Only permanent increments count here; event-scoped ones are skipped because flush never
     * reloads event boards.
     */
    private static Set<LeaderboardType> collectPermanentTypes(List<PendingStatIncrement> batch) {
        Set<LeaderboardType> types = EnumSet.noneOf(LeaderboardType.class);
        for (PendingStatIncrement increment : batch) {
            if (!increment.isEventScoped()) {
                types.add(increment.type());
            }
        }
        return types;
    }

    /**
     * Names the server id being shared and when the other instance last heartbeated, in epoch
     * milliseconds.
     */
    record DuplicateServerWarning(String serverId, long lastSeenAtEpochMs) {
    }

    /**
     * permanentSnapshots is keyed by board type, and eventSnapshots by event id, which is always
     * empty for a flush.
     */
    record FlushResult(Map<LeaderboardType, LeaderboardSnapshot> permanentSnapshots,
                       Map<String, LeaderboardSnapshot> eventSnapshots,
                       List<GlobalEventDefinitionRecord> eventDefinitions,
                       DuplicateServerWarning duplicateServerWarning) {
    }

    /**
     * loadSnapshots always leaves duplicateServerWarning null; refresh and flush replace it with
     * the heartbeat result.
     */
    record RefreshResult(Map<LeaderboardType, LeaderboardSnapshot> permanentSnapshots,
                         Map<String, LeaderboardSnapshot> eventSnapshots,
                         List<GlobalEventDefinitionRecord> eventDefinitions,
                         DuplicateServerWarning duplicateServerWarning) {
    }

    /**
     * existed reports whether a row with the id was found; purged is true only when that row was
     * archived and has been deleted.
     */
    record PurgeResult(boolean existed, boolean purged) {
    }
}
