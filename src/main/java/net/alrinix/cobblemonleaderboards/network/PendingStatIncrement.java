package net.alrinix.cobblemonleaderboards.network;

import java.util.UUID;

import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardType;
import net.minecraft.nbt.CompoundTag;

/**
 * One queued counter increase for a player, for the permanent totals (eventId null) or for one
 * global event.
 */
public record PendingStatIncrement(
        LeaderboardType type,
        String eventId,
        UUID playerUuid,
        String playerName,
        long delta,
        String serverId,
        long updatedAtEpochMs
) {
    /** "permanent|&lt;uuid&gt;|&lt;TYPE&gt;" or "event|&lt;eventId&gt;|&lt;uuid&gt;|&lt;TYPE&gt;". */
    public String key() {
        return isEventScoped()
                ? "event|" + eventId + "|" + playerUuid + "|" + type.name()
                : "permanent|" + playerUuid + "|" + type.name();
    }

    public boolean isEventScoped() {
        return eventId != null && !eventId.isBlank();
    }

    /** Adds the deltas and keeps the newer name and time. */
    public PendingStatIncrement merge(long delta, String playerName, long updatedAtEpochMs) {
        boolean newer = updatedAtEpochMs >= this.updatedAtEpochMs;
        return new PendingStatIncrement(type, eventId, playerUuid,
                newer ? playerName : this.playerName,
                this.delta + delta,
                serverId,
                newer ? updatedAtEpochMs : this.updatedAtEpochMs);
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.putString("type", type.name());
        // A permanent increment is written with an empty event id.
        tag.putString("eventId", eventId == null ? "" : eventId);
        tag.putUUID("playerUuid", playerUuid);
        tag.putString("playerName", playerName == null ? "" : playerName);
        tag.putLong("delta", delta);
        tag.putString("serverId", serverId == null ? "" : serverId);
        tag.putLong("updatedAtEpochMs", updatedAtEpochMs);
        return tag;
    }

    /** Null for a row without a UUID, with an unknown type or with a delta of 0 or less. */
    public static PendingStatIncrement fromTag(CompoundTag tag) {
        if (!tag.hasUUID("playerUuid") || tag.getLong("delta") <= 0L) {
            return null;
        }
        LeaderboardType type;
        try {
            type = LeaderboardType.valueOf(tag.getString("type"));
        } catch (IllegalArgumentException e) {
            return null;
        }
        String eventId = tag.getString("eventId");
        return new PendingStatIncrement(
                type,
                eventId.isBlank() ? null : eventId,
                tag.getUUID("playerUuid"),
                tag.getString("playerName"),
                tag.getLong("delta"),
                tag.getString("serverId"),
                tag.getLong("updatedAtEpochMs")
        );
    }
}
