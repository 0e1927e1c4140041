package net.alrinix.cobblemonleaderboards.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * The payload format of a wall board: what the server writes on the marker stand and the client
 * renderer reads back.
 */
public final class LeaderboardBoardEntity {
    private LeaderboardBoardEntity() {
    }

    /** Text values may use the "tr:key|arg…" encoding; null text is written as "". */
    public static CompoundTag buildPayload(String key, Direction facing, BlockPos anchor, int width, int height,
            int columns, int rows, String headerTitle, String headerSubtitle, String footer, ListTag lines) {
        CompoundTag payload = new CompoundTag();
        payload.putString("key", key);
        payload.putString("facing", facing.getName());
        payload.putInt("anchorX", anchor.getX());
        payload.putInt("anchorY", anchor.getY());
        payload.putInt("anchorZ", anchor.getZ());
        payload.putInt("width", width);
        payload.putInt("height", height);
        payload.putInt("columns", columns);
        payload.putInt("rows", rows);
        payload.putString("headerTitle", headerTitle == null ? "" : headerTitle);
        payload.putString("headerSubtitle", headerSubtitle == null ? "" : headerSubtitle);
        payload.putString("footer", footer == null ? "" : footer);
        payload.put("lines", lines);
        return payload;
    }

    /** The facing written by buildPayload; NORTH when it is missing or unknown. */
    public static Direction payloadFacing(CompoundTag payload) {
        Direction facing = Direction.byName(payload.getString("facing"));
        return facing == null ? Direction.NORTH : facing;
    }
}
