/*
 * Builds the record of an event definition's shared fields that is stored in PostgreSQL, and
 * checks whether a local definition still agrees with a stored record. Both factories go through
 * of, which copies the fields from the definition. The factories differ only in the enabled and
 * archived flags they pass.
 */
package net.alrinix.cobblemonleaderboards.network;

import java.util.Objects;

import net.alrinix.cobblemonleaderboards.event.EventLeaderboardDefinition;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardType;

/** A shared event definition as stored in PostgreSQL. */
public record GlobalEventDefinitionRecord(
        String eventId,
        String displayName,
        String description,
        LeaderboardType type,
        int hologramLineCount,
        long startEpochMs,
        long endEpochMs,
        boolean enabled,
        boolean archived,
        long createdAtEpochMs,
        long updatedAtEpochMs
) {
    /**
     * Keeps the definition's own enabled flag and never sets archived.
     */
    public static GlobalEventDefinitionRecord from(EventLeaderboardDefinition definition, long nowMs) {
        return of(definition, definition.enabled, false, nowMs);
    }

    /** The same definition, disabled and archived. */
    public static GlobalEventDefinitionRecord archivedFrom(EventLeaderboardDefinition definition, long nowMs) {
        return of(definition, false, true, nowMs);
    }

    /** True when the local definition holds the same shared fields as this record. */
    public boolean matches(EventLeaderboardDefinition definition) {
        // A null local description equals a stored "" here, through orEmpty. The event id,
        // archived, createdAt and updatedAt are not compared, so records that differ only in those
        // still match.
        return Objects.equals(displayName, definition.displayName)
                && Objects.equals(orEmpty(description), orEmpty(definition.description))
                && type == definition.type
                && hologramLineCount == definition.hologramLineCount
                && startEpochMs == definition.startEpochMs
                && endEpochMs == definition.endEpochMs
                && enabled == definition.enabled;
    }

    private static GlobalEventDefinitionRecord of(EventLeaderboardDefinition definition, boolean enabled, boolean archived, long nowMs) {
        // createdAt comes from the definition, while updatedAt is the caller's nowMs, so each
        // built record is stamped with the time it is made.
        return new GlobalEventDefinitionRecord(definition.id, definition.displayName, definition.description, definition.type,
                definition.hologramLineCount, definition.startEpochMs, definition.endEpochMs, enabled, archived,
                definition.createdAtEpochMs, nowMs);
    }

    // The database stores a missing description as "".
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
