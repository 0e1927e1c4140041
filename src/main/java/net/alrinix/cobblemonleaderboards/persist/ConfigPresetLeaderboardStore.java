/*
 * Loads preset leaderboard definitions from JSON files in a config directory, giving one
 * ConfigPresetFile per readable file. readAll lists the .json files in name order and hands each
 * one to readFile. readFile parses the root object, resolves the file's dimension and version, and
 * turns each entry of its "leaderboards" array into a LeaderboardDefinition through
 * definitionFromJson. An exception while parsing one file, such as a missing key, type or position
 * or an unknown mode, is logged and drops that whole file while the other files still load. The
 * small value helpers read fields leniently, returning null or a default when a field is absent or
 * has the wrong shape.
 */
package net.alrinix.cobblemonleaderboards.persist;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.alrinix.cobblemonleaderboards.CobblemonLeaderboards;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardDefinition;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardScope;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

public final class ConfigPresetLeaderboardStore {
    private ConfigPresetLeaderboardStore() {
    }

    /**
     * A missing directory yields an empty list. Files are sorted by lower-cased name, so load
     * order does not depend on how the file system lists them or on letter case.
     */
    public static List<ConfigPresetFile> readAll() {
        Path dir = configDirectory();
        if (!Files.exists(dir)) {
            return List.of();
        }

        List<ConfigPresetFile> result = new ArrayList<>();
        try (Stream<Path> stream = Files.list(dir)) {
            for (Path path : stream
                    .filter(Files::isRegularFile)
                    .filter((file) -> file.getFileName().toString().endsWith(".json"))
                    .sorted(Comparator.comparing((Path file) -> file.getFileName().toString().toLowerCase()))
                    .toList()) {
                // readFile logs a bad file and returns null for it, so one broken file is skipped
                // without ending the loop.
                ConfigPresetFile file = readFile(path);
                if (file != null) {
                    result.add(file);
                }
            }
        } catch (Exception e) {
            // If listing the directory fails, the warning is logged and any files collected before
            // the failure are still returned.
            CobblemonLeaderboards.LOGGER.warn("Failed to read configured preset leaderboards from '{}'.", dir, e);
        }

        return result;
    }

    public static Path configDirectory() {
        // A relative path, so it resolves against the process working directory.
        return Path.of("config").resolve("cobblemon_leaderboards").resolve("preset_leaderboards");
    }

    private static ConfigPresetFile readFile(Path path) {
        try {
            JsonObject root = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray array = root.getAsJsonArray("leaderboards");
            if (array == null) {
                throw new IllegalArgumentException("Expected root object with 'leaderboards' array.");
            }

            // The root "dimension" field wins; otherwise the file name is tried, so
            // "minecraft__the_nether.json" gives "minecraft:the_nether". If neither yields a
            // dimension, the file is rejected.
            String dimension = stringValue(root, "dimension");
            if (dimension == null || dimension.isBlank()) {
                ResourceLocation fromName = parseDimensionFromFileName(path.getFileName().toString());
                if (fromName != null) {
                    dimension = fromName.toString();
                }
            }
            if (dimension == null || dimension.isBlank()) {
                throw new IllegalArgumentException("Preset file '" + path.getFileName() + "' is missing 'dimension'.");
            }

            // A missing or blank version defaults to "1". Numeric versions are accepted too,
            // because stringValue converts any primitive, so 2 becomes "2".
            String version = stringValue(root, "version");
            if (version == null || version.isBlank()) {
                version = "1";
            }

            List<LeaderboardDefinition> defs = new ArrayList<>(array.size());
            // Entries that are not objects are skipped silently, but an entry that fails
            // validation throws and rejects the whole file.
            for (JsonElement element : array) {
                if (!element.isJsonObject()) {
                    continue;
                }
                defs.add(definitionFromJson(element.getAsJsonObject(), dimension, version));
            }
            // The resolved dimension serves as the preset id, both here and as the presetId of
            // each definition.
            return new ConfigPresetFile(dimension, version, defs, path);
        } catch (Exception e) {
            CobblemonLeaderboards.LOGGER.warn("Failed to parse configured preset leaderboard file '{}'.", path, e);
            return null;
        }
    }

