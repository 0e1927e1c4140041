/*
 * Shared helpers for the start, admin command, persistence and type tests, built on the launcher
 * that ServerTest holds. They capture log output, write files into the run directory, and join
 * operators at 10 64 10. They also restart the server around a file change and gather the
 * overworld's leaderboard stands into ordered hologram columns.
 */
package net.alrinix.cobblemonleaderboards;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;

import net.alrinix.cobblemonleaderboards.display.DisplayManager;
import net.alrinix.cobblemonleaderboards.display.HologramMarkerHelper;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardDefinition;
import net.alrinix.cobblemonleaderboards.persist.LeaderboardStorage;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.AABB;
import standin.Launcher;

/** Helpers shared by the start, admin command, persistence and type tests. */
abstract class AdminServerTest extends ServerTest {
    /** What the mod logged while r ran (slf4j-simple writes to System.err). */
    static String logOf(Runnable r) {
        PrintStream old = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush writes each log line into the buffer straight away, so the captured text is
        // complete when it is read.
        System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            r.run();
        } finally {
            // Restoring in finally keeps a throwing r from leaving System.err redirected for the
            // rest of the run.
            System.setErr(old);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    static void write(Path file, String text) {
        try {
            // Creates any missing parent folders, so a file can be written into a run directory
            // that does not exist yet.
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException e) {
            // Rethrown unchecked so that write can run inside a Runnable, such as the one restart
            // takes.
            throw new UncheckedIOException(e);
        }
    }

    MinecraftServer server() {
        return launcher.server();
    }

    /** An operator joins at 10 64 10. */
    ServerPlayer op(String name) {
        run("join " + name + " 10 64 10 op");
        return launcher.player(name);
    }

    LeaderboardDefinition def(String key) {
        return LeaderboardStorage.findByKey(server(), key);
    }

    /** Stops the server, runs between, starts it again and runs the first tick. */
    void restart(Runnable between) {
        // Stopping first lets between change files while no server holds them; the launcher field
        // then points at the new server.
        launcher.stop();
        between.run();
        launcher = Launcher.start(runDir);
        tick(1);
    }

    List<ArmorStand> stands() {
        return server().overworld().getEntitiesOfClass(ArmorStand.class, new AABB(-1e6, -1024, -1e6, 1e6, 4096, 1e6));
    }

    /** The display stands of a hologram key, header first. */
    List<ArmorStand> column(String key) {
        // Keeps only stands that carry the mod's entity tag and a marker for this key, with the
        // key compared without case, and sorts them by line index so the header comes first.
        return stands().stream()
            .filter(s -> s.getTags().contains(DisplayManager.ENTITY_TAG) && HologramMarkerHelper.getMarker(s) != null
                && HologramMarkerHelper.getMarker(s).key().equalsIgnoreCase(key))
            .sorted(Comparator.comparingInt(s -> HologramMarkerHelper.getMarker(s).lineIndex()))
            .toList();
    }

    List<String> names(String key) {
        // A stand with no custom name reads "", so empty rows compare equal to "".
        return column(key).stream().map(s -> s.getCustomName() == null ? "" : s.getCustomName().getString()).toList();
    }
}
