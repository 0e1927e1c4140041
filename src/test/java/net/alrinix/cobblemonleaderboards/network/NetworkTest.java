/*
 * Tests the shared network database against a running PostgreSQL: counts summed across two
 * servers, global event definitions, the offline queue and the database health states. Each test
 * first drops the mod's tables so that it starts from an empty schema. `configure` writes the
 * `network_db` keys into a run folder's properties, and `leaderboard reload` makes the server read
 * them. Syncing is checked by polling `health()` and `queue()` in loops that mix ticks with short
 * sleeps, so work running outside the tick can finish, and the loops stop once the expected state
 * appears.
 */
package net.alrinix.cobblemonleaderboards.network;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Supplier;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.api.stats.CobblemonStats;
import net.alrinix.cobblemonleaderboards.ServerTest;
import net.alrinix.cobblemonleaderboards.event.EventLeaderboardTest;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardType;
import net.alrinix.cobblemonleaderboards.persist.LeaderboardStorage;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** Jobs 16 and 17 against the PostgreSQL at 127.0.0.1:5432, plus the queue and health rules. */
public class NetworkTest extends ServerTest {
    /**
     * This is the working test database. UNREACHABLE uses the same host on a port where
     * connections are refused, as the failure messages later assert.
     */
    static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";
    static final String UNREACHABLE = "jdbc:postgresql://127.0.0.1:1/test";

