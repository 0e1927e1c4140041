package net.alrinix.cobblemonleaderboards.service;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Remembers which players sent the client-ready payload, i.e. can draw boards, until they leave.
 */
public final class ClientBoardCapabilityTracker {
    private static final double RANGE_BLOCKS = 192.0;
    private static final Set<UUID> SUPPORTED = ConcurrentHashMap.newKeySet();

    private ClientBoardCapabilityTracker() {
    }

    public static void markSupported(ServerPlayer player) {
        SUPPORTED.add(player.getUUID());
    }

    public static void clear(ServerPlayer player) {
        SUPPORTED.remove(player.getUUID());
    }

    public static boolean isSupported(ServerPlayer player) {
        return player != null && SUPPORTED.contains(player.getUUID());
    }

    /**
     * True when a board-capable player in the level is within 192 blocks plus the largest extent
     * of the centre, measured like DisplayManager.shouldRefreshDisplays.
     */
    public static boolean shouldDisplayBoard(ServerLevel level, Vec3 center, double width, double height, double depth) {
        double radius = RANGE_BLOCKS + Math.max(width, Math.max(height, depth));
        double maxDistanceSquared = radius * radius;
        for (ServerPlayer player : level.players()) {
            if (isSupported(player) && player.distanceToSqr(center) <= maxDistanceSquared) {
                return true;
            }
        }
        return false;
    }
}
