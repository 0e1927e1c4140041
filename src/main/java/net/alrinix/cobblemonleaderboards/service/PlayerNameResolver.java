package net.alrinix.cobblemonleaderboards.service;

import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;

/** Turns a player UUID into a display name. */
public final class PlayerNameResolver {
    private PlayerNameResolver() {
    }

    /** The online player's name, else the server's profile cache, else the UUID text; never null. */
    public static String resolve(MinecraftServer server, UUID playerId) {
        ServerPlayer online = server.getPlayerList().getPlayer(playerId);
        if (online != null) {
            return online.getGameProfile().getName();
        }
        // The real getProfileCache() is nullable.
        GameProfileCache cache = server.getProfileCache();
        Optional<GameProfile> profile = cache == null ? Optional.empty() : cache.get(playerId);
        String name = profile.map(GameProfile::getName).orElse(null);
        return name == null || name.isBlank() ? playerId.toString() : name;
    }
}