    @BeforeEach
    void dropTablesAndJoin() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement s = c.createStatement()) {
            // `IF EXISTS` lets a fresh database pass this step. `CASCADE` also drops anything that
            // depends on these tables.
            s.execute("DROP TABLE IF EXISTS clb_schema_version, clb_network_servers, clb_global_stat_totals, clb_global_event_stat_totals,"
                    + " clb_global_pokedex_ownership, clb_global_event_definitions CASCADE");
        }
        run("join Ash 0 64 0 op");
        tick(1);
    }

    @Test
    void countersAndPokedexAreSummedAcrossTwoServers() throws Exception {
        // The first server is given the id "alpha", two battles won and one owned species.
        configure(runDir, URL, "alpha");
        run("leaderboard reload");
        battles(2);
        dex("cobblemon:bulbasaur");
        createGlobalBoards();
        awaitFlushed();
        assertEquals("#1 Ash : 2", lines("gb").get(1));

        // Once the server has stopped, the service reports DISABLED before the second server
        // starts.
        launcher.stop();
        assertEquals(DatabaseHealthState.DISABLED, health());
        // A second run folder with the id "beta" points at the same database, so its totals are
        // added to alpha's.
        Path b = runDir.resolve("b");
        configure(b, URL, "beta");
        launcher = Launcher.start(b);
        run("join Ash 0 64 0 op");
        tick(1);
        battles(3);
        dex("cobblemon:charmander");
        createGlobalBoards();
        awaitFlushed();
        // The battle totals add up across servers: 2 from alpha plus 3 from beta gives 5.
        assertEquals("#1 Ash : 5", lines("gb").get(1));
        // "Every 1s" comes from `refresh_seconds` being 1 in `configure`.
        assertTrue(lines("gb").getLast().matches("Global updated \\d+s ago \\| Every 1s \\| queue 0"), lines("gb").getLast());
        // The species owned on each server add up: bulbasaur on alpha and charmander on beta give
        // 2.
        assertTrue(lines("gd").get(1).startsWith("#1 Ash : 2/"), lines("gd").toString());
        List<String> status = as("Ash", "leaderboard network status");
        assertEquals("Network database: AVAILABLE (enabled: true, server id: 'beta')", status.get(0));
        // Both timestamps must begin with a four-digit year.
        assertTrue(status.get(2).matches("Queue: 0 pending \\| last refresh: \\d{4}-.* \\| last healthy: \\d{4}-.*"), status.get(2));
    }

    @Test
    void badSettingsAndUnreachableDatabaseKeepTheQueueUntilAFlushSucceeds() throws Exception {
        // No network settings exist yet, so the global board's footer reads "Global disabled".
        as("Ash", "leaderboard create gb battles hologram 5 global");
        tick(100);
        assertEquals("Global disabled", lines("gb").getLast());
        // Both settings are invalid: a URL without the `jdbc:` prefix, and a blank server id. Each
        // must give CONFIG_INVALID and the standby footer.
        for (String[] bad : new String[][] {{"postgresql://127.0.0.1:5432/test", "alpha"}, {URL, " "}}) {
            configure(runDir, bad[0], bad[1]);
            run("leaderboard reload");
            tick(100);
            assertEquals(DatabaseHealthState.CONFIG_INVALID, health());
            assertEquals("Global standby | invalid database config", lines("gb").getLast());
        }

        // A valid URL that cannot connect moves the health to OFFLINE and shows an empty queue.
        configure(runDir, UNREACHABLE, "alpha");
        run("leaderboard reload");
        assertFooter(DatabaseHealthState.OFFLINE, "Global standby | database offline | queue 0");
        assertEquals("Network database: OFFLINE (enabled: true, server id: 'alpha')", as("Ash", "leaderboard network status").getFirst());
        assertTrue(as("Ash", "leaderboard network status").getLast().startsWith("Last failure: Connection to 127.0.0.1:1 refused"));
        assertTrue(as("Ash", "leaderboard network event show x").getFirst().startsWith("Connection to 127.0.0.1:1 refused"));
        // The battles are queued instead of sent. After 60 failed sync rounds the queue still
        // holds them as one entry.
        battles(4);
        awaitTicks(60);
        assertFooter(DatabaseHealthState.OFFLINE, "Global standby | database offline | queue 1");
        // The queue is saved with the world, so a single increment of 4 survives the restart.
        restart();
        run("join Ash 0 64 0 op");
        awaitTicks(60);
        assertEquals(List.of(4L), queue().snapshot().stream().map(PendingStatIncrement::delta).toList());

        // Once the database can be reached, the queue is flushed and the board shows 4.
        configure(runDir, URL, "alpha");
        run("leaderboard reload");
        awaitFlushed();
        assertEquals("#1 Ash : 4", lines("gb").get(1));
        // Losing the database after a success gives DEGRADED instead of OFFLINE. The board keeps
        // its cached ranks and says so in the footer.
        configure(runDir, UNREACHABLE, "alpha");
        run("leaderboard reload");
        assertFooter(DatabaseHealthState.DEGRADED, "Global cache | database offline | queue 0");
        assertEquals("#1 Ash : 4", lines("gb").get(1));
    }

    @Test
    void queueMergesIncrementsPerKey() {
        NetworkQueueSavedData q = queue();
        UUID ash = UUID.randomUUID();
        // Two permanent BATTLES_WON increments for one player share a key and merge into 2 + 3 =
        // 5. The name and time come from the one with the later timestamp (200), even though it
        // was queued first.
        q.enqueue(new PendingStatIncrement(LeaderboardType.BATTLES_WON, null, ash, "Ash", 2, "a", 200));
        q.enqueue(new PendingStatIncrement(LeaderboardType.BATTLES_WON, null, ash, "OldName", 3, "a", 100));
        // The same stat inside event "cup" has its own key. The zero-delta EGGS_HATCHED increment
        // is dropped, which leaves a batch of 2.
        q.enqueue(new PendingStatIncrement(LeaderboardType.BATTLES_WON, "cup", ash, "Ash", 1, "a", 100));
        q.enqueue(new PendingStatIncrement(LeaderboardType.EGGS_HATCHED, null, ash, "Ash", 0, "a", 100));
        List<PendingStatIncrement> batch = q.snapshot();
        assertEquals(2, batch.size());
        assertEquals(List.of("permanent|" + ash + "|BATTLES_WON", 5L, "Ash", 200L),
                List.of(batch.get(0).key(), batch.get(0).delta(), batch.get(0).playerName(), batch.get(0).updatedAtEpochMs()));
        assertEquals("event|cup|" + ash + "|BATTLES_WON", batch.get(1).key());
        // This arrives after the snapshot and merges into the permanent entry, giving 5 + 4 = 9.
        q.enqueue(new PendingStatIncrement(LeaderboardType.BATTLES_WON, null, ash, "Ash", 4, "a", 300));
        // Removing only the event entry leaves the permanent entry at 9.
        q.removeBatch(batch.subList(1, 2));
        assertEquals(List.of(9L), q.snapshot().stream().map(PendingStatIncrement::delta).toList());
        // Removing the sent permanent batch subtracts its 5 and keeps the 4 that came later, so
        // increments made during a flush are not lost.
        q.removeBatch(batch.subList(0, 1));
        assertEquals(List.of(4L), q.snapshot().stream().map(PendingStatIncrement::delta).toList());
    }

    @Test
    void globalEventIsStoredRankedArchivedAndPurged() throws Exception {
        configure(runDir, URL, "alpha");
        run("leaderboard reload");
        // `global` stores the event's definition in the database. The trailing `Cup` is its title,
        // which the show command later prints first.
        as("Ash", "leaderboard event create gev battles 0 60 hologram global Cup");
        tick(40);
        EventLeaderboardTest.win(launcher, "Ash");
        EventLeaderboardTest.win(launcher, "Ash");
        await(() -> "#1 Ash : 2".equals(EventLeaderboardTest.lines(launcher, "gev").get(1)));
        assertTrue(as("Ash", "leaderboard network event show gev").getLast().matches("Cup: battles_won, .* enabled true, archived false"));
        // Purging a live event is refused until it has been archived.
        assertEquals(List.of("Event 'gev' is not archived yet. Archive/remove it before purging."), as("Ash", "leaderboard network event purge gev"));

        // Removing the event on the server archives and disables its shared definition. The purge
        // then deletes it, and show no longer finds it.
        as("Ash", "leaderboard event remove gev");
        assertTrue(as("Ash", "leaderboard network event show gev").getLast().endsWith("enabled false, archived true"));
        assertEquals(List.of("Purged archived PostgreSQL data for event 'gev'."), as("Ash", "leaderboard network event purge gev"));
        assertEquals(List.of("No shared PostgreSQL event definition found for id 'gev'."), as("Ash", "leaderboard network event show gev"));

        as("Ash", "leaderboard event create gev2 eggs 0 60 hologram global");
        // The show command returns two lines once the new definition has reached the database.
        await(() -> as("Ash", "leaderboard network event show gev2").size() == 2);
        assertEquals(List.of("Archived global event 'gev2' in PostgreSQL."), as("Ash", "leaderboard network event archive gev2"));
        assertTrue(as("Ash", "leaderboard network event show gev2").getLast().endsWith("archived true"));
    }

    private void createGlobalBoards() {
        as("Ash", "leaderboard create gb battles hologram 5 global");
        as("Ash", "leaderboard create gd pokedex hologram 5 global");
    }

    /** Ticks until the queue is flushed, then once more so counts settle, and refreshes the boards. */
    private void awaitFlushed() throws InterruptedException {
        // Waits until the health is AVAILABLE and nothing is left pending.
        await(() -> health() == DatabaseHealthState.AVAILABLE && queue().pendingEntryCount() == 0);
        tick(20);
        as("Ash", "leaderboard refresh");
    }

    /** Waits for that health, then redraws the boards and checks the global footer. */
    private void assertFooter(DatabaseHealthState state, String footer) throws InterruptedException {
        await(() -> health() == state);
        as("Ash", "leaderboard refresh");
        assertEquals(footer, lines("gb").getLast());
    }

    /** Lets the sync run (and fail) that many times. */
    private void awaitTicks(int times) throws InterruptedException {
        // With 60 rounds this runs 1200 ticks and sleeps about 300 ms in total.
        for (int i = 0; i < times; i++) {
            tick(20);
            Thread.sleep(5);
        }
    }

    private void await(Supplier<Boolean> done) throws InterruptedException {
        // Tries up to 250 rounds of 21 ticks and a 20 ms sleep each, and stops as soon as the
        // condition holds. The final assert fails the test with "timed out" if it never does.
        for (int i = 0; i < 250 && !done.get(); i++) {
            tick(20);
            Thread.sleep(20);
            tick(1);
        }
        assertTrue(done.get(), "timed out");
    }

    private DatabaseHealthState health() {
        return NetworkDatabaseService.get().getHealth(launcher.server());
    }

    private NetworkQueueSavedData queue() {
        return NetworkQueueSavedData.get(launcher.server());
    }

    private List<String> lines(String key) {
        // Permanent boards are found by their key in `LeaderboardStorage`. As in the event
        // version, an unnamed stand reads as "".
        return LeaderboardStorage.findByKey(launcher.server(), key).displayEntityIds.stream().map(launcher.server().overworld()::getEntity)
                .map(e -> e.getCustomName() == null ? "" : e.getCustomName().getString()).toList();
    }

    private void battles(int n) {
        ServerPlayer p = launcher.player("Ash");
        // This sets the vanilla battles-won stat to an absolute value, and the mod picks up the
        // change.
        p.getStats().setValue(p, Stats.CUSTOM.get(CobblemonStats.BATTLES_WON.getResourceLocation()), n);
    }

    private void dex(String species) {
        Cobblemon.INSTANCE.getPlayerDataManager().getPokedexData(launcher.player("Ash").getUUID())
                .getOrCreateSpeciesRecord(ResourceLocation.parse(species)).getOrCreateFormRecord("Normal").setKnowledge(PokedexEntryProgress.OWNED);
    }

    /** Writes the network_db keys into that run folder's settings file. */
    private static void configure(Path run, String url, String serverId) throws Exception {
        Path file = run.resolve("config/cobblemon_leaderboards-server.properties");
        Properties p = new Properties();
        // Keys already in the file are kept, and only the `network_db` keys are overwritten.
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                p.load(in);
            }
        }
        p.setProperty("network_db.enabled", "true");
        p.setProperty("network_db.jdbc_url", url);
        p.setProperty("network_db.username", "postgres");
        p.setProperty("network_db.server_id", serverId);
        p.setProperty("network_db.refresh_seconds", "1");
        // The folder is created because a new run folder, such as "b", may not have a config
        // directory yet.
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            p.store(out, null);
        }
    }
}
