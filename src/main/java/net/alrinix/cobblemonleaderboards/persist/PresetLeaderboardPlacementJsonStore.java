/*
 * Mirrors preset-managed leaderboard definitions to one JSON file per preset id under the world's
 * data/cobblemon_leaderboards/preset_leaderboards directory, and reads such files back. write
 * deletes the .json files there, groups the definitions that isPresetManaged accepts by
 * sourcePresetId, or by dimension when that is null, and writes each group with metadata and its
 * definitions in key order. read turns each readable .json file, in name order, into a PresetFile.
 * Conversion of each definition is handed to LeaderboardPlacementJsonStore, and on reading each
 * definition is tagged with its file's preset id and version.
 */
package net.alrinix.cobblemonleaderboards.persist;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.alrinix.cobblemonleaderboards.CobblemonLeaderboards;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

final class PresetLeaderboardPlacementJsonStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private PresetLeaderboardPlacementJsonStore() {}

    static void write(
            MinecraftServer server,
            List<LeaderboardDefinition> leaderboards,
            Map<String, String> appliedVersions
    ) {
        try {
            Path exportDir = exportDirectory(server);
            Files.createDirectories(exportDir);
            // Clearing first means a preset whose definitions are all gone loses its file. Because
            // one catch wraps every step, an error stops the remaining files from being written
            // and is only logged.
            clearExistingJson(exportDir);

            // Sorting before grouping keeps each group's list in lower-cased key order, because
            // groupingBy fills each list in encounter order. The order of the groups does not
            // matter, since each one goes to its own file.
            Map<String, List<LeaderboardDefinition>> byPresetId = leaderboards.stream()
               .filter(LeaderboardDefinition::isPresetManaged)
               .sorted(Comparator.comparing(def -> def.key.toLowerCase()))
               .collect(Collectors.groupingBy(
                  def -> def.sourcePresetId != null ? def.sourcePresetId : def.dimension
               ));

            for (Map.Entry<String, List<LeaderboardDefinition>> entry : byPresetId.entrySet()) {
                String presetId = entry.getKey();
                JsonObject root = new JsonObject();
                root.addProperty("mod", "cobblemon_leaderboards");
                root.addProperty("schemaVersion", LeaderboardPlacementJsonStore.SCHEMA_VERSION);
                root.addProperty("generatedAt", Instant.now().toString());
                // The preset id is written as "dimension" because readFile reads that field back
                // as the preset id.
                root.addProperty("dimension", presetId);
                // Falls back to the first definition's version, and then to "1".
                root.addProperty("version", appliedVersions.getOrDefault(presetId, firstVersion(entry.getValue())));
                root.addProperty("count", entry.getValue().size());

                JsonArray arr = new JsonArray();
                for (LeaderboardDefinition def : entry.getValue()) {
                    arr.add(definitionToJson(def));
                }
                root.add("leaderboards", arr);

                Path file = exportDir.resolve(fileNameForDimension(presetId));
                Files.writeString(
                   file,
                   GSON.toJson(root),
                   StandardCharsets.UTF_8,
                   StandardOpenOption.CREATE,
                   StandardOpenOption.TRUNCATE_EXISTING,
                   StandardOpenOption.WRITE
                );
            }
        } catch (Exception e) {
            CobblemonLeaderboards.LOGGER.warn("Failed to write preset leaderboard JSON export", e);
        }
    }

    static List<PresetFile> read(MinecraftServer server) {
        Path importDir = exportDirectory(server);
        // A missing directory means nothing was exported yet, so it returns empty without logging.
        if (!Files.exists(importDir)) {
            return List.of();
        }

        List<PresetFile> imported = new ArrayList<>();

        // If listing fails, the files read so far are still returned.
        try (Stream<Path> stream = Files.list(importDir)) {
            for (Path path : stream
               .filter(file -> Files.isRegularFile(file))
               .filter(file -> file.getFileName().toString().endsWith(".json"))
               .sorted(Comparator.comparing(file -> file.getFileName().toString().toLowerCase()))
               .toList()) {
                PresetFile presetFile = readFile(path);
                if (presetFile != null) {
                    imported.add(presetFile);
                }
            }
        } catch (Exception e) {
            CobblemonLeaderboards.LOGGER.warn("Failed to read preset leaderboard JSON files from '{}'.", importDir, e);
        }

        return imported;
    }

    private static Path exportDirectory(MinecraftServer server) {
        // The world root is taken as the parent of the player data folder.
        Path worldRoot = server.getWorldPath(LevelResource.PLAYER_DATA_DIR).getParent();
        return worldRoot
           .resolve("data")
           .resolve("cobblemon_leaderboards")
           .resolve("preset_leaderboards");
    }

    private static PresetFile readFile(Path path) {
        try {
            // A root that is not an object throws, which the catch below turns into a logged skip
            // of this file.
            JsonObject root = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray array = root.getAsJsonArray("leaderboards");
            if (array == null) {
                throw new IllegalArgumentException("Expected root object with 'leaderboards' array.");
            }

            String presetId = stringValue(root, "dimension");
            String version = stringValue(root, "version");
            if (presetId == null || presetId.isBlank()) {
                throw new IllegalArgumentException("Preset file is missing 'dimension'.");
            }
            if (version == null || version.isBlank()) {
                // "1" is the same default that firstVersion uses when writing.
                version = "1";
            }

            List<LeaderboardDefinition> definitions = new ArrayList<>(array.size());
            for (JsonElement element : array) {
                // Elements that are not objects are skipped, but a definition that fails to parse
                // throws and drops the whole file.
                if (!element.isJsonObject()) continue;
                definitions.add(definitionFromJson(element.getAsJsonObject(), presetId, version));
            }
            return new PresetFile(presetId, version, definitions);
        } catch (Exception e) {
            CobblemonLeaderboards.LOGGER.warn("Failed to import preset leaderboard JSON file '{}'.", path, e);
            return null;
        }
    }

    private static JsonObject definitionToJson(LeaderboardDefinition def) {
        return LeaderboardPlacementJsonStore.definitionToJson(def);
    }

    private static LeaderboardDefinition definitionFromJson(JsonObject json, String presetId, String version) {
        // Works on a copy so the parsed tree is left unchanged when the dimension is filled in.
        JsonObject normalized = json.deepCopy();
        String dimension = stringValue(normalized, "dimension");
        if (dimension == null || dimension.isBlank()) {
            normalized.addProperty("dimension", presetId);
        }
        return LeaderboardPlacementJsonStore.definitionFromJson(normalized).withPresetSource(presetId, version);
    }

    private static String firstVersion(List<LeaderboardDefinition> definitions) {
        if (definitions.isEmpty()) {
            return "1";
        }
        // Only the first definition's version counts, so a group with mixed versions exports the
        // first one.
        String version = definitions.get(0).sourcePresetVersion;
        return version != null && !version.isBlank() ? version : "1";
    }

    private static void clearExistingJson(Path exportDir) throws IOException {
        if (!Files.exists(exportDir)) {
            return;
        }

        try (Stream<Path> stream = Files.list(exportDir)) {
            // Files.list is not recursive, so only .json files directly in the folder are removed.
            for (Path path : stream.filter(p -> p.getFileName().toString().endsWith(".json")).toList()) {
                Files.deleteIfExists(path);
            }
        }
    }

    private static String fileNameForDimension(String dimensionId) {
        // "minecraft:the_nether" becomes "minecraft__the_nether.json", and slashes in the path
        // become "_". Ids that fail to parse are URL-encoded, so each keeps a file of its own.
        ResourceLocation id = ResourceLocation.tryParse(dimensionId);
        if (id == null) {
            return "unknown_dimension_" + URLEncoder.encode(dimensionId, StandardCharsets.UTF_8) + ".json";
        }
        String safePath = id.getPath().replace('/', '_').replace('\\', '_');
        return id.getNamespace() + "__" + safePath + ".json";
    }

    private static String stringValue(JsonObject json, String field) {
        JsonElement element = json.get(field);
        // Arrays, objects and JSON null give null. A number primitive is read as text, so a
        // version written as 2 becomes "2".
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    /**
     * One parsed file: its preset id, its version after the default is applied, and its
     * definitions already tagged with both.
     */
    record PresetFile(String presetId, String version, List<LeaderboardDefinition> definitions) {}
}
