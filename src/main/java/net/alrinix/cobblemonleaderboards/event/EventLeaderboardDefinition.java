package net.alrinix.cobblemonleaderboards.event;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.alrinix.cobblemonleaderboards.leaderboard.BoardStyle;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardDefinition;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardScope;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * A time-boxed leaderboard with its own display. Fields are public and mutable like those of
 * LeaderboardDefinition; the display code works on the view from toDisplayDefinition.
 */
public final class EventLeaderboardDefinition {
    public String id;
    public String displayName;
    public String description = "";
    public LeaderboardType type;
    public LeaderboardScope scope;
    public LeaderboardDefinition.DisplayMode mode;
    public String dimension;
    public BlockPos min;
    public BlockPos max;
    public Direction facing;
    public Direction mountedFacing;
    public int hologramLineCount;
    public long startEpochMs;
    public long endEpochMs;
    public boolean enabled = true;
    public long createdAtEpochMs = System.currentTimeMillis();
    public BoardStyle boardStyle = BoardStyle.defaults();
    public long lastRefreshEpochMs;
    public List<UUID> displayEntityIds = new ArrayList<>();

    public EventLeaderboardDefinition(String id, String displayName, LeaderboardType type, LeaderboardScope scope,
            LeaderboardDefinition.DisplayMode mode, String dimension, BlockPos min, BlockPos max, Direction facing,
            Direction mountedFacing, int hologramLineCount, long startEpochMs, long endEpochMs) {
        this.id = id;
        this.displayName = displayName;
        this.type = type;
        this.scope = scope;
        this.mode = mode;
        this.dimension = dimension;
        this.min = min;
        this.max = max;
        this.facing = facing;
        this.mountedFacing = mountedFacing;
        this.hologramLineCount = hologramLineCount;
        this.startEpochMs = startEpochMs;
        this.endEpochMs = endEpochMs;
    }

    /**
     * "event:" + id. The prefix keeps event markers and board payloads apart from regular board
     * keys.
     */
    public String displayKey() {
        return "event:" + id;
    }

    /**
     * Disabled wins over the window; the window is start <= now < end, as in the SQL view.
     */
    public EventLeaderboardStatus resolveStatus(long nowMs) {
        if (!enabled) {
            return EventLeaderboardStatus.DISABLED;
        }
        if (nowMs < startEpochMs) {
            return EventLeaderboardStatus.PLANNED;
        }
        return nowMs < endEpochMs ? EventLeaderboardStatus.ACTIVE : EventLeaderboardStatus.ENDED;
    }

    /**
     * The display view keyed by displayKey(). It shares displayEntityIds with this event, so ids
     * that the display code repairs on the view are seen here at once.
     */
    public LeaderboardDefinition toDisplayDefinition() {
        return new LeaderboardDefinition(displayKey(), dimension, min, max, facing, mountedFacing, type, mode,
                hologramLineCount, boardStyle, lastRefreshEpochMs, displayEntityIds, scope,
                LeaderboardDefinition.SourceType.MANUAL, null, null);
    }

    /**
     * Copies the refresh time, and the ids only when the view holds its own list.
     */
    public void copyRuntimeFrom(LeaderboardDefinition displayDefinition) {
        lastRefreshEpochMs = displayDefinition.lastRefreshEpochMs;
        if (displayDefinition.displayEntityIds != displayEntityIds) {
            displayEntityIds.clear();
            displayEntityIds.addAll(displayDefinition.displayEntityIds);
        }
    }

    public int width() {
        return toDisplayDefinition().width();
    }

    public int height() {
        return toDisplayDefinition().height();
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id);
        tag.putString("displayName", displayName);
        tag.putString("description", description);
        tag.putString("type", type.name());
        tag.putString("scope", scope.name());
        tag.putString("mode", mode.name());
        tag.putString("dimension", dimension);
        tag.put("min", posToTag(min));
        tag.put("max", posToTag(max));
        tag.putString("facing", facing.getName());
        tag.putString("mountedFacing", mountedFacing.getName());
        tag.putInt("hologramLineCount", hologramLineCount);
        tag.putLong("startEpochMs", startEpochMs);
        tag.putLong("endEpochMs", endEpochMs);
        tag.putBoolean("enabled", enabled);
        tag.putLong("createdAtEpochMs", createdAtEpochMs);
        tag.put("boardStyle", boardStyle.toTag());
        tag.putLong("lastRefreshEpochMs", lastRefreshEpochMs);
        ListTag ids = new ListTag();
        for (UUID displayId : displayEntityIds) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("uuid", displayId);
            ids.add(entry);
        }
        tag.put("displayEntityIds", ids);
        return tag;
    }

    public static EventLeaderboardDefinition fromTag(CompoundTag tag) {
        EventLeaderboardDefinition def = new EventLeaderboardDefinition(
                tag.getString("id"),
                tag.getString("displayName"),
                LeaderboardType.valueOf(tag.getString("type")),
                LeaderboardScope.valueOf(tag.getString("scope")),
                LeaderboardDefinition.DisplayMode.valueOf(tag.getString("mode")),
                tag.getString("dimension"),
                posFromTag(tag.getCompound("min")),
                posFromTag(tag.getCompound("max")),
                Direction.byName(tag.getString("facing")),
                Direction.byName(tag.getString("mountedFacing")),
                tag.getInt("hologramLineCount"),
                tag.getLong("startEpochMs"),
                tag.getLong("endEpochMs"));
        def.description = tag.getString("description");
        def.enabled = tag.getBoolean("enabled");
        def.createdAtEpochMs = tag.getLong("createdAtEpochMs");
        def.boardStyle = BoardStyle.fromTag(tag.getCompound("boardStyle"));
        def.lastRefreshEpochMs = tag.getLong("lastRefreshEpochMs");
        ListTag ids = tag.getList("displayEntityIds", Tag.TAG_COMPOUND);
        for (int i = 0; i < ids.size(); i++) {
            CompoundTag entry = ids.getCompound(i);
            if (entry.hasUUID("uuid")) {
                def.displayEntityIds.add(entry.getUUID("uuid"));
            }
        }
        return def;
    }

    private static CompoundTag posToTag(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("x", pos.getX());
        tag.putInt("y", pos.getY());
        tag.putInt("z", pos.getZ());
        return tag;
    }

    private static BlockPos posFromTag(CompoundTag tag) {
        return new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
    }
}
