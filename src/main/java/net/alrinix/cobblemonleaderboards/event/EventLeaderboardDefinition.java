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

    /** The display view's tag (placement, style, ids) plus the event's own fields. */
    public CompoundTag toTag() {
        CompoundTag tag = toDisplayDefinition().toTag();
        tag.putString("id", id);
        tag.putString("displayName", displayName);
        tag.putString("description", description);
        tag.putLong("startEpochMs", startEpochMs);
        tag.putLong("endEpochMs", endEpochMs);
        tag.putBoolean("enabled", enabled);
        tag.putLong("createdAtEpochMs", createdAtEpochMs);
        return tag;
    }

    public static EventLeaderboardDefinition fromTag(CompoundTag tag) {
        LeaderboardDefinition view = LeaderboardDefinition.fromTag(tag);
        EventLeaderboardDefinition def = new EventLeaderboardDefinition(tag.getString("id"), tag.getString("displayName"),
                view.type, view.scope, view.mode, view.dimension, view.min, view.max, view.facing, view.mountedFacing,
                view.hologramLineCount, tag.getLong("startEpochMs"), tag.getLong("endEpochMs"));
        def.description = tag.getString("description");
        def.enabled = tag.getBoolean("enabled");
        def.createdAtEpochMs = tag.getLong("createdAtEpochMs");
        def.boardStyle = view.boardStyle;
        def.lastRefreshEpochMs = view.lastRefreshEpochMs;
        def.displayEntityIds.addAll(view.displayEntityIds);
        return def;
    }
}
