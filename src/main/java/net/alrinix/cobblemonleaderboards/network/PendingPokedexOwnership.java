/*
 * Holds one queued Pokédex ownership record and converts it to and from NBT for the queue's save
 * and load. Identity is the player UUID and species id joined by key(), which the queue uses as
 * its map key.
 */
package net.alrinix.cobblemonleaderboards.network;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public record PendingPokedexOwnership(
        UUID playerUuid,
        String playerName,
        String speciesId,
        String serverId,
        long updatedAtEpochMs
) {
    /**
     * A later record for the same player and species produces the same key and so replaces the
     * queued one.
     */
    public String key() {
        return playerUuid + "|" + speciesId;
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("playerUuid", playerUuid);
        // Null strings are written as empty strings, so the tag always holds every string field.
        tag.putString("playerName", playerName == null ? "" : playerName);
        tag.putString("speciesId", speciesId == null ? "" : speciesId);
        tag.putString("serverId", serverId == null ? "" : serverId);
        tag.putLong("updatedAtEpochMs", updatedAtEpochMs);
        return tag;
    }

    /**
     * Returns null when the UUID is missing or the species id is blank, the same cases enqueue
     * rejects, so load skips such rows.
     */
    public static PendingPokedexOwnership fromTag(CompoundTag tag) {
        if (!tag.hasUUID("playerUuid")) {
            return null;
        }
        String speciesId = tag.getString("speciesId");
        if (speciesId.isBlank()) {
            return null;
        }
        return new PendingPokedexOwnership(
                tag.getUUID("playerUuid"),
                tag.getString("playerName"),
                speciesId,
                tag.getString("serverId"),
                tag.getLong("updatedAtEpochMs")
        );
    }
}
