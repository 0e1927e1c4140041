/*
 * Records on an entity which leaderboard, scope and line a hologram line belongs to, as one
 * prefixed tag. mark writes that tag, getMarker reads it back, and both go through the same encode
 * and decode format. The format is PREFIX, mode, scope, line index and key, joined by colons. The
 * key is URL-safe Base64 without padding, so colons in the key cannot upset the split.
 */
package net.alrinix.cobblemonleaderboards.display;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardDefinition.DisplayMode;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardScope;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public final class HologramMarkerHelper {
    private static final String PREFIX = "cobblemon_leaderboards:display:v2:";

    private HologramMarkerHelper() {
    }

    public static void mark(Entity entity, String key, LeaderboardScope scope, int lineIndex) {
        String expectedTag = encode(key, scope, lineIndex);
        int markerCount = 0;
        boolean expectedPresent = false;
        for (String tag : entity.getTags()) {
            if (tag.startsWith(PREFIX)) {
                markerCount++;
                expectedPresent |= tag.equals(expectedTag);
            }
        }
        // If exactly one prefixed tag exists and it is the expected one, nothing changes.
        // Otherwise every prefixed tag is removed and the new one added, so the entity ends with
        // exactly one marker.
        if (expectedPresent && markerCount == 1) {
            return;
        }
        // Loops over an array copy so that removing tags does not change the set being iterated.
        for (String tag : entity.getTags().toArray(String[]::new)) {
            if (tag.startsWith(PREFIX)) {
                entity.removeTag(tag);
            }
        }
        entity.addTag(expectedTag);
    }

    @Nullable
    public static Marker getMarker(Entity entity) {
        // Tags without the prefix or with a bad format decode to null and are passed over. The
        // first one that decodes wins.
        for (String tag : entity.getTags()) {
            Marker marker = decode(tag);
            if (marker != null) {
                return marker;
            }
        }
        return null;
    }

    static String encode(String key, LeaderboardScope scope, int lineIndex) {
        String encodedKey = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(key.getBytes(StandardCharsets.UTF_8));
        // A null scope is stored as LOCAL.
        LeaderboardScope resolvedScope = scope == null ? LeaderboardScope.LOCAL : scope;
        return PREFIX + DisplayMode.HOLOGRAM.name() + ":" + resolvedScope.name() + ":" + lineIndex + ":" + encodedKey;
    }

    @Nullable
    static Marker decode(String tag) {
        if (tag == null || !tag.startsWith(PREFIX)) {
            return null;
        }
        // Limit 4 keeps anything after the third colon in the key part. For example,
        // "…v2:HOLOGRAM:LOCAL:3:YWJj" splits into HOLOGRAM, LOCAL, 3 and YWJj, which decodes to
        // "abc".
        String[] parts = tag.substring(PREFIX.length()).split(":", 4);
        if (parts.length != 4) {
            return null;
        }
        // valueOf, parseInt (NumberFormatException) and Base64 decode all throw
        // IllegalArgumentException on bad input, so the single catch turns any malformed tag into
        // null.
        try {
            DisplayMode displayMode = DisplayMode.valueOf(parts[0]);
            LeaderboardScope scope = LeaderboardScope.valueOf(parts[1]);
            int lineIndex = Integer.parseInt(parts[2]);
            String key = new String(Base64.getUrlDecoder().decode(parts[3]), StandardCharsets.UTF_8);
            if (key.isBlank() || lineIndex < 0) {
                return null;
            }
            return new Marker(key, displayMode, scope, lineIndex);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public record Marker(String key, DisplayMode displayMode, LeaderboardScope scope, int lineIndex) {
        /**
         * Only hologram markers match, and key comparison ignores case.
         */
        public boolean matches(String expectedKey) {
            return displayMode == DisplayMode.HOLOGRAM && key.equalsIgnoreCase(expectedKey);
        }
    }
}
