/*
 * Creates, updates and removes the in-world entities that show leaderboards. A hologram is a
 * column of invisible armor stands whose custom names hold the text. A board is one marker armor
 * stand carrying an NBT payload that describes the board. The file also handles temporary
 * per-owner board previews. The ensure-and-update entry points pick the mode and reconcile tracked
 * ids with nearby tagged stands. They then position the entities, write their text or payload, and
 * record the surviving UUIDs in displayEntityIds. Preview ids are kept per dimension in static
 * sets, which a one-time full-level scan fills before they are first read.
 */
package net.alrinix.cobblemonleaderboards.display;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.alrinix.cobblemonleaderboards.CobblemonLeaderboards;
import net.alrinix.cobblemonleaderboards.client.BoardLayout;
import net.alrinix.cobblemonleaderboards.config.LeaderboardsConfig;
import net.alrinix.cobblemonleaderboards.event.EventLeaderboardDefinition;
import net.alrinix.cobblemonleaderboards.event.EventLeaderboardStatus;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardDefinition;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardEntry;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardScope;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardSnapshot;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardType;
import net.alrinix.cobblemonleaderboards.network.NetworkDatabaseService;
import net.alrinix.cobblemonleaderboards.service.ClientBoardCapabilityTracker;
import net.alrinix.cobblemonleaderboards.text.ServerText;
import net.alrinix.cobblemonleaderboards.world.LeaderboardBoardEntity;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Static-only helper: the private constructor blocks instantiation, and all of its state lives in
 * static fields.
 */
public final class DisplayManager {
    /**
     * The sweeps in removeAll, reconcileHologramLines and the board searches only act on stands
     * carrying this tag, so untagged armor stands are left alone.
     */
    public static final String ENTITY_TAG = "cobblemon_leaderboards_display";
    /**
     * Marks preview markers; the owner's UUID string is added as a second tag, which
     * resolvePreviewOwner and clearBoardPreview read back.
     */
    public static final String PREVIEW_TAG = "cobblemon_leaderboards_preview";
    /**
     * Volatile, so a toggle made on one thread is seen by the next buildEntries call on another;
     * when true, buildEntries ignores snapshots and returns generated rows.
     */
    private static volatile boolean debugFakeEntriesEnabled = false;
    /**
     * Prefix for strings built by encodeTranslatable: a translation key followed by '|'-separated
     * arguments, stored in board payloads instead of resolved text.
     */
    private static final String TRANSLATABLE_PREFIX = "tr:";
    /**
     * In-memory index of preview marker UUIDs per dimension; it starts empty after a restart, so
     * hydratePreviews fills it from the world once.
     */
    private static final Map<ResourceKey<Level>, Set<UUID>> previewIdsByLevel = new HashMap<>();
    /**
     * Dimensions whose preview set has already been filled; membership makes hydratePreviews a
     * no-op.
     */
    private static final Set<ResourceKey<Level>> hydratedPreviewLevels = new HashSet<>();
    /**
     * Base radius for shouldRefreshDisplays; the region's largest extent is added on top of it.
     */
    private static final double ACTIVE_REFRESH_RANGE_BLOCKS = 192.0;

    private DisplayManager() {}

    /**
     * Board mode hands off entirely; hologram mode reconciles lines with spawning enabled, then
     * moves each line into its slot and writes its name.
     */
    public static void ensureAndUpdateDisplays(ServerLevel level, LeaderboardDefinition def, LeaderboardSnapshot snapshot) {
        if (def.mode == LeaderboardDefinition.DisplayMode.BOARD) {
            ensureAndUpdateBoard(level, def, snapshot);
            return;
        }

        // Header plus visible body rows plus footer; for 15 configured lines that is 1 + 8 + 1 =
        // 10 stands.
        int required = 1 + computeHologramVisibleRows(def) + 1;
        // spawnMissing is true, and spawnHologramLine throws rather than returning null, so the
        // list has every slot that updateText indexes up to the footer.
        List<ArmorStand> displays = reconcileHologramLines(level, def, required, true).displays();
        updateTransformsHologram(def, displays);
        updateText(level, def, snapshot, displays);
    }

    /**
     * Same flow as ensureAndUpdateDisplays, except that sizing and positioning use the definition
     * from toDisplayDefinition, while the text comes from the event definition and its status.
     */
    public static void ensureAndUpdateEventDisplays(ServerLevel level, EventLeaderboardDefinition def, LeaderboardSnapshot snapshot, EventLeaderboardStatus status) {
        LeaderboardDefinition displayDefinition = def.toDisplayDefinition();

        if (displayDefinition.mode == LeaderboardDefinition.DisplayMode.BOARD) {
            ensureAndUpdateEventBoard(level, def, snapshot, status);
            return;
        }

        int required = 1 + computeHologramVisibleRows(displayDefinition) + 1;
        List<ArmorStand> displays = reconcileHologramLines(level, displayDefinition, required, true).displays();
        updateTransformsHologram(displayDefinition, displays);
        updateEventText(level, def, snapshot, status, displays);
        // Reconciliation wrote the line ids into displayDefinition; this call carries runtime
        // state from it back onto def, so it has to run after reconciliation.
        def.copyRuntimeFrom(displayDefinition);
    }

    /**
     * Light path that rewrites only the hologram footer's timing text, using the ids stored by the
     * last reconciliation.
     */
    public static void updateFootersOnly(ServerLevel level, LeaderboardDefinition def) {
        // Board payloads carry lastRefreshEpochMs, refreshIntervalMs and liveFooter, so there is
        // no footer stand to rewrite in board mode.
        if (def.mode == LeaderboardDefinition.DisplayMode.BOARD) {
            return;
        }

        int visibleRows = computeHologramVisibleRows(def);
        // The footer sits right after the body rows: with 5 visible rows it is index 6.
        int footerIndex = 1 + visibleRows;

        // The list can be shorter, for instance after reconcileHologramEntities ran without
        // spawning, so a missing footer is skipped rather than indexed.
        if (def.displayEntityIds.size() > footerIndex) {
            Entity e = level.getEntity(def.displayEntityIds.get(footerIndex));
            if (e instanceof ArmorStand as) {
                setCustomNameIfChanged(as, buildRefreshFooterComponent(level, def), true);
            }
        }
    }

    /**
     * Event variant of updateFootersOnly; the footer text follows the status, either a countdown
     * to start or end or a fixed ended or disabled text.
     */
    public static void updateEventFootersOnly(ServerLevel level, EventLeaderboardDefinition def, EventLeaderboardStatus status) {
        if (def.mode == LeaderboardDefinition.DisplayMode.BOARD)
            return;

        LeaderboardDefinition displayDefinition = def.toDisplayDefinition();
        int visibleRows = computeHologramVisibleRows(displayDefinition);
        int footerIndex = 1 + visibleRows;

        if (def.displayEntityIds.size() > footerIndex) {
            Entity e = level.getEntity(def.displayEntityIds.get(footerIndex));
            if (e instanceof ArmorStand as) {
                setCustomNameIfChanged(as, buildEventFooterComponent(level, def, status), true);
            }
        }
    }

