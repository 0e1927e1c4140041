/*
 * Checks how LeaderboardType parses names, offers command suggestions and formats values, then
 * drives the service, network-database and platform layers on a running server. Parsing and
 * formatting are plain calls on the enum. The later tests first feed events and admin commands to
 * the server, then read the results back through the service singletons. Suggestions depend on the
 * global CobbleDollars-loaded flag in ModState, so the test that changes it resets it in finally.
 * The PostgreSQL test needs a database listening locally and polls until the asynchronous write
 * can be read back.
 */
package net.alrinix.cobblemonleaderboards;

import static net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardType.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import architectury_inject_MultiPlatformJava_common_dfa81dca86664a5483f7cf621a34d56d_bb3db44d08e3d7b5875f1a2c73c6f58c6f1ac087b93e1cc5eb43269d9d902514common30devjar.PlatformMethods;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokemonNicknamedEvent;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardEntry;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardSnapshot;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardType;
import net.alrinix.cobblemonleaderboards.network.GlobalEventDefinitionRecord;
import net.alrinix.cobblemonleaderboards.network.NetworkDatabaseService;
import net.alrinix.cobblemonleaderboards.service.LeaderboardService;
import net.alrinix.cobblemonleaderboards.state.ModState;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class LeaderboardTypeTest extends AdminServerTest {
    @Test
    void parseTakesIdsNamesAndAliasesIgnoringCaseOnly() {
        // Every constant must round-trip through both its command id and its enum name, so a new
        // type without a matching parse case fails here.
        for (LeaderboardType type : values()) {
            assertEquals(type, parse(type.commandId()));
            assertEquals(type, parse(type.name()));
        }
        // Mixed case is accepted, and short aliases map to longer type names; these exact mappings
        // are fixed by the test, so renaming an alias breaks these lines.
        assertEquals(POKEDEX_COMPLETION, parse("DeX"));
        assertEquals(BEST_WIN_STREAK, parse("streak"));
        assertEquals(COBBLEDOLLARS_BALANCE_MAX_ALL_TIME, parse("money_peak"));
        assertEquals(BATTLES_FLED, parse("successful_flees"));
        // Apart from case, matching is exact: a leading or trailing space, empty input, an unknown
        // word and null must each throw IllegalArgumentException. String.valueOf turns the null
        // case into the message "null".
        for (String bad : Arrays.asList(" dex", "dex ", "", "hunter", null)) {
            assertThrows(IllegalArgumentException.class, () -> parse(bad), String.valueOf(bad));
        }
    }

    @Test
    void suggestionsDropUnavailableTypesAndMatchTokens() {
        try {
            ModState.setCobbleDollarsLoaded(false);
            // With CobbleDollars marked absent, the unfiltered list holds 43 types and no money
            // type can match.
            assertEquals(43, matchingSuggestions(null, null).size());
            assertEquals(List.of(), matchingSuggestions("money", null));
            // Unlike parse, suggestion tokens are trimmed and case-folded, so " Shiny_C " yields
            // only SHINY_CAPTURED.
            assertEquals(List.of(SHINY_CAPTURED), matchingSuggestions(" Shiny_C ", null));
            assertEquals(List.of(BATTLE_FLEE_ATTEMPTS, BATTLES_FLED, BATTLES_LOST), matchingSuggestions("flee", null));
            // The second argument is an extra filter; here it keeps only types without
            // event-leaderboard support, leaving the two alpha types for "hunt".
            assertEquals(List.of(ALPHA_POKEMON_OWNED, UNIQUE_ALPHA_SPECIES_OWNED),
                matchingSuggestions("hunt", type -> !type.supportsEventLeaderboards()));
            ModState.setCobbleDollarsLoaded(true);
            // Once the flag is on, the three balance types show up for "money".
            assertEquals(List.of(COBBLEDOLLARS_BALANCE_ALL_TIME_PEAK, COBBLEDOLLARS_BALANCE_CURRENT, COBBLEDOLLARS_BALANCE_MAX_ALL_TIME),
                matchingSuggestions("money", null));
        } finally {
            // ModState is static, so the flag is restored even when an assertion fails; otherwise
            // later tests in the same JVM would see money types.
            ModState.setCobbleDollarsLoaded(false);
        }
    }

    @Test
    void formatValueUsesEachTypesUnit() {
        // A null value formats as "0". The expected strings show each type's scale: 1234 becomes
        // 12.34 (two decimals), 1250 becomes 1.250x (three decimals and a suffix), a balance gets
        // thousands separators, and a count beyond long range prints in full without separators.
        assertEquals("0", BATTLES_WON.formatValue(null));
        assertEquals("12.34", HIGHEST_IV_AVERAGE_POKEMON_OWNED.formatValue(BigInteger.valueOf(1234)));
        assertEquals("1.250x", LARGEST_POKEMON_OWNED.formatValue(BigInteger.valueOf(1250)));
        assertEquals("1,234,567", COBBLEDOLLARS_BALANCE_CURRENT.formatValue(BigInteger.valueOf(1234567)));
        assertEquals("12345678901234567890", POKEMON_TRADED.formatValue(new BigInteger("12345678901234567890")));
    }

    @Test
    void serviceNetworkAndPlatformCalls() {
        ServerPlayer steve = op("Steve");
        // Emitting one nickname event for the op player gives them a count of 1, which the "nick"
        // board holds after the refresh.
        CobblemonEvents.POKEMON_NICKNAMED.emit(new PokemonNicknamedEvent(steve, new Pokemon(), Component.literal("Zap")));
        as("Steve", "leaderboard create nick nicknamed hologram");
        as("Steve", "leaderboard refresh");
        LeaderboardSnapshot snapshot = LeaderboardService.get().getOrComputeSnapshot(server(), POKEMON_NICKNAMED);
        assertEquals(POKEMON_NICKNAMED, snapshot.type());
        assertEquals(List.of(new LeaderboardEntry(steve.getUUID(), "Steve", BigInteger.ONE)), snapshot.entries());
        // The snapshot looked up through the board's definition must equal the one computed for
        // its type.
        assertEquals(snapshot, LeaderboardService.get().getSnapshot(server(), def("nick")));
        // An unknown event id must give null rather than throw.
        assertNull(NetworkDatabaseService.get().getGlobalEventDefinition(server(), "nope"));
        assertEquals("fabric", PlatformMethods.getCurrentTarget());
    }

    @Test
    void globalEventDefinitionIsReadBackFromPostgres() throws Exception {
        // The hex nanoTime suffix makes the event id unique per run, so rows left in a shared
        // database don't collide.
        String id = "t21_" + Long.toHexString(System.nanoTime());
        // Restarts with settings that enable the network database on a local PostgreSQL and a
        // one-second refresh.
        restart(() -> write(runDir.resolve("config/cobblemon_leaderboards-server.properties"), String.join("\n",
            "network_db.enabled=true", "network_db.jdbc_url=jdbc:postgresql://127.0.0.1:5432/test",
            "network_db.username=postgres", "network_db.server_id=type_tests", "network_db.refresh_seconds=1")));
        op("Steve");
        as("Steve", "leaderboard event create " + id + " battles 0 10 hologram global Spring Cup");
        GlobalEventDefinitionRecord record = null;
        // Polls for at most 100 rounds of 20 ticks plus 50 ms of sleep (five seconds of sleeping
        // alone) until the record appears.
        for (int i = 0; i < 100 && record == null; i++) {
            tick(20);
            Thread.sleep(50);
            record = NetworkDatabaseService.get().getGlobalEventDefinition(server(), id);
        }
        // Clean-up runs before the assertions, so the event is removed locally and purged from the
        // database even when a check fails.
        as("Steve", "leaderboard event remove " + id);
        as("Steve", "leaderboard network event purge " + id);
        assertNotNull(record, "the GLOBAL event came back from PostgreSQL");
        assertEquals("Spring Cup", record.displayName());
        // The "battles" token given to the create command must be stored as BATTLES_WON.
        assertEquals(BATTLES_WON, record.type());
    }
}
