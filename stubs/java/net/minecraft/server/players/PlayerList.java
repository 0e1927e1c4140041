// Stand-in for Minecraft's PlayerList (not the real library): online players, operators, and each player's saved data and statistics.
package net.minecraft.server.players;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelResource;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Map<UUID, ServerStatsCounter> stats = new HashMap<>();
    /**
     * Operators live only in memory here and all share one permission level. The game keeps them
     * in ops.json, each with its own level, so they survive a restart.
     */
    private final Set<UUID> ops = new HashSet<>();

    /** Stand-in constructor. */
    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Stand-in for placeNewPlayer: the player joins (profile cached, connection made, added to
     * the player's level). Firing Fabric's join events is the launcher's part.
     */
    public void addPlayer(ServerPlayer player) {
        server.getProfileCache().add(player.getGameProfile());
        player.connection = new ServerGamePacketListenerImpl(player);
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        player.serverLevel().addNewPlayer(player);
    }

    /** The player leaves: their data and statistics are saved and they leave their level. */
    public void remove(ServerPlayer player) {
        save(player);
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        playersByUUID.remove(player.getUUID(), player);
        stats.remove(player.getUUID());
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        return playersByUUID.get(id);
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public void op(GameProfile profile) {
        ops.add(profile.getId());
    }

    public boolean isOp(GameProfile profile) {
        return ops.contains(profile.getId());
    }

    /** The player's counter, read from <world>/stats/<uuid>.json the first time. */
    public ServerStatsCounter getPlayerStats(Player player) {
        return stats.computeIfAbsent(player.getUUID(), id -> {
            File file = server.getWorldPath(LevelResource.PLAYER_STATS_DIR).resolve(id + ".json").toFile();
            return new ServerStatsCounter(server, file);
        });
    }

    public void saveAll() {
        for (ServerPlayer player : players) {
            save(player);
        }
    }

    /** Writes <world>/playerdata/<uuid>.dat (UUID and position) and the statistics file. */
    protected void save(ServerPlayer player) {
        // The game writes the player's full entity data to this file; this stub keeps only the
        // UUID and the position, so nothing else about the player survives a save.
        CompoundTag tag = new CompoundTag();
        tag.putUUID("UUID", player.getUUID());
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(player.getX()));
        pos.add(DoubleTag.valueOf(player.getY()));
        pos.add(DoubleTag.valueOf(player.getZ()));
        tag.put("Pos", pos);
        try {
            Path dir = server.getWorldPath(LevelResource.PLAYER_DATA_DIR);
            Files.createDirectories(dir);
            NbtIo.writeCompressed(tag, dir.resolve(player.getUUID() + ".dat"));
        } catch (IOException e) {
            System.err.println("Failed to save player data for " + player.getScoreboardName() + ": " + e);
        }
        ServerStatsCounter counter = stats.get(player.getUUID());
        if (counter != null) {
            counter.save();
        }
    }
}