    /**
     * Replaces this owner's preview with a fresh marker showing instruction lines; nothing is
     * spawned when the capability check fails for the board's area or the marker cannot be
     * created.
     */
    public static void showBoardPreview(ServerLevel level, UUID owner, LeaderboardDefinition def, String title, String subtitle) {
        // Runs first, so the owner's earlier previews in this level are removed; it also hydrates
        // the preview index before trackPreview marks the dimension as hydrated.
        clearBoardPreview(level, owner);

        if (!ClientBoardCapabilityTracker.shouldDisplayBoard(level, displayCenter(def), displayWidth(def), displayHeight(def), displayDepth(def)))
            return;

        ArmorStand preview = BoardMarkerHelper.createMarker(level);
        if (preview == null)
            return;

        preview.addTag(PREVIEW_TAG);
        preview.addTag(owner.toString());
        applyBoardPosition(preview, def);
        BoardMarkerHelper.setPayload(preview, buildPreviewPayload(owner, def, title, subtitle));
        level.addFreshEntity(preview);
        // Registers the id, so later clear and cleanup passes find the preview without scanning
        // the level.
        trackPreview(level, preview.getUUID());
    }

    /**
     * Discards this owner's preview markers in the level and prunes ids that no longer resolve to
     * an armor stand.
     */
    public static void clearBoardPreview(ServerLevel level, UUID owner) {
        hydratePreviews(level);
        String ownerTag = owner.toString();
        Set<UUID> previewIds = previewIds(level);
        if (previewIds.isEmpty())
            return;

        // Iterates over a copy because ids are removed from the live set inside the loop.
        for (UUID previewId : new ArrayList<>(previewIds)) {
            Entity entity = level.getEntity(previewId);
            if (entity instanceof ArmorStand boardEntity) {
                // Previews of other owners stay tracked and untouched.
                if (!boardEntity.getTags().contains(PREVIEW_TAG) || !boardEntity.getTags().contains(ownerTag))
                    continue;

                boardEntity.discard();
                previewIds.remove(previewId);
                continue;
            }

            // The id no longer resolves to an armor stand (the entity is gone or not currently
            // loaded), so only the tracking entry is dropped.
            previewIds.remove(previewId);
        }
    }

    /**
     * Periodic pass over the tracked previews. A preview is discarded if its payload is missing,
     * its owner is offline or unsupported, it has expired, or the area check fails. Each survivor
     * gets its footer countdown refreshed.
     */
    public static void updateAndCleanupPreviews(ServerLevel level, long now) {
        hydratePreviews(level);
        Set<UUID> previewIds = previewIds(level);
        if (previewIds.isEmpty())
            return;

        for (UUID previewId : new ArrayList<>(previewIds)) {
            Entity entityRef = level.getEntity(previewId);
            if (!(entityRef instanceof ArmorStand entity) || !entity.getTags().contains(PREVIEW_TAG)) {
                previewIds.remove(previewId);
                continue;
            }

            CompoundTag payload = BoardMarkerHelper.getPayload(entity);
            // A marker without a payload has no expiry or size to check, so it is removed.
            if (payload == null || payload.isEmpty()) {
                entity.discard();
                previewIds.remove(previewId);
                continue;
            }

            ServerPlayer owner = resolvePreviewOwner(level, entity);
            if (owner == null || !ClientBoardCapabilityTracker.isSupported(owner)) {
                entity.discard();
                previewIds.remove(previewId);
                continue;
            }

            // An absent or zero expiry reads as 0 and never expires by time; with expiresAt 60000,
            // a pass at now 60000 already discards the preview.
            long expiresAt = payload.getLong("previewExpiresAt");
            if (expiresAt > 0L && now >= expiresAt) {
                entity.discard();
                previewIds.remove(previewId);
                continue;
            }

            // The area check uses the stored payload sizes, each raised to at least 1.
            if (!ClientBoardCapabilityTracker.shouldDisplayBoard(level, entity.position(), Math.max(1, payload.getInt("width")), Math.max(1, payload.getInt("height")), Math.max(1, payload.getInt("width")))) {
                entity.discard();
                previewIds.remove(previewId);
                continue;
            }

            // With expiresAt 90000 and now 60000, the footer shows 30000 ms formatted by the
            // config's duration formatter.
            long remainingMs = Math.max(0L, expiresAt - now);
            String newFooter = encodeTranslatable("cobblemon_leaderboards.board.preview.footer", LeaderboardsConfig.formatDurationMs(remainingMs));
            // The payload is rewritten only when the formatted text changes, so passes that
            // produce the same displayed value write nothing.
            if (newFooter.equals(payload.getString("footer")))
                continue;

            // The edit goes into a copy that is then set, rather than into the tag returned by
            // getPayload.
            CompoundTag copy = payload.copy();
            copy.putString("footer", newFooter);
            BoardMarkerHelper.setPayload(entity, copy);
        }
    }

    // Hologram
    private static ArmorStand spawnHologramLine(ServerLevel level, String key, LeaderboardScope scope, int lineIndex) {
        // Spawns one invisible, gravity-free stand whose visible custom name is the line text. It
        // is tagged and marked with key, scope and slot so reconciliation can match it. A null
        // create throws because callers index the returned line.
        ArmorStand as = EntityType.ARMOR_STAND.create(level);
        if (as == null)
            throw new IllegalStateException("ArmorStand entity type failed to create.");
        as.setNoGravity(true);
        as.setInvisible(true);
        as.setCustomNameVisible(true);
        as.addTag(ENTITY_TAG);
        HologramMarkerHelper.mark(as, key, scope, lineIndex);
        level.addFreshEntity(as);
        return as;
    }

    /**
     * @return the number of duplicate or invalid hologram line entities that were removed.
     */
    public static int reconcileHologramEntities(ServerLevel level, LeaderboardDefinition def) {
        // Non-hologram definitions have no lines. Missing slots are not respawned here, so
        // displayEntityIds may end up shorter than the slot count.
        if (def.mode != LeaderboardDefinition.DisplayMode.HOLOGRAM)
            return 0;

        int required = 1 + computeHologramVisibleRows(def) + 1;
        return reconcileHologramLines(level, def, required, false).removedDuplicates();
    }

    /**
     * Accepts a stand only if the definition is in hologram mode, the marker's key matches and its
     * slot exists for the current row count. It must also lie within squared distance 0.2 (about
     * 0.45 blocks) of that slot.
     */
    public static boolean isExpectedHologramEntity(LeaderboardDefinition def, ArmorStand entity, HologramMarkerHelper.Marker marker) {
        if (def == null || def.mode != LeaderboardDefinition.DisplayMode.HOLOGRAM
                || marker == null || !marker.matches(def.key))
            return false;

        int required = 1 + computeHologramVisibleRows(def) + 1;
        return marker.lineIndex() < required
                && entity.position().distanceToSqr(hologramLinePosition(def, marker.lineIndex())) <= 0.2;
    }

