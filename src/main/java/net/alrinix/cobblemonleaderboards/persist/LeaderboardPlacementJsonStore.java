/*
 * Saves placed leaderboard definitions to JSON files under the world's data folder and loads them
 * back. On save, the old .json files in that folder are deleted, the definitions are grouped by
 * dimension, and one pretty-printed file is written per dimension with a small header and a
 * "leaderboards" array. On load, every .json file in the same folder is parsed in name order and
 * the entries from the files that parse are joined into one list. Required fields (key, dimension,
 * type, min, max) make an entry fail, while most optional fields fall back to defaults. A failing
 * entry discards its whole file.
 */
package net.alrinix.cobblemonleaderboards.persist;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.alrinix.cobblemonleaderboards.CobblemonLeaderboards;
import net.alrinix.cobblemonleaderboards.leaderboard.BoardStyle;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardDefinition;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardScope;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

final class LeaderboardPlacementJsonStore {
	/**
	 * Pretty printing only affects layout; readFile parses with JsonParser and does not depend on
	 * it.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Written into each file's "schemaVersion" header; readFile does not check it.
	 */
	static final int SCHEMA_VERSION = 2;

	private LeaderboardPlacementJsonStore() {
	}

	/**
	 * Every exception is caught and logged here, so a failed export never reaches the caller.
	 */
	static void write(MinecraftServer server, List<LeaderboardDefinition> leaderboards) {
		try {
			Path exportDir = exportDirectory(server);
			Files.createDirectories(exportDir);
			// Stale files must go first, because a dimension with no leaderboards left gets no new
			// file and would otherwise still be imported by read.
			clearExistingJson(exportDir);

			// The sort runs before grouping, and groupingBy keeps encounter order within each
			// list, so entries inside a file are ordered by lower-cased key. The order of the
			// files themselves is not fixed, since the map is a plain HashMap.
			Map<String, List<LeaderboardDefinition>> byDimension = leaderboards.stream()
				.sorted(Comparator.comparing(definition -> definition.key.toLowerCase()))
				.collect(Collectors.groupingBy(definition -> definition.dimension));

			for (Map.Entry<String, List<LeaderboardDefinition>> entry : byDimension.entrySet()) {
				JsonObject root = new JsonObject();
				root.addProperty("mod", "cobblemon_leaderboards");
				root.addProperty("schemaVersion", SCHEMA_VERSION);
				root.addProperty("generatedAt", Instant.now().toString());
				root.addProperty("dimension", entry.getKey());
				root.addProperty("count", entry.getValue().size());

				JsonArray arr = new JsonArray();
				for (LeaderboardDefinition def : entry.getValue()) {
					arr.add(definitionToJson(def));
				}

				root.add("leaderboards", arr);
				Path file = exportDir.resolve(fileNameForDimension(entry.getKey()));
				Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8,
					StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
			}
		} catch (Exception e) {
			CobblemonLeaderboards.LOGGER.warn("Failed to write leaderboard placement JSON export", e);
		}
	}

	/**
	 * Reads from the same folder write uses, so a round trip reloads what was last saved.
	 */
	static List<LeaderboardDefinition> read(MinecraftServer server) {
		Path importDir = exportDirectory(server);
		// A world that never exported leaderboards has no folder; that case yields an empty list
		// and no warning.
		if (!Files.exists(importDir)) {
			return List.of();
		}

		List<LeaderboardDefinition> imported = new ArrayList<>();
		try (Stream<Path> stream = Files.list(importDir)) {
			// Files are sorted by lower-cased name so the import order is stable across runs and
			// file systems.
			for (Path path : stream.filter(Files::isRegularFile)
				.filter(file -> file.getFileName().toString().endsWith(".json"))
				.sorted(Comparator.comparing(file -> file.getFileName().toString().toLowerCase()))
				.toList()) {
				// readFile catches its own errors and returns an empty list, so one broken file
				// does not stop the others. The outer catch only covers failures while listing the
				// folder, and it still returns whatever was gathered before the failure.
				imported.addAll(readFile(path));
			}
		} catch (Exception e) {
			CobblemonLeaderboards.LOGGER.warn("Failed to read leaderboard placement JSON files from '{}'.", importDir, e);
		}
		return imported;
	}

