// Stand-in for Minecraft's MinecraftServer (not the real library): one overworld, players, commands, ticking and saving, in a run directory.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer implements CommandSource {
    /** Ticks between autosaves, as on a dedicated server (five minutes). */
    private static final int AUTOSAVE_INTERVAL = 6000;
    /** The level an op gets; the stand-in's op-permission-level. */
    private static final int OPERATOR_PERMISSION_LEVEL = 2;

    private final Path worldDirectory;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final GameProfileCache profileCache;
    private final PlayerList playerList;
    private final Commands commands;
    private int tickCount;

    /** Stand-in constructor: the world is <run>/world, with one level, minecraft:overworld. */
    public MinecraftServer(Path runDirectory) {
        this.worldDirectory = runDirectory.resolve("world");
        try {
            Files.createDirectories(worldDirectory);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.profileCache = new GameProfileCache(runDirectory.resolve("usercache.json").toFile());
        this.playerList = new PlayerList(this);
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        this.commands = new Commands(Commands.CommandSelection.DEDICATED, Commands.createValidationContext(registryAccess()));
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDirectory.resolve(resource.getId()).normalize();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    /** The level of that dimension, or null. */
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public RegistryAccess.Frozen registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console: permission 4; what it is told is printed. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, Vec3.ZERO, Vec2.ZERO, overworld(), 4, "Server", Component.literal("Server"), this, null);
    }

    public int getOperatorUserPermissionLevel() {
        return OPERATOR_PERMISSION_LEVEL;
    }

    /** The op level for operators, else 0. */
    public int getProfilePermissions(GameProfile profile) {
        return playerList.isOp(profile) ? getOperatorUserPermissionLevel() : 0;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** One server tick: the counter advances, and every AUTOSAVE_INTERVAL ticks the world is saved. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        ++tickCount;
        if (tickCount % AUTOSAVE_INTERVAL == 0) {
            saveEverything(true, false, false);
        }
    }

    /** Saves the players (data and statistics) and every level's saved data. */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean forced) {
        playerList.saveAll();
        return saveAllChunks(suppressLogs, flush, forced);
    }

    public boolean saveAllChunks(boolean suppressLogs, boolean flush, boolean forced) {
        for (ServerLevel level : levels.values()) {
            if (!suppressLogs) {
                System.out.println("Saving chunks for level '" + level + "'/" + level.dimension().location());
            }
            level.getDataStorage().save();
            level.saveEntities();
        }
        return true;
    }

    /** Saves everything and marks the server stopped. */
    public void stopServer() {
        saveEverything(false, true, false);
    }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }
}