    /**
     * Gathers tracked and nearby stands, keeps one stand per slot and discards the surplus. It
     * then optionally spawns the missing slots and rewrites displayEntityIds in slot order.
     */
    private static HologramReconcileResult reconcileHologramLines(ServerLevel level, LeaderboardDefinition def, int required, boolean spawnMissing) {
        // Requests the display's chunks first, so that the id lookups and box search below run
        // against loaded chunks.
        ensureDisplayChunksLoaded(level, def);

        // Tracked ids are resolved directly as well as found by the box search, so a tracked stand
        // that moved outside the box is still considered and later moved back.
        Set<UUID> trackedIds = new HashSet<>(def.displayEntityIds);
        Map<UUID, ArmorStand> candidatesById = new HashMap<>();
        for (UUID id : trackedIds) {
            Entity entity = level.getEntity(id);
            if (entity instanceof ArmorStand as)
                candidatesById.put(id, as);
        }

        // The map is keyed by UUID, so a stand found both ways appears only once.
        for (ArmorStand armorStand : level.getEntitiesOfClass(ArmorStand.class, hologramSearchBox(def)))
            candidatesById.put(armorStand.getUUID(), armorStand);

        List<ArmorStand> candidates = new ArrayList<>(candidatesById.values());

        // The order decides which duplicate survives: tracked stands first, then marked ones, then
        // by UUID for a stable result. The first stand to claim a slot keeps it.
        candidates.sort(Comparator.comparing((ArmorStand entity) -> !trackedIds.contains(entity.getUUID()))
                .thenComparing(entity -> HologramMarkerHelper.getMarker(entity) == null)
                .thenComparing(Entity::getUUID));

        Map<Integer, ArmorStand> retainedByLine = new HashMap<>();
        int removed = 0;

        for (ArmorStand candidate : candidates) {
            // Skips stands that are not display lines: untagged ones, previews, and board markers,
            // which carry a payload.
            if (!candidate.getTags().contains(ENTITY_TAG)
                    || candidate.getTags().contains(PREVIEW_TAG)
                    || BoardMarkerHelper.getPayload(candidate) != null)
                continue;

            HologramMarkerHelper.Marker marker = HologramMarkerHelper.getMarker(candidate);
            int lineIndex;
            if (marker != null) {
                // A marker with another key belongs to a different leaderboard, so the stand is
                // left alone.
                if (!marker.matches(def.key))
                    continue;
                lineIndex = marker.lineIndex();
            } else {
                // Unmarked lines are matched only by their expected slot position.
                lineIndex = nearestHologramLine(def, candidate.position(), required);
                if (lineIndex < 0)
                    continue;
            }

            // Discards stands whose slot no longer exists and second claimants of a taken slot.
            // Lowering the count from 15 to 5 lines cuts the slots from 10 to 7, so stands at
            // indexes 7 to 9 are removed.
            if (lineIndex >= required || retainedByLine.containsKey(lineIndex)) {
                candidate.discard();
                removed++;
                continue;
            }

            // Re-marking also turns an unmarked positional match into a keyed one.
            HologramMarkerHelper.mark(candidate, def.key, def.scope, lineIndex);
            retainedByLine.put(lineIndex, candidate);
        }

        List<ArmorStand> displays = new ArrayList<>(required);
        List<UUID> reconciledIds = new ArrayList<>(required);
        // Builds the output in slot order, so index 0 is the header and the last index is the
        // footer when no slot is missing.
        for (int lineIndex = 0; lineIndex < required; lineIndex++) {
            ArmorStand retained = retainedByLine.get(lineIndex);
            // When spawnMissing is false a gap is skipped, so later slots shift down in the
            // returned list.
            if (retained == null && spawnMissing)
                retained = spawnHologramLine(level, def.key, def.scope, lineIndex);
            if (retained == null)
                continue;

            displays.add(retained);
            reconciledIds.add(retained.getUUID());
        }

        // Replaces the tracked ids with exactly the kept and spawned lines.
        def.displayEntityIds.clear();
        def.displayEntityIds.addAll(reconciledIds);

        if (removed > 0)
            CobblemonLeaderboards.LOGGER.warn("Removed {} duplicate or invalid hologram line(s) for leaderboard '{}'.", removed, def.key);

        return new HologramReconcileResult(displays, removed);
    }

    /**
     * Returns the slot nearest the point by squared distance, or -1 when even the nearest is
     * farther than 0.2 squared. Slots are 0.25 blocks apart, so a stand between two slots goes to
     * the nearer one.
     */
    private static int nearestHologramLine(LeaderboardDefinition def, Vec3 position, int required) {
        int nearest = -1;
        double nearestDistance = Double.MAX_VALUE;
        for (int lineIndex = 0; lineIndex < required; lineIndex++) {
            double distance = position.distanceToSqr(hologramLinePosition(def, lineIndex));
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = lineIndex;
            }
        }

