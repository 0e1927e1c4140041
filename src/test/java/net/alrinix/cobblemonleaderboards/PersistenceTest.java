/*
 * Checks how board placements survive restarts. It covers startup cleanup of stray or duplicate
 * armour-stand displays and repair of stored entity-id lists, export of placements to a JSON file
 * per dimension, import of placement files at start, and config presets applied by version. Each
 * test builds state through admin commands or direct edits to definitions and marks it dirty so it
 * is saved. It then restarts on the same run folder, sometimes writing a file in the restart
 * callback, and inspects log text, stored definitions and live stands.
 */
package net.alrinix.cobblemonleaderboards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.alrinix.cobblemonleaderboards.display.DisplayManager;
import net.alrinix.cobblemonleaderboards.display.HologramMarkerHelper;
import net.alrinix.cobblemonleaderboards.event.EventLeaderboardStorage;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardDefinition;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardScope;
import net.alrinix.cobblemonleaderboards.persist.ConfigPresetLeaderboardStore;
import net.alrinix.cobblemonleaderboards.persist.LeaderboardStorage;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class PersistenceTest extends AdminServerTest {
    /**
     * This is the overworld export file; the dimension id's colon appears in the file name as a
     * double underscore, as the preset file name below does too.
     */
    private Path placed() {
        return runDir.resolve("world/data/cobblemon_leaderboards/placed_leaderboards/minecraft__overworld.json");
    }

    /**
     * Builds one placement object of type "battles" in the overworld; min and max are the two
     * corners, which the "wall2" case below passes swapped.
     */
    private static String board(String key, String mode, int x1, int y1, int z1, int x2, int y2, int z2) {
        return String.format("{\"key\":\"%s\",\"type\":\"battles\",\"mode\":\"%s\",\"dimension\":\"minecraft:overworld\","
            + "\"min\":{\"x\":%d,\"y\":%d,\"z\":%d},\"max\":{\"x\":%d,\"y\":%d,\"z\":%d}}", key, mode, x1, y1, z1, x2, y2, z2);
    }

    /** A tagged stand at pos, marked as that key's line unless key is null. */
    private static void stray(ServerLevel level, String key, int line, Vec3 pos) {
        ArmorStand stand = EntityType.ARMOR_STAND.create(level);
        // The entity tag alone makes the stand look like a leaderboard display; the marker adds
        // key, local scope and line index, so a null key gives a tagged stand that belongs to no
        // board.
        stand.addTag(DisplayManager.ENTITY_TAG);
        if (key != null) {
            HologramMarkerHelper.mark(stand, key, LeaderboardScope.LOCAL, line);
        }
        stand.setPos(pos.x, pos.y, pos.z);
        level.addFreshEntity(stand);
    }

    @Test
    void startRemovesStrayAndDuplicateStandsAndRepairsIdLists() {
        op("Steve");
        as("Steve", "leaderboard create top battles hologram 3");
        run("join Alex 30 64 30 op");
        as("Alex", "leaderboard event create ev battles 0 10 hologram");
        ServerLevel level = server().overworld();
        stray(level, "top", 1, column("top").get(1).position());
        stray(level, "event:ev", 3, column("event:ev").get(3).position());
        // A stand marked for a key with no definition, and a tagged stand with no marker; with the
        // two duplicates these make the four orphans the log must report.
        stray(level, "ghost", 0, new Vec3(0, 70, 0));
        stray(level, null, 0, new Vec3(50, 70, 50));
        // An untagged plain stand, which cleanup must leave alone; it is the extra 1 in the final
        // count.
        level.addFreshEntity(EntityType.ARMOR_STAND.create(level));
        LeaderboardDefinition top = def("top");
        // Damages the stored id lists: index 4 of "top" gets an unknown id and then index 2 is
        // dropped, and index 5 of the event list is dropped.
        top.displayEntityIds.set(4, UUID.randomUUID());
        top.displayEntityIds.remove(2);
        EventLeaderboardStorage.findById(server(), "ev").displayEntityIds.remove(5);
        // Marking both stores dirty saves the damaged lists, so the restarted server starts from
        // them.
        LeaderboardStorage.markDirty(server(), top);
        EventLeaderboardStorage.markDirty(server());

        String log = logOf(() -> restart(() -> { }));
        assertTrue(log.contains("Startup cleanup removed 4 orphan leaderboard display(s)."), log);
        // What is left: 5 stands for "top", 12 for the event board and the one untagged stand.
        assertEquals(5 + 12 + 1, stands().size());
        // Both id lists are rebuilt from the live columns in line order, so "top" is back to five
        // entries.
        assertEquals(column("top").stream().map(ArmorStand::getUUID).toList(), def("top").displayEntityIds);
        assertEquals(column("event:ev").stream().map(ArmorStand::getUUID).toList(),
            EventLeaderboardStorage.findById(server(), "ev").displayEntityIds);
        assertEquals(5, def("top").displayEntityIds.size());
    }

    @Test
    void changesExportPlacementJsonPerDimension() throws IOException {
        op("Steve");
        as("Steve", "leaderboard create top battles hologram 3");
        // Creating a board writes the export at once: the dimension id plus a leaderboards array
        // with each board's key and display entity ids.
        JsonObject root = JsonParser.parseString(Files.readString(placed())).getAsJsonObject();
        assertEquals("minecraft:overworld", root.get("dimension").getAsString());
        JsonObject exported = root.getAsJsonArray("leaderboards").get(0).getAsJsonObject();
        assertEquals("top", exported.get("key").getAsString());
        assertEquals(def("top").displayEntityIds.size(), exported.getAsJsonArray("displayEntityIds").size());
        as("Steve", "leaderboard remove top");
        // Removing the last board deletes the file rather than leaving an empty list.
        assertFalse(Files.exists(placed()));
    }

    @Test
    void startImportsMissingPlacementsButNotSuppressedKeysOrSameAreas() {
        op("Steve");
        as("Steve", "leaderboard create top battles hologram");
        as("Steve", "leaderboard create gone eggs hologram");
        // Removing "gone" suppresses its key, so the import below must not bring it back.
        as("Steve", "leaderboard remove gone");
        // Seven placements written as a bare array. "top" already exists, "gone" is suppressed,
        // "Top" differs from an existing key only in case, "same" covers the area of "top", and
        // "wall2" covers "wall" with its corners swapped. Only "wall" and "fresh" are new, hence 2
        // imported.
        String log = logOf(() -> restart(() -> write(placed(), "[" + String.join(",",
            board("top", "HOLOGRAM", 10, 64, 10, 10, 64, 10),
            board("gone", "HOLOGRAM", 30, 64, 30, 30, 64, 30),
            board("Top", "HOLOGRAM", 40, 64, 40, 40, 64, 40),
            board("same", "HOLOGRAM", 10, 64, 10, 10, 64, 10),
            board("wall", "BOARD", 0, 64, 0, 3, 66, 0),
            board("wall2", "BOARD", 3, 66, 0, 0, 64, 0),
            board("fresh", "HOLOGRAM", 20, 64, 20, 20, 64, 20)) + "]")));
        assertTrue(log.contains("imported 2 placement definition(s)"), log);
        // Imported boards follow the existing one, in file order.
        assertEquals(List.of("top", "wall", "fresh"), LeaderboardStorage.getAll(server()).stream().map(d -> d.key).toList());
        op("Steve");
        // The listing shows the "battles" token stored as battles_won and the board corners as
        // written in the file.
        assertTrue(as("Steve", "leaderboard list").contains("wall: battles_won, board, local, minecraft:overworld at 0, 64, 0 -> 3, 66, 0"));
    }

    @Test
    void configPresetsApplyOnlyWhenTheirVersionChanges() throws IOException {
        // The preset lives in the shared config directory, not the temporary run folder, so
        // finally has to delete it.
        Path preset = ConfigPresetLeaderboardStore.configDirectory().resolve("cltest__presets.json");
        // World-data record of the last preset version that was applied.
        Path recorded = runDir.resolve("world/data/cobblemon_leaderboards/preset_leaderboards/cltest__presets.json");
        // Template filled in per step with the version and hologramLineCount; the dimension
        // "cltest:presets" is not a loaded dimension.
        String body = "{\"dimension\":\"cltest:presets\",\"version\":\"%s\",\"leaderboards\":[{\"key\":\"p1\",\"type\":\"eggs\","
            + "\"mode\":\"hologram\",\"hologramLineCount\":%d,\"min\":{\"x\":0,\"y\":64,\"z\":0},\"max\":{\"x\":0,\"y\":64,\"z\":0}}]}";
        try {
            restart(() -> write(preset, body.formatted("1", 4)));
            assertEquals(4, def("p1").hologramLineCount);
            assertEquals("cltest:presets", def("p1").sourcePresetId);
            assertTrue(Files.readString(recorded).contains("\"version\": \"1\""));
            op("Steve");
            // The preset's dimension isn't loaded, so refreshing its board is refused with this
            // message.
            assertEquals(List.of("Leaderboard 'p1' is in cltest:presets, which is not loaded."), as("Steve", "leaderboard refresh p1"));

            // A local edit saved while the version stays "1" must survive the next restart.
            def("p1").hologramLineCount = 7;
            LeaderboardStorage.markDirty(server(), def("p1"));
            restart(() -> { });
            assertEquals(7, def("p1").hologramLineCount, "an unchanged version leaves the board alone");

            // Bumping the version to "2" overwrites the edit with the preset's 5 lines and updates
            // the record.
            restart(() -> write(preset, body.formatted("2", 5)));
            assertEquals(5, def("p1").hologramLineCount);
            assertTrue(Files.readString(recorded).contains("\"version\": \"2\""));

            // After removal, even a new version "3" leaves the key removed, and the log reports 0
            // applied.
            run("leaderboard remove p1");
            String log = logOf(() -> restart(() -> write(preset, body.formatted("3", 6))));
            assertNull(def("p1"), "a removed preset key stays removed");
            assertTrue(log.contains("applied 0 preset definition(s)"), log);
        } finally {
            // Deletes the preset file, then walks up its parent folders; the walk stops at the
            // first folder whose delete throws, such as one that is not empty, or when the path
            // runs out of names.
            for (Path p = preset; p != null && p.getNameCount() > 0; p = p.getParent()) {
                try {
                    Files.deleteIfExists(p);
                } catch (IOException notEmpty) {
                    break;
                }
            }
        }
    }
}
