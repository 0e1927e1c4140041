/*
 * Tests when leaderboards redraw and where they show. A refresh check runs on each 200-tick
 * boundary, but a board is only rebuilt once five minutes have passed since its last refresh,
 * while its footer is redrawn every 100 ticks. Each world ranks only its own players, and a
 * "board" display follows the clients that can show it. The tests make boards due by moving
 * `lastRefreshEpochMs` back instead of waiting.
 */
package net.alrinix.cobblemonleaderboards.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.cobblemon.mod.common.api.stats.CobblemonStats;
import net.alrinix.cobblemonleaderboards.DisplayServerTest;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class RefreshTest extends DisplayServerTest {
    /** Ticks up to the tick before the next multiple of n. */
    private void tickBefore(int n) {
        // For example, at tick count 130 with n = 200, this runs 200 - 130 - 1 = 69 ticks and
        // stops at 199. If the count is already 199, it runs zero ticks.
        tick(n - launcher.server().getTickCount() % n - 1);
    }

    @Test
    void dueLeaderboardsEvery200TicksAndFootersAlone() {
        run("join Steve 0 64 0 op");
        tick(1); // the first tick refreshes everything once
        as("Steve", "leaderboard create wins battles hologram 15");
        run("leaderboard refresh");
        setStat("Steve", CobblemonStats.BATTLES_WON, 4);
        // Moving the last refresh six minutes back makes the board due. The row is still empty
        // just before the 200-tick boundary and shows 4 one tick later.
        def("wins").lastRefreshEpochMs -= 6 * 60_000L;
        tickBefore(200);
        assertEquals("", lines("wins").get(1));
        tick(1);
        assertEquals("#1 Steve : 4", lines("wins").get(1));

        // Not due again for five minutes; the footer alone follows the clock every 5 s (100 ticks).
        setStat("Steve", CobblemonStats.BATTLES_WON, 9);
        // A refresh two minutes ago is not yet due, so only the footer's age changes at the
        // 100-tick mark. The rank stays at 4 even after 200 more ticks.
        def("wins").lastRefreshEpochMs -= 2 * 60_000L;
        tickBefore(100);
        assertTrue(lines("wins").get(9).startsWith("Updated 0s ago"), lines("wins").get(9));
        tick(1);
        assertTrue(lines("wins").get(9).matches("Updated 2m( \\d+s)? ago \\| next in (3m|2m \\d+s) \\| every 5m"), lines("wins").get(9));
        tick(200);
        assertEquals("#1 Steve : 4", lines("wins").get(1));

        // Another world ranks its own players.
        launcher.stop();
        // A fresh run folder is a separate world, so Steve's wins there leave Alex's new board
        // empty.
        launcher = Launcher.start(runDir.resolve("other"));
        run("join Alex 0 64 0 op");
        as("Alex", "leaderboard create wins battles hologram 15");
        assertEquals("", lines("wins").get(1));
    }

    @Test
    void boardsFollowCapableClients() {
        run("join Steve 20 64 8 op");
        as("Steve", "leaderboard wand");
        // The wand sets two corners of a wall facing south, and a board is created between them.
        select("20 64 5 south", "22 65 5 south");
        as("Steve", "leaderboard create b battles board");
        assertEquals(1, boards().size());

        // Once the player leaves, both the client board and the definition's entity ids are
        // cleared.
        run("leave Steve");
        tick(20);
        assertEquals(List.of(), boards());
        assertEquals(List.of(), def("b").displayEntityIds);
        // Alex joins far away, and no board appears. When Steve returns, the single board comes
        // back with the key "b".
        run("join Alex 2000 64 2000");
        tick(20);
        assertEquals(List.of(), boards());
        run("join Steve 20 64 8");
        tick(20);
        assertEquals("b", boards().getFirst().getString("key"));
        assertEquals(1, boards().size());
    }
}