        // Fallback for stands without a marker. Lines spawned here always carry
        // HologramMarkerHelper's marker and are matched by key.
        return nearestDistance <= 0.2 ? nearest : -1;
    }

    /**
     * Lines in slot order, plus how many stands were discarded.
     */
    private static record HologramReconcileResult(List<ArmorStand> displays, int removedDuplicates) {}

    /**
     * Box from the footer slot (lowest) to the header slot (highest), padded by 0.6 on every side;
     * all slots share x and z, so it is a 1.2-wide column.
     */
    private static AABB hologramSearchBox(LeaderboardDefinition def) {
        int required = 1 + computeHologramVisibleRows(def) + 1;
        Vec3 bottom = hologramLinePosition(def, required - 1);
        Vec3 top = hologramLinePosition(def, 0);
        return new AABB(bottom.x - 0.6, bottom.y - 0.6, bottom.z - 0.6, top.x + 0.6, top.y + 0.6, top.z + 0.6);
    }

    /**
     * Removes every entity of a definition: tracked ids first, then a sweep for untracked
     * leftovers. Holograms are swept in their column and boards in their region inflated by 6
     * blocks.
     */
    public static void removeAll(ServerLevel level, LeaderboardDefinition def) {
        ensureDisplayChunksLoaded(level, def);

        for (UUID id : def.displayEntityIds) {
            Entity e = level.getEntity(id);
            if (e != null)
                e.discard();
        }
        def.displayEntityIds.clear();

        if (def.mode == LeaderboardDefinition.DisplayMode.HOLOGRAM) {
            for (ArmorStand entity : level.getEntitiesOfClass(ArmorStand.class, hologramSearchBox(def))) {
                // Board markers in the column are skipped; only lines marked with this key or
                // unmarked stands sitting on a slot are discarded.
                if (!entity.getTags().contains(ENTITY_TAG)
                        || BoardMarkerHelper.getPayload(entity) != null)
                    continue;

                HologramMarkerHelper.Marker marker = HologramMarkerHelper.getMarker(entity);
                if ((marker != null && marker.matches(def.key)) || (marker == null
                        && nearestHologramLine(def, entity.position(), 1 + computeHologramVisibleRows(def) + 1) >= 0))
                    entity.discard();
            }
            return;
        }

        // Same search box that the board update path uses.
        AABB box = aabbFrom(def.min, def.max).inflate(6.0);
        for (ArmorStand e : level.getEntitiesOfClass(ArmorStand.class, box)) {
            if (e.getTags().contains(ENTITY_TAG) && BoardMarkerHelper.matchesKey(e, def.key))
                e.discard();
        }
    }

    /**
     * Grid size depends only on width and height; its capacity is the number of entry cells.
     */
    private static BoardLayout.GridDimensions computeBoardGrid(LeaderboardDefinition def) {
        return BoardLayout.maxGridForBoard(def.width(), def.height());
    }

    /**
     * Up to 10 lines take one row each; above that they are paired in two columns, so 11 lines
     * give 6 rows and 20 give 10.
     */
    private static int computeHologramVisibleRows(LeaderboardDefinition def) {
        int lineCount = LeaderboardDefinition.clampHologramLineCount(def.hologramLineCount);
        return lineCount <= 10 ? lineCount : (lineCount + 1) / 2;
    }

    // Board
    private static void ensureAndUpdateBoard(ServerLevel level, LeaderboardDefinition def, LeaderboardSnapshot snapshot) {
        // Boards are shown only when the capability check passes for the area; otherwise any
        // marker with this key near the region is removed.
        if (!ClientBoardCapabilityTracker.shouldDisplayBoard(level, displayCenter(def), displayWidth(def), displayHeight(def), displayDepth(def))) {
            removeBoardEntity(level, def.key, aabbFrom(def.min, def.max).inflate(6.0));
            return;
        }

        ArmorStand existing = null;
        boolean duplicateFound = false;
        // Searches the mounted region plus 6 blocks each way, the same box used for removal.
        AABB search = aabbFrom(def.min, def.max).inflate(6.0);
        List<ArmorStand> boards = level.getEntitiesOfClass(ArmorStand.class, search);
        // The first matching marker is kept provisionally and any further one is discarded.
        for (ArmorStand b : boards) {
            if (!b.getTags().contains(ENTITY_TAG) || !BoardMarkerHelper.matchesKey(b, def.key))
                continue;
            if (existing == null) {
                existing = b;
            } else {
                duplicateFound = true;
                b.discard();
            }
        }

        // On duplicates the kept marker is discarded too, so one fresh marker is built below
        // instead of reusing an ambiguous one.
        if (duplicateFound) {
            if (existing != null) {
                existing.discard();
                existing = null;
            }
            CobblemonLeaderboards.LOGGER.warn("Detected duplicate leaderboard board entities for key '{}'. Rebuilding display entity.", def.key);
        }

        // A new marker gets its position and payload before addFreshEntity, so it enters the world
        // complete.
        if (existing == null) {
            existing = BoardMarkerHelper.createMarker(level);
            if (existing == null)
                return;
            applyBoardPosition(existing, def);
            CompoundTag newPayload = buildBoardPayload(def, snapshot);
            BoardMarkerHelper.setPayload(existing, newPayload);
            level.addFreshEntity(existing);
            setBoardDisplayId(def, existing.getUUID());
            return;
        }

        // The position is reapplied on every update, so a changed mounting or size moves the
        // marker.
        applyBoardPosition(existing, def);
        CompoundTag newPayload = buildBoardPayload(def, snapshot);
        CompoundTag previousPayload = BoardMarkerHelper.getPayload(existing);
        // The payload is replaced only when it differs from the stored one.
        if (!Objects.equals(previousPayload, newPayload))
            BoardMarkerHelper.setPayload(existing, newPayload);

        // Leaves displayEntityIds holding exactly this marker's id.
        setBoardDisplayId(def, existing.getUUID());
    }

    /**
     * Event counterpart of ensureAndUpdateBoard, keyed by def.displayKey() and sized and
     * positioned through toDisplayDefinition().
     */
    private static void ensureAndUpdateEventBoard(ServerLevel level, EventLeaderboardDefinition def, LeaderboardSnapshot snapshot, EventLeaderboardStatus status) {
        LeaderboardDefinition displayDefinition = def.toDisplayDefinition();

        if (!ClientBoardCapabilityTracker.shouldDisplayBoard(level, displayCenter(displayDefinition), displayWidth(displayDefinition), displayHeight(displayDefinition), displayDepth(displayDefinition))) {
            removeBoardEntity(level, def.displayKey(), aabbFrom(def.min, def.max).inflate(6.0));
            return;
        }

        ArmorStand existing = null;
        boolean duplicateFound = false;
        AABB search = aabbFrom(def.min, def.max).inflate(6.0);
        List<ArmorStand> boards = level.getEntitiesOfClass(ArmorStand.class, search);
        for (ArmorStand board : boards) {
            if (!board.getTags().contains(ENTITY_TAG) || !BoardMarkerHelper.matchesKey(board, def.displayKey()))
                continue;
            if (existing == null) {
                existing = board;
            } else {
                duplicateFound = true;
                board.discard();
            }
        }

        if (duplicateFound) {
            if (existing != null) {
                existing.discard();
                existing = null;
            }
            CobblemonLeaderboards.LOGGER.warn("Detected duplicate event leaderboard board entities for key '{}'. Rebuilding display entity.", def.displayKey());
        }

        if (existing == null) {
            existing = BoardMarkerHelper.createMarker(level);
            if (existing == null)
                return;
            applyBoardPosition(existing, def.toDisplayDefinition());
            CompoundTag newPayload = buildEventBoardPayload(def, snapshot, status);
            BoardMarkerHelper.setPayload(existing, newPayload);
            level.addFreshEntity(existing);
            setBoardDisplayId(def, existing.getUUID());
            return;
        }

        applyBoardPosition(existing, def.toDisplayDefinition());
        CompoundTag newPayload = buildEventBoardPayload(def, snapshot, status);
        CompoundTag previousPayload = BoardMarkerHelper.getPayload(existing);
        if (!Objects.equals(previousPayload, newPayload))
            BoardMarkerHelper.setPayload(existing, newPayload);

        setBoardDisplayId(def, existing.getUUID());
    }

    /**
     * Leaves the list alone when it already holds only this id; otherwise replaces it with that
     * single id.
     */
    private static void setBoardDisplayId(LeaderboardDefinition def, UUID displayId) {
        if (def.displayEntityIds.size() == 1 && def.displayEntityIds.getFirst().equals(displayId))
            return;

        def.displayEntityIds.clear();
        def.displayEntityIds.add(displayId);
    }

    /**
     * Same as the other overload, for event definitions.
     */
    private static void setBoardDisplayId(EventLeaderboardDefinition def, UUID displayId) {
        if (def.displayEntityIds.size() == 1 && def.displayEntityIds.getFirst().equals(displayId))
            return;

        def.displayEntityIds.clear();
        def.displayEntityIds.add(displayId);
    }

    /**
     * One string per grid cell, filled in rank order and padded with empty strings up to capacity.
     * Header keys, style, mode, scope, source type and refresh timing are added on top.
     */
    private static CompoundTag buildBoardPayload(LeaderboardDefinition def, LeaderboardSnapshot snapshot) {
        BoardLayout.GridDimensions grid = computeBoardGrid(def);
        int columns = grid.columns();
        int rows = grid.rows();
        int total = grid.capacity();
        ListTag lines = new ListTag();
        List<LeaderboardLineData> entries = buildEntries(snapshot, total);
        // Takes the newer of the two times; a last refresh at 1000 and a snapshot calculated at
        // 1500 give 1500.
        long displayRefreshEpochMs = Math.max(def.lastRefreshEpochMs, snapshot.calculatedAtEpochMs());
        for (int i = 0; i < total; i++) {
            if (i < entries.size()) {
                LeaderboardLineData line = entries.get(i);
                lines.add(StringTag.valueOf(formatLine(snapshot.type(), line.rank(), line.name(), line.value())));
            } else {
                lines.add(StringTag.valueOf(""));
            }
        }
        // mountedFacing picks the anchor corner, while facing is passed to the payload separately.
        BlockPos anchorPos = computeAnchor(def.min, def.max, def.mountedFacing);
        CompoundTag payload = LeaderboardBoardEntity.buildPayload(
                def.key,
                def.facing,
                anchorPos,
                def.width(),
                def.height(),
                columns,
                rows,
                encodeTranslatable("cobblemon_leaderboards.board.header.title"),
                encodeTranslatable(snapshot.type().translationKey()),
                "",
                lines
        );
        payload.put("style", def.boardStyle.toTag());
        payload.putString("displayType", def.mode.name());
        payload.putString("scope", def.scope.name());
        payload.putString("sourceType", def.sourceType.name());
        // Together with refreshIntervalMs and liveFooter, these timing fields stand in for footer
        // text; the footer string itself is left empty.
        payload.putLong("lastRefreshEpochMs", displayRefreshEpochMs);
        payload.putLong("refreshIntervalMs", LeaderboardsConfig.refreshIntervalMs());
        payload.putBoolean("liveFooter", true);
        return payload;
    }

    /**
     * Same layout as buildBoardPayload, but the title carries the event name and the payload adds
     * the status and start and end times. liveFooterMode is set to event, and no sourceType is
     * written.
     */
    private static CompoundTag buildEventBoardPayload(EventLeaderboardDefinition def, LeaderboardSnapshot snapshot, EventLeaderboardStatus status) {
        LeaderboardDefinition displayDefinition = def.toDisplayDefinition();
        BoardLayout.GridDimensions grid = computeBoardGrid(displayDefinition);
        int columns = grid.columns();
        int rows = grid.rows();
        int total = grid.capacity();
        ListTag lines = new ListTag();
        List<LeaderboardLineData> entries = buildEntries(snapshot, total);
        long displayRefreshEpochMs = Math.max(def.lastRefreshEpochMs, snapshot.calculatedAtEpochMs());

        for (int i = 0; i < total; i++) {
            if (i < entries.size()) {
                LeaderboardLineData line = entries.get(i);
                lines.add(StringTag.valueOf(formatLine(snapshot.type(), line.rank(), line.name(), line.value())));
            } else {
                lines.add(StringTag.valueOf(""));
            }
        }

        BlockPos anchorPos = computeAnchor(def.min, def.max, def.mountedFacing);
        CompoundTag payload = LeaderboardBoardEntity.buildPayload(
                def.displayKey(),
                def.facing,
                anchorPos,
                def.width(),
                def.height(),
                columns,
                rows,
                encodeTranslatable("cobblemon_leaderboards.event.board.title", def.displayName),
                encodeTranslatable(snapshot.type().translationKey()),
                "",
                lines
        );
        payload.put("style", def.boardStyle.toTag());
        payload.putString("displayType", def.mode.name());
        payload.putString("scope", def.scope.name());
        payload.putLong("lastRefreshEpochMs", displayRefreshEpochMs);
        payload.putLong("refreshIntervalMs", LeaderboardsConfig.refreshIntervalMs());
        payload.putBoolean("liveFooter", true);
        payload.putString("liveFooterMode", "event");
        payload.putString("eventStatus", status.name());
        payload.putLong("eventStartEpochMs", def.startEpochMs);
        payload.putLong("eventEndEpochMs", def.endEpochMs);
        return payload;
    }

    /**
     * The fixed instruction lines under a per-owner key, padded with empty strings or cut short to
     * fit the grid's capacity.
     */
    private static CompoundTag buildPreviewPayload(UUID owner, LeaderboardDefinition def, String title, String subtitle) {
        BoardLayout.GridDimensions grid = computeBoardGrid(def);
        int columns = grid.columns();
        int rows = grid.rows();
        int total = grid.capacity();
        ListTag lines = new ListTag();
        String[] previewLines = {
                encodeTranslatable("cobblemon_leaderboards.board.preview.line.preview_only"),
                encodeTranslatable("cobblemon_leaderboards.board.preview.line.mirror"),
                encodeTranslatable("cobblemon_leaderboards.board.preview.line.refacing"),
                encodeTranslatable("cobblemon_leaderboards.board.preview.line.remount"),
                encodeTranslatable("cobblemon_leaderboards.board.preview.line.resize"),
                encodeTranslatable("cobblemon_leaderboards.board.preview.line.move"),
                encodeTranslatable("cobblemon_leaderboards.board.preview.line.create"),
                encodeTranslatable("cobblemon_leaderboards.board.preview.line.hide")
        };
        // With capacity 6 only the first six instruction lines appear; with 12 the last four cells
        // are empty.
        for (int i = 0; i < total; i++) {
            lines.add(StringTag.valueOf(i < previewLines.length ? previewLines[i] : ""));
        }
        BlockPos anchorPos = computeAnchor(def.min, def.max, def.mountedFacing);
        CompoundTag payload = LeaderboardBoardEntity.buildPayload(
                "preview:" + owner,
                def.facing,
                anchorPos,
                def.width(),
                def.height(),
                columns,
                rows,
                encodeTranslatable("cobblemon_leaderboards.board.preview.title"),
                encodeTranslatable("cobblemon_leaderboards.board.preview.subtitle", subtitle),
                encodeTranslatable("cobblemon_leaderboards.board.preview.footer", LeaderboardsConfig.formatDurationMs(LeaderboardsConfig.previewDurationMs())),
                lines
        );
        payload.put("style", def.boardStyle.toTag());
        // Absolute expiry, read back by updateAndCleanupPreviews; liveFooter is false because that
        // pass rewrites the footer itself.
        payload.putLong("previewExpiresAt", System.currentTimeMillis() + LeaderboardsConfig.previewDurationMs());
        payload.putBoolean("liveFooter", false);
        return payload;
    }

    /**
     * Starts at the anchor block's centre and moves half the extra width along the face's right
     * axis and half the extra height up. It then moves 0.501 out along the face normal, just past
     * the block surface.
     */
    private static void applyBoardPosition(ArmorStand entity, LeaderboardDefinition def) {
        Direction face = def.mountedFacing;
        int w = def.width();
        int h = def.height();

        BlockPos anchorPos = computeAnchor(def.min, def.max, face);
        Vec3 normal = Vec3.atLowerCornerOf(face.getNormal()).normalize();
        Vec3 forward = normal.scale(0.501);
        // Each right axis runs away from the corner that computeAnchor picks, so the board spans
        // the region; vertical facings fall back to +x.
        Vec3 right = switch (face) {
            case NORTH -> new Vec3(1.0, 0.0, 0.0);
            case SOUTH -> new Vec3(-1.0, 0.0, 0.0);
            case EAST -> new Vec3(0.0, 0.0, 1.0);
            case WEST -> new Vec3(0.0, 0.0, -1.0);
            default -> new Vec3(1.0, 0.0, 0.0);
        };

        // For a NORTH face of width 3 and height 2 anchored at (10, 64, 5): the centre (10.5,
        // 64.5, 5.5) gains 1.0 in x, 0.5 in y and -0.501 in z, giving (11.5, 65.0, 4.999).
        Vec3 center = Vec3.atCenterOf(anchorPos)
                .add(right.scale((w - 1) * 0.5))
                .add(0.0, (h - 1) * 0.5, 0.0)
                .add(forward);
        entity.setPos(center.x, center.y, center.z);
    }

    /**
     * Discards every tagged marker with this key inside the box.
     */
    private static void removeBoardEntity(ServerLevel level, String key, AABB search) {
        for (ArmorStand entity : level.getEntitiesOfClass(ArmorStand.class, search)) {
            if (!entity.getTags().contains(ENTITY_TAG) || !BoardMarkerHelper.matchesKey(entity, key))
                continue;

            entity.discard();
        }
    }

    /**
     * Midpoint between the centres of the two corner blocks.
     */
    private static Vec3 displayCenter(LeaderboardDefinition def) {
        return Vec3.atCenterOf(def.min).add(Vec3.atCenterOf(def.max)).scale(0.5);
    }

    /**
     * Block counts are inclusive: x from 10 to 12 gives 3.
     */
    private static double displayWidth(LeaderboardDefinition def) {
        return Math.abs(def.max.getX() - def.min.getX()) + 1.0;
    }

    private static double displayHeight(LeaderboardDefinition def) {
        return Math.abs(def.max.getY() - def.min.getY()) + 1.0;
    }

    private static double displayDepth(LeaderboardDefinition def) {
        return Math.abs(def.max.getZ() - def.min.getZ()) + 1.0;
    }

    // Hologram text/positions
    private static void updateText(ServerLevel level, LeaderboardDefinition def, LeaderboardSnapshot snapshot, List<ArmorStand> displays) {
        // The header is slot 0; the list must already hold every slot, which reconciling with
        // spawning enabled ensures.
        ArmorStand header = displays.getFirst();
        setCustomNameIfChanged(header, ServerText.literal("cobblemon_leaderboards.hologram.header", ServerText.leaderboardType(snapshot.type())), true);

        // The body list can be shorter than visibleRows; the remaining rows are blanked and their
        // name tags hidden.
        List<MutableComponent> bodyLines = buildHologramComponents(snapshot, def.hologramLineCount);
        int visibleRows = computeHologramVisibleRows(def);
        for (int i = 0; i < visibleRows; i++) {
            ArmorStand armorStand = displays.get(i + 1);
            if (i < bodyLines.size()) {
                setCustomNameIfChanged(armorStand, bodyLines.get(i), true);
            } else {
                setCustomNameIfChanged(armorStand, Component.empty(), false);
            }
        }

        // The footer takes the slot right after the body rows.
        ArmorStand footer = displays.get(1 + visibleRows);
        setCustomNameIfChanged(footer, buildRefreshFooterComponent(level, def), true);
    }

    /**
     * Event version of updateText: the header carries the event name and the footer follows the
     * event status.
     */
    private static void updateEventText(ServerLevel level, EventLeaderboardDefinition def, LeaderboardSnapshot snapshot, EventLeaderboardStatus status, List<ArmorStand> displays) {
        ArmorStand header = displays.getFirst();
        setCustomNameIfChanged(header, ServerText.literal(
                "cobblemon_leaderboards.event.hologram.header",
                Component.literal(def.displayName),
                ServerText.leaderboardType(snapshot.type())
        ), true);

        List<MutableComponent> bodyLines = buildHologramComponents(snapshot, def.hologramLineCount);
        // The row count comes from the display definition, so it matches the slots reconciled
        // earlier.
        int visibleRows = computeHologramVisibleRows(def.toDisplayDefinition());
        for (int i = 0; i < visibleRows; i++) {
            ArmorStand armorStand = displays.get(i + 1);
            if (i < bodyLines.size()) {
                setCustomNameIfChanged(armorStand, bodyLines.get(i), true);
            } else {
                setCustomNameIfChanged(armorStand, Component.empty(), false);
            }
        }

        ArmorStand footer = displays.get(1 + visibleRows);
        setCustomNameIfChanged(footer, buildEventFooterComponent(level, def, status), true);
    }

    /**
     * Re-marks each line and moves it to its slot, so displaced stands return to place.
     */
    private static void updateTransformsHologram(LeaderboardDefinition def, List<ArmorStand> displays) {
        for (int lineIndex = 0; lineIndex < displays.size(); lineIndex++) {
            ArmorStand line = displays.get(lineIndex);
            // Re-mark each line with its slot index so later reconciliation can match it by key.
            HologramMarkerHelper.mark(line, def.key, def.scope, lineIndex);
            setTransform(line, hologramLinePosition(def, lineIndex), Direction.SOUTH);
        }
    }

    /**
     * Slot i sits (visibleRows + 2 - i) steps of 0.25 above def.min, and a floor of one step keeps
     * it above the base. With 5 rows, the header is at 1.75, the body rows run from 1.5 down to
     * 0.5, and the footer (index 6) is at 0.25.
     */
    private static Vec3 hologramLinePosition(LeaderboardDefinition def, int lineIndex) {
        int visibleRows = computeHologramVisibleRows(def);
        // Slot zero is the header at the top; each later slot sits one step lower.
        Vec3 base = new Vec3(def.min.getX() + 0.5, def.min.getY(), def.min.getZ() + 0.5);
        int verticalStep = lineIndex == 0 ? visibleRows + 2 : (visibleRows + 2 - lineIndex);
        return base.add(0.0, Math.max(1, verticalStep) * 0.25, 0.0);
    }

    private static void setTransform(ArmorStand as, Vec3 pos, Direction facing) {
        // Teleports the stand to the slot and zeroes both rotations.
        as.teleportTo(pos.x, pos.y, pos.z);
        as.setYRot(0f);
        as.setXRot(0f);
    }

    // Formatting
    private static List<LeaderboardLineData> buildEntries(LeaderboardSnapshot snapshot, int requestedCount) {
        // A negative request becomes zero entries.
        int total = Math.max(0, requestedCount);
        List<LeaderboardLineData> entries = new ArrayList<>(total);

        // Debug mode ignores the snapshot and returns exactly total rows, named with a two-digit
        // rank and given descending values; total 3 gives Player01 21, Player02 14, Player03 7.
        if (debugFakeEntriesEnabled()) {
            for (int i = 0; i < total; i++) {
                int rank = i + 1;
                String name = "Player" + (rank < 10 ? ("0" + rank) : rank);
                BigInteger value = BigInteger.valueOf((total - i) * 7L);
                entries.add(new LeaderboardLineData(rank, name, value));
            }

            return entries;
        }

        // Takes the snapshot's first entries in list order and ranks them by position, so equal
        // values still get different ranks.
        int limit = Math.min(total, snapshot.entries().size());
        for (int i = 0; i < limit; i++) {
            LeaderboardEntry entry = snapshot.entries().get(i);
            entries.add(new LeaderboardLineData(i + 1, entry.name(), entry.value()));
        }

        return entries;
    }

    /**
     * Up to 10 lines hold one entry each; above that, two columns where row r pairs entry r with
     * entry rows + r.
     */
    private static List<MutableComponent> buildHologramComponents(LeaderboardSnapshot snapshot, int requestedCount) {
        int lineCount = LeaderboardDefinition.clampHologramLineCount(requestedCount);
        List<LeaderboardLineData> entries = buildEntries(snapshot, lineCount);
        List<MutableComponent> lines = new ArrayList<>();

        if (lineCount <= 10) {
            for (LeaderboardLineData entry : entries) {
                lines.add(formatLineComponent(snapshot.type(), entry));
            }

            return lines;
        }

        // 15 lines give 8 rows: row 0 shows #1 and #9, and row 7 shows only #8, because index 15
        // is past the end.
        int rows = (lineCount + 1) / 2;
        for (int row = 0; row < rows; row++) {
            MutableComponent line = Component.empty();

            if (row < entries.size()) {
                line.append(formatLineComponent(snapshot.type(), entries.get(row)));
            }

            int rightIndex = rows + row;
            if (rightIndex < entries.size()) {
                // The separator appears only between two entries, never before a lone right-hand
                // entry.
                if (!line.getString().isEmpty()) {
                    line.append(Component.literal("   |   ").withStyle(ChatFormatting.DARK_GRAY));
                }
                line.append(formatLineComponent(snapshot.type(), entries.get(rightIndex)));
            }

            // Empty rows are dropped, so with few entries the result can be shorter than the row
            // count.
            if (!line.getString().isEmpty()) {
                lines.add(line);
            }
        }

        return lines;
    }

    /**
     * Ranks 1 to 3 get their own colours, the third a fixed RGB value; other ranks keep the
     * default style.
     */
    private static MutableComponent formatLineComponent(LeaderboardType type, LeaderboardLineData entry) {
        MutableComponent text = Component.literal(formatLine(type, entry.rank(), entry.name(), entry.value()));

        if (entry.rank() == 1) {
            return text.withStyle(ChatFormatting.GOLD);
        } else if (entry.rank() == 2) {
            return text.withStyle(ChatFormatting.GRAY);
        } else if (entry.rank() == 3) {

            return text.withStyle(Style.EMPTY.withColor(0xCD7F32));
        }

        return text;
    }

    /**
     * Rank 1 and name Player01 give "#1 Player01 : " followed by the type's formatted value.
     */
    private static String formatLine(LeaderboardType type, int rank, String name, BigInteger value) {
        return "#" + rank + " " + name + " : " + type.formatValue(value);
    }

    /**
     * Turns block corners into a box covering whole blocks: the max side gets +1, so a single
     * block at (0,0,0) spans 0 to 1 on each axis.
     */
    private static AABB aabbFrom(BlockPos a, BlockPos b) {
        int minX = Math.min(a.getX(), b.getX());
        int minY = Math.min(a.getY(), b.getY());
        int minZ = Math.min(a.getZ(), b.getZ());
        int maxX = Math.max(a.getX(), b.getX()) + 1;
        int maxY = Math.max(a.getY(), b.getY()) + 1;
        int maxZ = Math.max(a.getZ(), b.getZ()) + 1;
        return new AABB(new Vec3(minX, minY, minZ), new Vec3(maxX, maxY, maxZ));
    }

    /**
     * True when any player in the level is within radius of the region's centre, where radius is
     * 192 plus the largest extent. Extents of 3, 2 and 1 give 195, compared against the squared
     * distance 38025 so no square root is needed.
     */
    public static boolean shouldRefreshDisplays(ServerLevel level, LeaderboardDefinition def) {
        Vec3 center = Vec3.atCenterOf(def.min).add(Vec3.atCenterOf(def.max)).scale(0.5);
        double width = Math.abs(def.max.getX() - def.min.getX()) + 1.0;
        double height = Math.abs(def.max.getY() - def.min.getY()) + 1.0;
        double depth = Math.abs(def.max.getZ() - def.min.getZ()) + 1.0;
        double radius = ACTIVE_REFRESH_RANGE_BLOCKS + Math.max(width, Math.max(height, depth));
        double maxDistanceSquared = radius * radius;

        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(center) <= maxDistanceSquared) {
                return true;
            }
        }

        return false;
    }

    private static AABB fullLevelBox() {
        // Box wide enough to cover the whole level, used by the one-time preview scan.
        return new AABB(-3.0E7, -1024.0, -3.0E7, 3.0E7, 4096.0, 3.0E7);
    }

    /**
     * Requests every chunk column in the region's x/z span; shifting right by 4 floors block
     * coordinates to chunk coordinates, so x = -1 falls in chunk -1.
     */
    private static void ensureDisplayChunksLoaded(ServerLevel level, LeaderboardDefinition def) {
        int minX = Math.min(def.min.getX(), def.max.getX());
        int minZ = Math.min(def.min.getZ(), def.max.getZ());
        int maxX = Math.max(def.min.getX(), def.max.getX());
        int maxZ = Math.max(def.min.getZ(), def.max.getZ());

        int minChunkX = minX >> 4;
        int minChunkZ = minZ >> 4;
        int maxChunkX = maxX >> 4;
        int maxChunkZ = maxZ >> 4;

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                level.getChunk(chunkX, chunkZ);
            }
        }
    }

    /**
     * Also marks the dimension as hydrated; showBoardPreview has already hydrated it through
     * clearBoardPreview.
     */
    private static void trackPreview(ServerLevel level, UUID previewId) {
        previewIds(level).add(previewId);
        hydratedPreviewLevels.add(level.dimension());
    }

    /**
     * Tries each tag other than PREVIEW_TAG as a UUID and skips tags that do not parse. The first
     * tag that parses decides, and an offline owner yields null, which makes cleanup discard the
     * preview.
     */
    private static ServerPlayer resolvePreviewOwner(ServerLevel level, Entity entity) {
        for (String tag : entity.getTags()) {
            if (PREVIEW_TAG.equals(tag)) {
                continue;
            }

            try {
                UUID ownerId = UUID.fromString(tag);
                return level.getServer().getPlayerList().getPlayer(ownerId);
            } catch (IllegalArgumentException ignored) {

            }
        }

        return null;
    }

    /**
     * Creates the set for a dimension on first access, so callers always receive the live, mutable
     * set.
     */
    private static Set<UUID> previewIds(ServerLevel level) {
        return previewIdsByLevel.computeIfAbsent(level.dimension(), ignored -> new HashSet<>());
    }

    /**
     * Runs once per dimension, since add returns false once the dimension is recorded. The first
     * call scans the whole level for preview stands with a payload, so previews from before a
     * restart are tracked again.
     */
    private static void hydratePreviews(ServerLevel level) {
        ResourceKey<Level> dimension = level.dimension();
        if (!hydratedPreviewLevels.add(dimension)) {
            return;
        }

        Set<UUID> previewIds = previewIds(level);
        for (ArmorStand entity : level.getEntitiesOfClass(ArmorStand.class, fullLevelBox())) {
            if (!entity.getTags().contains(PREVIEW_TAG) || BoardMarkerHelper.getPayload(entity) == null) {
                continue;
            }

            previewIds.add(entity.getUUID());
        }
    }

    // Anchor and small helpers
    private static BlockPos computeAnchor(BlockPos min, BlockPos max, Direction facing) {
        int minX = Math.min(min.getX(), max.getX());
        int minY = Math.min(min.getY(), max.getY());
        int minZ = Math.min(min.getZ(), max.getZ());
        int maxX = Math.max(min.getX(), max.getX());
        int maxZ = Math.max(min.getZ(), max.getZ());
        // SOUTH starts at max x and WEST at max z because their right axes point toward negative x
        // and z; the other facings use the minimum corner.
        return switch (facing) {
            case SOUTH -> new BlockPos(maxX, minY, minZ);
            case WEST -> new BlockPos(minX, minY, maxZ);
            default -> new BlockPos(minX, minY, minZ);
        };
    }

    private static Component buildRefreshFooterComponent(ServerLevel level, LeaderboardDefinition def) {
        // Global-scope displays use the network database's footer when a server is present; the
        // other cases show the time since the last refresh and until the next.
        if (def.scope == LeaderboardScope.GLOBAL) {
            if (level.getServer() != null) {
                return NetworkDatabaseService.get()
                        .buildPermanentFooter(level.getServer(), def.type);
            }
        }

        long lastRefreshEpochMs = def.lastRefreshEpochMs;
        long now = System.currentTimeMillis();
        long interval = LeaderboardsConfig.refreshIntervalMs();
        String every = LeaderboardsConfig.formatDurationMs(interval);

        // A non-positive timestamp means no refresh has happened yet.
        if (lastRefreshEpochMs <= 0L) {
            return ServerText.literal("cobblemon_leaderboards.footer.never", every);
        }

        // With an interval of 300000 and a last refresh 120000 ms ago, the next refresh is in
        // 180000; once overdue, the countdown stays at 0.
        long since = Math.max(0L, now - lastRefreshEpochMs);
        long nextIn = Math.max(0L, interval - since);
        String sinceText = LeaderboardsConfig.formatDurationMs(since);
        String nextText = LeaderboardsConfig.formatDurationMs(nextIn);

        return ServerText.literal("cobblemon_leaderboards.footer.updated", sinceText, nextText, every);
    }

    private static String encodeRefreshFooter(long lastRefreshEpochMs) {
        long now = System.currentTimeMillis();
        long interval = LeaderboardsConfig.refreshIntervalMs();
        String every = LeaderboardsConfig.formatDurationMs(interval);

        if (lastRefreshEpochMs <= 0L) {
            return encodeTranslatable("cobblemon_leaderboards.footer.never", every);
        }

        long since = Math.max(0L, now - lastRefreshEpochMs);
        long nextIn = Math.max(0L, interval - since);
        return encodeTranslatable(
                "cobblemon_leaderboards.footer.updated",
                LeaderboardsConfig.formatDurationMs(since),
                LeaderboardsConfig.formatDurationMs(nextIn),
                every
        );
    }

    private static Component buildEventFooterComponent(ServerLevel level, EventLeaderboardDefinition def, EventLeaderboardStatus status) {
        // Countdowns are clamped at zero, so a planned event past its start time shows 0 until its
        // status changes.
        long now = System.currentTimeMillis();
        return switch (status) {
            case PLANNED -> ServerText.literal(
                    "cobblemon_leaderboards.event.footer.planned",
                    LeaderboardsConfig.formatCompactDurationMs(Math.max(0L, def.startEpochMs - now))
            );
            case ACTIVE -> ServerText.literal(
                    "cobblemon_leaderboards.event.footer.active",
                    LeaderboardsConfig.formatCompactDurationMs(Math.max(0L, def.endEpochMs - now))
            );
            case ENDED -> ServerText.literal("cobblemon_leaderboards.event.footer.ended");
            case DISABLED -> ServerText.literal("cobblemon_leaderboards.event.footer.disabled");
        };
    }

    private static String encodeEventFooter(EventLeaderboardDefinition def, EventLeaderboardStatus status) {
        long now = System.currentTimeMillis();
        return switch (status) {
            case PLANNED -> encodeTranslatable(
                    "cobblemon_leaderboards.event.footer.planned",
                    LeaderboardsConfig.formatCompactDurationMs(Math.max(0L, def.startEpochMs - now))
            );
            case ACTIVE -> encodeTranslatable(
                    "cobblemon_leaderboards.event.footer.active",
                    LeaderboardsConfig.formatCompactDurationMs(Math.max(0L, def.endEpochMs - now))
            );
            case ENDED -> encodeTranslatable("cobblemon_leaderboards.event.footer.ended");
            case DISABLED -> encodeTranslatable("cobblemon_leaderboards.event.footer.disabled");
        };
    }

    private static String encodeTranslatable(String key, Object... args) {
        // Key k with the arguments 5m and null gives "tr:k|5m|"; a null argument becomes an empty
        // segment.
        StringBuilder builder = new StringBuilder(TRANSLATABLE_PREFIX).append(key);
        for (Object arg : args) {
            builder.append('|').append(arg == null ? "" : arg);
        }
        return builder.toString();
    }

    /**
     * Writes the name and the visibility only when they differ, so repeating an update with the
     * same text changes nothing on the entity.
     */
    private static void setCustomNameIfChanged(ArmorStand armorStand, Component component, boolean visible) {
        if (!Objects.equals(armorStand.getCustomName(), component)) {
            armorStand.setCustomName(component);
        }
        if (armorStand.isCustomNameVisible() != visible) {
            armorStand.setCustomNameVisible(visible);
        }
    }

    public static boolean debugFakeEntriesEnabled() {
        return debugFakeEntriesEnabled;
    }

    /**
     * Takes effect on the next buildEntries call, that is, the next display update.
     */
    public static void setDebugFakeEntriesEnabled(boolean enabled) {
        debugFakeEntriesEnabled = enabled;
    }

    /**
     * Rank, name and value for one rendered line.
     */
    private record LeaderboardLineData(int rank, String name, BigInteger value) {}
}
