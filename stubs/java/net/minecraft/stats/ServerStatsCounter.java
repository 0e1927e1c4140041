// Stand-in for Minecraft's ServerStatsCounter (not the real library): a player's statistics, kept in <world>/stats/<uuid>.json in the game's format.
package net.minecraft.stats;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

/** Only the minecraft:custom type is read; other types in the file are skipped, as the game skips unknown ones. */
public class ServerStatsCounter {
    private final Map<Stat<?>, Integer> stats = new LinkedHashMap<>();
    private final File file;

    public ServerStatsCounter(MinecraftServer server, File file) {
        this.file = file;
        if (file.isFile()) {
            try {
                parseLocal(Files.readString(file.toPath()));
            } catch (IOException | RuntimeException e) {
                System.err.println("Couldn't read statistics file " + file + ": " + e);
            }
        }
    }

    public int getValue(Stat<?> stat) {
        return stats.getOrDefault(stat, 0);
    }

    public void setValue(Player player, Stat<?> stat, int value) {
        stats.put(stat, value);
    }

    /**
     * The file's DataVersion is not read and no upgrade is run, so an older file is used as it
     * stands; the game first updates it to the current version.
     */
    private void parseLocal(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        if (!root.has("stats")) {
            return;
        }
        JsonObject types = root.getAsJsonObject("stats");
        String customId = Stats.CUSTOM.getId().toString();
        if (types.has(customId)) {
            for (Map.Entry<String, JsonElement> entry : types.getAsJsonObject(customId).entrySet()) {
                ResourceLocation id = ResourceLocation.tryParse(entry.getKey());
                if (id != null && entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isNumber()) {
                    stats.put(Stats.CUSTOM.get(id), entry.getValue().getAsInt());
                }
            }
        }
    }

    /** {"stats":{"<type>":{"<value>":n}},"DataVersion":n} */
    protected String toJson() {
        JsonObject types = new JsonObject();
        for (Map.Entry<Stat<?>, Integer> entry : stats.entrySet()) {
            Stat<?> stat = entry.getKey();
            String type = stat.getType().getId().toString();
            if (!types.has(type)) {
                types.add(type, new JsonObject());
            }
            types.getAsJsonObject(type).addProperty(String.valueOf(stat.getValue()), entry.getValue());
        }
        JsonObject root = new JsonObject();
        root.add("stats", types);
        root.addProperty("DataVersion", NbtUtils.CURRENT_DATA_VERSION);
        return root.toString();
    }

    public void save() {
        try {
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), toJson());
        } catch (IOException e) {
            System.err.println("Couldn't save stats to " + file + ": " + e);
        }
    }
}
