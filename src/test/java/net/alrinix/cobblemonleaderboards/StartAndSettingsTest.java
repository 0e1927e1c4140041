/*
 * Covers server start-up wiring and the server properties file. It checks that the client ready
 * payload, Cobblemon event hooks, commands and console are connected, and that the settings file
 * is created with every key, migrated from older schemas and left untouched when current. It also
 * checks that bad or out-of-range values fall back or clamp on reload, and that first-tick
 * provisioning runs once per server. The helpers read and rewrite the properties file directly, so
 * each step edits the file and then restarts or reloads to see the effect.
 */
package net.alrinix.cobblemonleaderboards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokemonNicknamedEvent;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.alrinix.cobblemonleaderboards.config.LeaderboardsConfig;
import net.alrinix.cobblemonleaderboards.service.ClientBoardCapabilityTracker;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class StartAndSettingsTest extends AdminServerTest {
    private Path file() {
        return runDir.resolve("config/cobblemon_leaderboards-server.properties");
    }

    /**
     * Loads the current settings file; an IOException is rethrown unchecked, so the helper also
     * works inside lambdas.
     */
    private Properties props() {
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(file())) {
            p.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return p;
    }

    /** Writes the file with these key=value pairs set (a null value drops the key). */
    private void write(Properties base, String... pairs) {
        // pairs is read as key, value, key, value; an odd-length array throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] == null) base.remove(pairs[i]); else base.setProperty(pairs[i], pairs[i + 1]);
        }
        try (Writer out = Files.newBufferedWriter(file())) {
            // Properties.store rewrites the whole file with the comment line and a date line, in
            // its own key order.
            base.store(out, "hand-written");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    void startWiresEntryPointsEventsCommandsAndConsole() {
        ServerPlayer steve = op("Steve");
        // The client entry point's ready payload must already be recorded by the time op returns.
        assertTrue(ClientBoardCapabilityTracker.isSupported(steve), "client entry point sent the ready payload");
        CobblemonEvents.POKEMON_NICKNAMED.emit(new PokemonNicknamedEvent(steve, new Pokemon(), Component.literal("Zap")));
        as("Steve", "leaderboard create nick nicknamed hologram 1");
        as("Steve", "leaderboard refresh");
        // Index 1 holds the first ranked row, with the count of 1 from the event above.
        assertEquals("#1 Steve : 1", names("nick").get(1));
        // Runs from the console with no player, which must also be able to remove boards.
        run("leaderboard remove nick");
        assertNull(def("nick"));
    }

    @Test
    void settingsFileIsWrittenMigratedAndLeftAloneWhenCurrent() throws IOException {
        // A fresh server writes exactly these ten keys.
        assertEquals(Set.of("config_version", "refresh_interval_minutes", "hologram_footer_refresh_seconds",
            "preview_duration_seconds", "network_db.enabled", "network_db.jdbc_url", "network_db.username",
            "network_db.password", "network_db.server_id", "network_db.refresh_seconds"), props().stringPropertyNames());

        Properties partial = new Properties();
        // A file with only two keys and no config_version reads as schema 0; migration adds the
        // missing keys and keeps the values 7 and "alpha".
        write(partial, "refresh_interval_minutes", "7", "network_db.server_id", "alpha");
        String log = logOf(() -> restart(() -> { }));
        assertTrue(log.contains("schema 0 -> 2, added=[config_version, hologram_footer_refresh_seconds, preview_duration_seconds,"), log);
        // Keys missing from the file take their defaults: 5 s footer, 30 s preview, database off,
        // 30 s network refresh.
        assertTrue(log.contains("Config loaded: refresh=7m, hologram_footer=5s, preview_duration=30s, network_db=false, network_refresh=30s, server_id=alpha"), log);
        assertEquals(10, props().size());
        assertEquals("7", props().getProperty("refresh_interval_minutes"));

        // With config_version set to 1, every key is present, so migration only rewrites the
        // version key.
        write(props(), "config_version", "1");
        assertTrue(logOf(() -> restart(() -> { })).contains("added=[], migrated=[config_version]"));

        // A current file must stay byte for byte the same, including a hand-added comment line,
        // and no migration is logged.
        String current = "# kept as written\n" + Files.readString(file());
        Files.writeString(file(), current);
        assertFalse(logOf(() -> restart(() -> { })).contains("Config migration"));
        assertEquals(current, Files.readString(file()));
    }

    @Test
    void badValuesFallBackAndReloadAppliesTheFile() {
        op("Steve");
        // A non-numeric refresh value fails the whole load, so even the valid footer value 9 is
        // dropped and both fall back to 5.
        write(props(), "refresh_interval_minutes", "abc", "hologram_footer_refresh_seconds", "9");
        String log = logOf(() -> assertEquals(List.of("Reloaded the server config."), as("Steve", "leaderboard reload")));
        assertTrue(log.contains("Failed to load server config, using defaults"), log);
        assertEquals(5, LeaderboardsConfig.refreshIntervalMinutes());
        assertEquals(5, LeaderboardsConfig.hologramFooterRefreshSeconds());

        // Out-of-range numbers are clamped rather than rejected: refresh 0 becomes 1 minute and
        // preview -3 becomes 1 second, while a footer of 0 is kept.
        write(props(), "refresh_interval_minutes", "0", "hologram_footer_refresh_seconds", "0", "preview_duration_seconds", "-3");
        as("Steve", "leaderboard reload");
        assertEquals(1, LeaderboardsConfig.refreshIntervalMinutes());
        assertEquals(0, LeaderboardsConfig.hologramFooterRefreshSeconds());
        assertEquals(1, LeaderboardsConfig.previewDurationSeconds());

        // The null value removes the footer key, which falls back to 5, while refresh takes the
        // new 9.
        write(props(), "refresh_interval_minutes", "9", "hologram_footer_refresh_seconds", null);
        assertTrue(logOf(() -> as("Steve", "leaderboard reload")).contains("Config loaded: refresh=9m, hologram_footer=5s"));
    }

    @Test
    void firstTickProvisionsCleansAndReportsOncePerServer() {
        // The first tick logs provisioning and the ready line; with an empty world every count is
        // 0 and the database is disabled.
        String first = logOf(() -> tick(1));
        assertTrue(first.contains("Leaderboard provisioning imported 0 placement definition(s) and applied 0 preset definition(s)."), first);
        assertTrue(first.contains("Cobblemon Leaderboards ready: 0 leaderboard(s), 0 event leaderboard(s), network database DISABLED"), first);
        // Later ticks on the same server must not repeat provisioning, while a restarted server
        // reports again.
        assertFalse(logOf(() -> tick(40)).contains("Leaderboard provisioning"));
        assertTrue(logOf(() -> restart(() -> { })).contains("Cobblemon Leaderboards ready"));
    }
}