	static JsonObject definitionToJson(LeaderboardDefinition def) {
		JsonObject obj = new JsonObject();
		obj.addProperty("key", def.key);
		obj.addProperty("type", def.type.name());
		obj.addProperty("mode", def.mode.name());
		// The mode is written under both "mode" and "displayType"; definitionFromJson reads "mode"
		// first and uses "displayType" only when "mode" is blank.
		obj.addProperty("displayType", def.mode.name());
		obj.addProperty("scope", def.scope.name());
		// "backend" is derived from the scope: GLOBAL gives "POSTGRESQL" and anything else gives
		// "LOCAL". parseScope reads it back only when "scope" is blank.
		obj.addProperty("backend", def.scope == LeaderboardScope.GLOBAL ? "POSTGRESQL" : "LOCAL");
		obj.addProperty("sourceType", def.sourceType.name());
		// Blank preset ids and versions are left out rather than written empty; on import a
		// missing field comes back as null.
		if (def.sourcePresetId != null && !def.sourcePresetId.isBlank()) {
			obj.addProperty("sourcePresetId", def.sourcePresetId);
		}
		if (def.sourcePresetVersion != null && !def.sourcePresetVersion.isBlank()) {
			obj.addProperty("sourcePresetVersion", def.sourcePresetVersion);
		}
		obj.addProperty("dimension", def.dimension);
		// getName gives the name that Direction.byName accepts in parseDirection.
		obj.addProperty("facing", def.facing.getName());
		obj.addProperty("mountedFacing", def.mountedFacing.getName());
		obj.addProperty("width", def.width());
		obj.addProperty("height", def.height());
		obj.addProperty("hologramLineCount", def.hologramLineCount);
		obj.addProperty("lastRefreshEpochMs", def.lastRefreshEpochMs);
		obj.add("min", posToJson(def.min));
		obj.add("max", posToJson(def.max));
		obj.add("boardStyle", boardStyleToJson(def.boardStyle));
		JsonArray entities = new JsonArray();
		def.displayEntityIds.forEach(uuid -> entities.add(uuid.toString()));
		obj.add("displayEntityIds", entities);
		return obj;
	}

	private static JsonObject boardStyleToJson(BoardStyle style) {
		// A null style is exported as the defaults, so every entry carries all thirteen style
		// keys.
		BoardStyle resolved = style == null ? BoardStyle.defaults() : style;
		JsonObject obj = new JsonObject();
		obj.addProperty("titleScale", resolved.titleScale);
		obj.addProperty("subtitleScale", resolved.subtitleScale);
		obj.addProperty("titleColor", resolved.titleColor);
		obj.addProperty("subtitleColor", resolved.subtitleColor);
		obj.addProperty("bodyColor", resolved.bodyColor);
		obj.addProperty("footerColor", resolved.footerColor);
		obj.addProperty("firstPlaceColor", resolved.firstPlaceColor);
		obj.addProperty("secondPlaceColor", resolved.secondPlaceColor);
		obj.addProperty("thirdPlaceColor", resolved.thirdPlaceColor);
		obj.addProperty("backgroundPrimaryColor", resolved.backgroundPrimaryColor);
		obj.addProperty("backgroundSecondaryColor", resolved.backgroundSecondaryColor);
		obj.addProperty("borderColor", resolved.borderColor);
		obj.addProperty("accentColor", resolved.accentColor);
		return obj;
	}

	private static JsonObject posToJson(BlockPos pos) {
		JsonObject obj = new JsonObject();
		obj.addProperty("x", pos.getX());
		obj.addProperty("y", pos.getY());
		obj.addProperty("z", pos.getZ());
		return obj;
	}

	private static Path exportDirectory(MinecraftServer server) {
		// The parent of the player-data folder is the world root. The result is
		// <world>/data/cobblemon_leaderboards/placed_leaderboards.
		Path worldRoot = server.getWorldPath(LevelResource.PLAYER_DATA_DIR).getParent();
		return worldRoot.resolve("data")
			.resolve("cobblemon_leaderboards")
			.resolve("placed_leaderboards");
	}

