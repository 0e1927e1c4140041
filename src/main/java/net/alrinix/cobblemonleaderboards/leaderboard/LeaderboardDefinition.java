package net.alrinix.cobblemonleaderboards.leaderboard;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.alrinix.cobblemonleaderboards.service.LeaderboardService;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * A placed leaderboard: where it is, what it ranks and how it is shown. Fields are mutable because
 * the refresh and display code update the refresh time and the display entity ids in place.
 */
public final class LeaderboardDefinition {
    public String key;
    public String dimension;
    public BlockPos min;
    public BlockPos max;
    public Direction facing;
    public Direction mountedFacing;
    public LeaderboardType type;
    public DisplayMode mode;
    public int hologramLineCount;
    public BoardStyle boardStyle;
    public long lastRefreshEpochMs;
    public List<UUID> displayEntityIds;
    public LeaderboardScope scope;
    public SourceType sourceType;
    public String sourcePresetId;
    public String sourcePresetVersion;

    /**
     * A null style becomes the defaults. The id list is kept as given (not copied), so it must be
     * mutable and callers may share it on purpose.
     */
    public LeaderboardDefinition(String key, String dimension, BlockPos min, BlockPos max, Direction facing,
            Direction mountedFacing, LeaderboardType type, DisplayMode mode, int hologramLineCount,
            BoardStyle boardStyle, long lastRefreshEpochMs, List<UUID> displayEntityIds, LeaderboardScope scope,
            SourceType sourceType, String sourcePresetId, String sourcePresetVersion) {
        this.key = key;
        this.dimension = dimension;
        this.min = min;
        this.max = max;
        this.facing = facing;
        this.mountedFacing = mountedFacing;
        this.type = type;
        this.mode = mode;
        this.hologramLineCount = hologramLineCount;
        this.boardStyle = boardStyle == null ? BoardStyle.defaults() : boardStyle;
        this.lastRefreshEpochMs = lastRefreshEpochMs;
        this.displayEntityIds = displayEntityIds;
        this.scope = scope;
        this.sourceType = sourceType;
        this.sourcePresetId = sourcePresetId;
        this.sourcePresetVersion = sourcePresetVersion;
    }

    /** Inclusive block count along the wall: X for a north or south mounting face, Z for east or west. */
    public int width() {
        return switch (mountedFacing) {
            case EAST, WEST -> Math.abs(max.getZ() - min.getZ()) + 1;
            default -> Math.abs(max.getX() - min.getX()) + 1;
        };
    }

    /** Inclusive block count along Y. */
    public int height() {
        return Math.abs(max.getY() - min.getY()) + 1;
    }

    public static int clampHologramLineCount(int lineCount) {
        return Math.max(1, Math.min(LeaderboardService.MAX_ENTRIES, lineCount));
    }

    public boolean isPresetManaged() {
        return sourceType == SourceType.PRESET;
    }

    /** A copy (with its own id list) marked as managed by the given preset and version. */
    public LeaderboardDefinition withPresetSource(String presetId, String version) {
        return new LeaderboardDefinition(key, dimension, min, max, facing, mountedFacing, type, mode,
                hologramLineCount, boardStyle, lastRefreshEpochMs, new ArrayList<>(displayEntityIds), scope,
                SourceType.PRESET, presetId, version);
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.putString("key", key);
        tag.putString("dimension", dimension);
        tag.put("min", posToTag(min));
        tag.put("max", posToTag(max));
        tag.putString("facing", facing.getName());
        tag.putString("mountedFacing", mountedFacing.getName());
        tag.putString("type", type.name());
        tag.putString("mode", mode.name());
        tag.putInt("hologramLineCount", hologramLineCount);
        tag.put("boardStyle", boardStyle.toTag());
        tag.putLong("lastRefreshEpochMs", lastRefreshEpochMs);
        ListTag ids = new ListTag();
        for (UUID id : displayEntityIds) {
            ids.add(StringTag.valueOf(id.toString()));
        }
        tag.put("displayEntityIds", ids);
        tag.putString("scope", scope.name());
        tag.putString("sourceType", sourceType.name());
        // Absent preset fields stay absent, so they load back as null.
        if (sourcePresetId != null) {
            tag.putString("sourcePresetId", sourcePresetId);
        }
        if (sourcePresetVersion != null) {
            tag.putString("sourcePresetVersion", sourcePresetVersion);
        }
        return tag;
    }

    public static LeaderboardDefinition fromTag(CompoundTag tag) {
        List<UUID> ids = new ArrayList<>();
        ListTag idList = tag.getList("displayEntityIds", Tag.TAG_STRING);
        for (int i = 0; i < idList.size(); i++) {
            ids.add(UUID.fromString(idList.getString(i)));
        }
        return new LeaderboardDefinition(
                tag.getString("key"),
                tag.getString("dimension"),
                posFromTag(tag.getCompound("min")),
                posFromTag(tag.getCompound("max")),
                directionOrNorth(tag.getString("facing")),
                directionOrNorth(tag.getString("mountedFacing")),
                LeaderboardType.valueOf(tag.getString("type")),
                DisplayMode.valueOf(tag.getString("mode")),
                tag.getInt("hologramLineCount"),
                BoardStyle.fromTag(tag.getCompound("boardStyle")),
                tag.getLong("lastRefreshEpochMs"),
                ids,
                LeaderboardScope.valueOf(tag.getString("scope")),
                SourceType.valueOf(tag.getString("sourceType")),
                tag.contains("sourcePresetId") ? tag.getString("sourcePresetId") : null,
                tag.contains("sourcePresetVersion") ? tag.getString("sourcePresetVersion") : null
        );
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

    private static Direction directionOrNorth(String name) {
        Direction direction = Direction.byName(name);
        return direction == null ? Direction.NORTH : direction;
    }

    public enum DisplayMode {
        BOARD,
        HOLOGRAM
    }

    /** MANUAL boards are placed by commands; PRESET boards come from a config preset file. */
    public enum SourceType {
        MANUAL,
        PRESET
    }
}
