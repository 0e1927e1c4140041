/*
 * Checks hologram leaderboards on a test server: players join through console commands, Pokedex
 * progress or debug fake entries supply the ranks, and `leaderboard create ... hologram N` builds
 * a column of stands. The tests then read back each stand's name and position. The inherited
 * `lines(key)` and `entities(key)` helpers return the stands top to bottom, with the header first
 * and the footer last.
 */
package net.alrinix.cobblemonleaderboards.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.List;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import net.alrinix.cobblemonleaderboards.DisplayServerTest;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class HologramTest extends DisplayServerTest {
    @Test
    void createPlacesARankedColumnAtThePlayersBlock() {
        // The fractional position lets the test check how the column snaps to a block. Alex joins
        // with no progress at all, so he still ranks, but with a value of zero.
        run("join Steve 10.7 64 -3.2 op");
        run("join Alex 30 64 30");
        // Owning one form of one species gives Steve a Pokedex value of one, which puts him at #1
        // above Alex.
        Cobblemon.INSTANCE.getPlayerDataManager().getPokedexData(launcher.player("Steve").getUUID())
            .getOrCreateSpeciesRecord(ResourceLocation.fromNamespaceAndPath("cobblemon", "bulbasaur"))
            .getOrCreateFormRecord("Normal").setKnowledge(PokedexEntryProgress.OWNED);

        // The final `3` is the number of ranked rows. With only two players, the third row is left
        // as an empty string.
        assertEquals(List.of("Created leaderboard 'dex' (pokedex_completion, hologram, local)."),
            as("Steve", "leaderboard create dex pokedex hologram 3"));
        as("Steve", "leaderboard create wins battles hologram 3");
        run("leaderboard refresh");

        LeaderboardType dex = LeaderboardType.POKEDEX_COMPLETION;
        List<String> lines = lines("dex");
        assertEquals(List.of("Pokedex Completion Leaderboard", "#1 Steve : " + dex.formatValue(BigInteger.ONE),
            "#2 Alex : " + dex.formatValue(BigInteger.ZERO), ""), lines.subList(0, 4));
        // The footer is drawn a few seconds after the refresh, so "next in" may read either 5m or
        // a value just under it.
        assertTrue(lines.get(4).matches("Updated \\ds ago \\| next in (5m|4m 5\\ds) \\| every 5m"), lines.get(4));
        for (int i = 0; i < 5; i++) {
            // The column sits at the centre of the player's block: x 10.7 floors to 10 and gives
            // 10.5, and z -3.2 floors to -4 and gives -3.5. The header is at 64 + 1.25, and each
            // stand below it is 0.25 lower, so the fifth stand ends at 64.25.
            assertEquals(new Vec3(10.5, 65.25 - i * 0.25, -3.5), entities("dex").get(i).position());
        }
        // Other types list nobody at 0.
        assertEquals(List.of("Battles Won Leaderboard", "", "", ""), lines("wins").subList(0, 4));
    }

    @Test
    void lineCountsGiveRowsColumnsAndStands() {
        run("join Steve 0 64 0 op");
        try {
            // The debug flag ranks generated players. The `finally` block turns it off again so
            // that later tests see real data only.
            run("leaderboard debug fake_entries true");
            as("Steve", "leaderboard create ten battles hologram 10");
            as("Steve", "leaderboard create odd battles hologram 15");
            as("Steve", "leaderboard create big battles hologram 40");

            // Ten rows fit in one column, so there are 12 stands: the header, ten rows and the
            // footer. The fake values fall by seven per rank, so #1 has 70 and #10 has 7.
            List<String> ten = lines("ten");
            assertEquals(12, ten.size());
            assertEquals(List.of("#1 Player01 : 70", "#10 Player10 : 7"), List.of(ten.get(1), ten.get(10)));
            // Fifteen ranks split into two columns of 8 and 7. Row 1 pairs #1 with #9, and row 8
            // holds #8 alone, giving 10 stands in all.
            List<String> odd = lines("odd");
            assertEquals(10, odd.size());
            assertEquals("#1 Player01 : 105   |   #9 Player09 : 49", odd.get(1));
            assertEquals("#8 Player08 : 56", odd.get(8));
            // Forty were requested, but the board shows 30 ranks in 15 paired rows, plus a header
            // and footer, for 17 stands. Row 15 pairs #15 with #30.
            List<String> big = lines("big");
            assertEquals(17, big.size());
            assertEquals("#15 Player15 : 112   |   #30 Player30 : 7", big.get(15));
            for (List<String> column : List.of(ten, odd, big)) {
                assertTrue(column.getLast().startsWith("Updated "), column.getLast());
            }
        } finally {
            run("leaderboard debug fake_entries false");
        }
    }
}