	private static List<LeaderboardDefinition> readFile(Path path) {
		try {
			JsonElement root = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8));
			JsonArray array;
			// A bare array of entries is accepted, and so is the object shape that write produces.
			if (root.isJsonArray()) {
				array = root.getAsJsonArray();
			} else if (root.isJsonObject()) {
				JsonObject rootObject = root.getAsJsonObject();
				JsonElement leaderboards = rootObject.get("leaderboards");
				if (leaderboards == null || !leaderboards.isJsonArray()) {
					throw new IllegalArgumentException("Expected a JSON array or an object containing 'leaderboards'.");
				}
				array = leaderboards.getAsJsonArray();
			} else {
				throw new IllegalArgumentException("Unsupported JSON root type.");
			}

			List<LeaderboardDefinition> definitions = new ArrayList<>(array.size());
			for (JsonElement element : array) {
				// Any bad entry throws, so the catch below discards the entire file and not just
				// that entry.
				if (!element.isJsonObject()) {
					throw new IllegalArgumentException("Each leaderboard entry must be a JSON object.");
				}
				definitions.add(definitionFromJson(element.getAsJsonObject()));
			}
			return definitions;
		} catch (Exception e) {
			CobblemonLeaderboards.LOGGER.warn("Failed to import leaderboard placement JSON file '{}'.", path, e);
			return List.of();
		}
	}

	/**
	 * Field lookups are lenient about shape: a wrong-typed field reads as absent. A present value
	 * that cannot be converted still throws, for example a non-numeric string in
	 * "hologramLineCount" or an unknown "mode".
	 */
	static LeaderboardDefinition definitionFromJson(JsonObject json) {
		String key = stringValue(json, "key");
		if (key == null || key.isBlank()) {
			// "id" is accepted as an alias for "key".
			key = stringValue(json, "id");
		}
		if (key == null || key.isBlank()) {
			throw new IllegalArgumentException("Leaderboard is missing 'key' or 'id'.");
		}

		String dimension = stringValue(json, "dimension");
		if (dimension == null || dimension.isBlank()) {
			throw new IllegalArgumentException("Leaderboard '" + key + "' is missing 'dimension'.");
		}

		String typeRaw = stringValue(json, "type");
		if (typeRaw == null || typeRaw.isBlank()) {
			throw new IllegalArgumentException("Leaderboard '" + key + "' is missing 'type'.");
		}

		String modeRaw = firstNonBlank(stringValue(json, "mode"), stringValue(json, "displayType"));
		// With no mode in either field, the default is BOARD. An unrecognised name makes valueOf
		// throw, which rejects the file.
		LeaderboardDefinition.DisplayMode mode = modeRaw == null || modeRaw.isBlank()
			? LeaderboardDefinition.DisplayMode.BOARD
			: LeaderboardDefinition.DisplayMode.valueOf(modeRaw.trim().toUpperCase());

		String scopeRaw = stringValue(json, "scope");
		String backendRaw = stringValue(json, "backend");
		LeaderboardScope scope = parseScope(scopeRaw, backendRaw);
		LeaderboardDefinition.SourceType sourceType = parseSourceType(stringValue(json, "sourceType"));
		String sourcePresetId = stringValue(json, "sourcePresetId");
		String sourcePresetVersion = stringValue(json, "sourcePresetVersion");

		BlockPos min = parsePos(objectValue(json, "min"), "min");
		BlockPos max = parsePos(objectValue(json, "max"), "max");
		Direction facing = parseDirection(stringValue(json, "facing"), "facing");
		Direction mountedFacing = parseDirection(stringValue(json, "mountedFacing"), "mountedFacing");
		BoardStyle boardStyle = parseBoardStyle(objectValue(json, "boardStyle"));
		// Absent values default to 0 for the refresh time and 10 for the hologram line count.
		long lastRefreshEpochMs = longValue(json, "lastRefreshEpochMs", 0L);
		int hologramLineCount = intValue(json, "hologramLineCount", 10);
		// Gson returns null when the field is absent, which parseDisplayEntityIds turns into an
		// empty list. A present non-array value fails the cast and rejects the file.
		List<UUID> displayEntityIds = parseDisplayEntityIds(json.getAsJsonArray("displayEntityIds"));

		return new LeaderboardDefinition(
			key.trim(),
			dimension.trim(),
			min,
			max,
			facing,
			mountedFacing,
			LeaderboardType.parse(typeRaw),
			mode,
			hologramLineCount,
			boardStyle,
			lastRefreshEpochMs,
			displayEntityIds,
			scope,
			sourceType,
			sourcePresetId,
			sourcePresetVersion
		);
	}

	/**
	 * Unlike mode and scope, an unknown source type never rejects the file; it is logged and
	 * replaced by MANUAL.
	 */
	private static LeaderboardDefinition.SourceType parseSourceType(String raw) {
		if (raw == null || raw.isBlank()) {
			return LeaderboardDefinition.SourceType.MANUAL;
		}
		try {
			return LeaderboardDefinition.SourceType.valueOf(raw.trim().toUpperCase());
		} catch (IllegalArgumentException ignored) {
			CobblemonLeaderboards.LOGGER.warn("Invalid sourceType '{}' in leaderboard placement JSON, defaulting to MANUAL.", raw);
			return LeaderboardDefinition.SourceType.MANUAL;
		}
	}

	/**
	 * When "scope" is blank, the choice falls to "backend". For example, scope "" with backend
	 * "postgresql" gives GLOBAL, while a null or any other backend gives LOCAL. A non-blank scope
	 * is matched case-insensitively, and "NETWORK" is an alias for GLOBAL.
	 */
	static LeaderboardScope parseScope(String scopeRaw, String backendRaw) {
		if (scopeRaw == null || scopeRaw.isBlank()) {
			return "POSTGRESQL".equalsIgnoreCase(backendRaw)
				? LeaderboardScope.GLOBAL
				: LeaderboardScope.LOCAL;
		}
		return switch (scopeRaw.trim().toUpperCase(Locale.ROOT)) {
			case "LOCAL" -> LeaderboardScope.LOCAL;
			case "GLOBAL", "NETWORK" -> LeaderboardScope.GLOBAL;
			default -> throw new IllegalArgumentException("Invalid leaderboard scope in placement JSON: " + scopeRaw);
		};
	}

	/**
	 * The second value is returned as is, even if it is also null or blank, so callers must still
	 * check it.
	 */
	private static String firstNonBlank(String first, String second) {
		return first != null && !first.isBlank() ? first : second;
	}

	/**
	 * Only names ending in ".json" are removed; any other files in the folder are left in place.
	 */
	private static void clearExistingJson(Path exportDir) throws IOException {
		if (!Files.exists(exportDir)) {
			return;
		}
		try (Stream<Path> stream = Files.list(exportDir)) {
			for (Path path : stream.filter(p -> p.getFileName().toString().endsWith(".json")).toList()) {
				Files.deleteIfExists(path);
			}
		}
	}

	/**
	 * For example, "minecraft:the_nether" becomes "minecraft__the_nether.json" and
	 * "mymod:area/one" becomes "mymod__area_one.json". The double underscore separates the
	 * namespace, and path separators are flattened so the file stays directly in the export
	 * folder.
	 */
	private static String fileNameForDimension(String dimensionId) {
		ResourceLocation id = ResourceLocation.tryParse(dimensionId);
		if (id == null) {
			// tryParse returns null for ids that are not valid resource locations; all such
			// dimensions map to this one name.
			return "unknown_dimension.json";
		}
		String safePath = id.getPath().replace('/', '_').replace('\\', '_');
		return id.getNamespace() + "__" + safePath + ".json";
	}

	private static String stringValue(JsonObject json, String field) {
		JsonElement element = json.get(field);
		// JSON null is a JsonNull, not a primitive, so it reads as absent. A number primitive is
		// returned as its text.
		return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
	}

	private static JsonObject objectValue(JsonObject json, String field) {
		JsonElement element = json.get(field);
		return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
	}

	private static int intValue(JsonObject json, String field, int defaultValue) {
		JsonElement element = json.get(field);
		// Only the element's presence and kind are checked. A string primitive such as "red"
		// passes the check, and then getAsInt throws.
		return element != null && element.isJsonPrimitive() ? element.getAsInt() : defaultValue;
	}

	private static long longValue(JsonObject json, String field, long defaultValue) {
		JsonElement element = json.get(field);
		return element != null && element.isJsonPrimitive() ? element.getAsLong() : defaultValue;
	}

	private static Direction parseDirection(String raw, String field) {
		// A blank value gives NORTH with no warning; only unreadable or vertical values are
		// logged.
		Direction direction = raw == null || raw.isBlank() ? Direction.NORTH : Direction.byName(raw);
		if (direction == null) {
			CobblemonLeaderboards.LOGGER.warn("Invalid {} '{}' in leaderboard placement JSON, defaulting to north.", field, raw);
			return Direction.NORTH;
		}
		// Up and down are rejected because leaderboards are placed facing a horizontal direction.
		if (!direction.getAxis().isHorizontal()) {
			CobblemonLeaderboards.LOGGER.warn("Non-horizontal {} '{}' in leaderboard placement JSON, defaulting to north.", field, raw);
			return Direction.NORTH;
		}
		return direction;
	}

	private static BlockPos parsePos(JsonObject json, String field) {
		// Only the presence of the keys is checked here; a non-numeric coordinate throws from
		// getAsInt and rejects the file.
		if (json == null || !json.has("x") || !json.has("y") || !json.has("z")) {
			throw new IllegalArgumentException("Position '" + field + "' must contain x, y and z.");
		}
		return new BlockPos(json.get("x").getAsInt(), json.get("y").getAsInt(), json.get("z").getAsInt());
	}

	private static BoardStyle parseBoardStyle(JsonObject json) {
		// A missing style object gives the full defaults; a partial one takes each absent key from
		// the defaults below.
		if (json == null) {
			return BoardStyle.defaults();
		}
		BoardStyle defaults = BoardStyle.defaults();
		return new BoardStyle(
			floatValue(json, "titleScale", defaults.titleScale),
			floatValue(json, "subtitleScale", defaults.subtitleScale),
			intValue(json, "titleColor", defaults.titleColor),
			intValue(json, "subtitleColor", defaults.subtitleColor),
			intValue(json, "bodyColor", defaults.bodyColor),
			intValue(json, "footerColor", defaults.footerColor),
			intValue(json, "firstPlaceColor", defaults.firstPlaceColor),
			intValue(json, "secondPlaceColor", defaults.secondPlaceColor),
			intValue(json, "thirdPlaceColor", defaults.thirdPlaceColor),
			intValue(json, "backgroundPrimaryColor", defaults.backgroundPrimaryColor),
			intValue(json, "backgroundSecondaryColor", defaults.backgroundSecondaryColor),
			intValue(json, "borderColor", defaults.borderColor),
			intValue(json, "accentColor", defaults.accentColor)
		);
	}

	private static float floatValue(JsonObject json, String field, float defaultValue) {
		JsonElement element = json.get(field);
		return element != null && element.isJsonPrimitive() ? element.getAsFloat() : defaultValue;
	}

	private static List<UUID> parseDisplayEntityIds(JsonArray array) {
		// A fresh ArrayList is returned even when the field is absent.
		if (array == null) {
			return new ArrayList<>();
		}
		List<UUID> result = new ArrayList<>(array.size());
		for (JsonElement element : array) {
			// Non-primitive entries and strings that are not valid UUIDs are dropped one by one,
			// so a bad id never rejects the file.
			if (!element.isJsonPrimitive()) {
				continue;
			}
			try {
				result.add(UUID.fromString(element.getAsString()));
			} catch (Exception ignored) {
				// skip malformed entity ids
			}
		}
		return result;
	}
}
