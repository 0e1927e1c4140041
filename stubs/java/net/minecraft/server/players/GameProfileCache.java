// Stand-in for Minecraft's GameProfileCache (not the real library): known names by UUID, kept in usercache.json.
package net.minecraft.server.players;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

public class GameProfileCache {
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss Z", Locale.ROOT);

    private final Map<UUID, GameProfile> profilesByUUID = new LinkedHashMap<>();
    private final File file;

    /** Stand-in constructor (no profile repository); reads the file when it exists. */
    public GameProfileCache(File file) {
        this.file = file;
        if (file.isFile()) {
            try {
                for (JsonElement element : JsonParser.parseString(Files.readString(file.toPath())).getAsJsonArray()) {
                    JsonObject entry = element.getAsJsonObject();
                    UUID id = UUID.fromString(entry.get("uuid").getAsString());
                    profilesByUUID.put(id, new GameProfile(id, entry.get("name").getAsString()));
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("Failed to load profile cache " + file + ": " + e);
            }
        }
    }

    public void add(GameProfile profile) {
        profilesByUUID.put(profile.getId(), profile);
        save();
    }

    public Optional<GameProfile> get(UUID id) {
        return Optional.ofNullable(profilesByUUID.get(id));
    }

    /** [{"name":…,"uuid":…,"expiresOn":…}], a month ahead as in the game. */
    public void save() {
        JsonArray array = new JsonArray();
        // Every entry's expiresOn is reset to one month after this save, and loading never reads
        // the field, so no entry here ever expires; the game keeps a date for each entry.
        String expiresOn = DATE_FORMAT.format(ZonedDateTime.now().plusMonths(1));
        for (GameProfile profile : profilesByUUID.values()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", profile.getName());
            entry.addProperty("uuid", profile.getId().toString());
            entry.addProperty("expiresOn", expiresOn);
            array.add(entry);
        }
        try {
            Files.writeString(file.toPath(), array.toString());
        } catch (IOException e) {
            System.err.println("Failed to save profile cache " + file + ": " + e);
        }
    }
}