    /**
     * presetId doubles as the dimension for any entry that has no "dimension" of its own.
     */
    private static LeaderboardDefinition definitionFromJson(JsonObject json, String presetId, String version) {
        String key = stringValue(json, "key");
        if (key == null || key.isBlank()) {
            // "id" is accepted as a fallback name for the key.
            key = stringValue(json, "id");
        }
        if (key == null || key.isBlank()) {
            throw new IllegalArgumentException("Leaderboard is missing 'key' or 'id'.");
        }

        String dimension = stringValue(json, "dimension");
        if (dimension == null || dimension.isBlank()) {
            dimension = presetId;
        }

        String typeRaw = stringValue(json, "type");
        if (typeRaw == null || typeRaw.isBlank()) {
            throw new IllegalArgumentException("Leaderboard '" + key + "' is missing 'type'.");
        }

        String modeRaw = stringValue(json, "mode");
        // Mode names are matched case-insensitively after trimming, so " board " becomes BOARD. A
        // name with no matching constant makes valueOf throw, which rejects the file.
        LeaderboardDefinition.DisplayMode mode = modeRaw == null || modeRaw.isBlank()
                ? LeaderboardDefinition.DisplayMode.BOARD
                : LeaderboardDefinition.DisplayMode.valueOf(modeRaw.trim().toUpperCase());

        String scopeRaw = stringValue(json, "scope");
        String backendRaw = stringValue(json, "backend");
        LeaderboardScope scope = LeaderboardPlacementJsonStore.parseScope(scopeRaw, backendRaw);

        // Both corners are required; a missing object or coordinate throws.
        BlockPos min = parsePos(objectValue(json, "min"), "min");
        BlockPos max = parsePos(objectValue(json, "max"), "max");
        // Both directions fall back to north when they are missing or invalid.
        Direction facing = parseDirection(stringValue(json, "facing"), "facing");
        Direction mountedFacing = parseDirection(stringValue(json, "mountedFacing"), "mountedFacing");

        // Key and dimension are trimmed. hologramLineCount defaults to 10 when absent, and a
        // non-numeric value makes getAsInt throw.
        return new LeaderboardDefinition(
                key.trim(),
                dimension.trim(),
                min,
                max,
                facing,
                mountedFacing,
                LeaderboardType.parse(typeRaw),
                mode,
                intValue(json, "hologramLineCount", 10),
                null,
                0L,
                new ArrayList<>(),
                scope,
                LeaderboardDefinition.SourceType.PRESET,
                presetId,
                version
        );
    }

    /**
     * Strips ".json" and splits at the first "__": the part before it is the namespace and the
     * rest is the path. Names with no "__", with "__" at the start or with nothing after it give
     * null, so "__end" and "mod__" both fail. tryParse also returns null for characters a resource
     * location does not allow.
     */
    private static ResourceLocation parseDimensionFromFileName(String fileName) {
        String normalized = fileName.endsWith(".json") ? fileName.substring(0, fileName.length() - 5) : fileName;
        int split = normalized.indexOf("__");
        if (split <= 0 || split >= normalized.length() - 2) {
            return null;
        }
        String namespace = normalized.substring(0, split);
        String path = normalized.substring(split + 2);
        return ResourceLocation.tryParse(namespace + ":" + path);
    }

    private static String stringValue(JsonObject json, String field) {
        JsonElement element = json.get(field);
        // Any primitive counts, so numbers and booleans come back in their string form, while
        // objects, arrays and JSON null give null.
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private static JsonObject objectValue(JsonObject json, String field) {
        JsonElement element = json.get(field);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    private static int intValue(JsonObject json, String field, int defaultValue) {
        JsonElement element = json.get(field);
        return element != null && element.isJsonPrimitive() ? element.getAsInt() : defaultValue;
    }

    private static Direction parseDirection(String raw, String field) {
        // Direction.byName yields null for an unknown name. That case, and up or down, both log a
        // warning and use north, so a bad facing never rejects the file.
        Direction direction = raw == null || raw.isBlank() ? Direction.NORTH : Direction.byName(raw);
        if (direction == null || !direction.getAxis().isHorizontal()) {
            CobblemonLeaderboards.LOGGER.warn("Invalid {} '{}' in config preset leaderboard file, defaulting to north.", field, raw);
            return Direction.NORTH;
        }
        return direction;
    }

    private static BlockPos parsePos(JsonObject json, String field) {
        if (json == null || !json.has("x") || !json.has("y") || !json.has("z")) {
            throw new IllegalArgumentException("Position '" + field + "' must contain x, y and z.");
        }
        // Coordinates are read with getAsInt, so a non-numeric value throws and the file is
        // rejected.
        return new BlockPos(json.get("x").getAsInt(), json.get("y").getAsInt(), json.get("z").getAsInt());
    }

    /**
     * presetId holds the file's resolved dimension string, and path is the file it was read from.
     */
    public record ConfigPresetFile(
            String presetId,
            String version,
            List<LeaderboardDefinition> definitions,
            Path path
    ) {
    }
}
