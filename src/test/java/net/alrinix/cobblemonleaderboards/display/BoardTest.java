/*
 * Tests wall-board placement with the wand. Selecting two corners shows a preview board, "preview
 * clear" removes it, and creation turns a valid selection into one marker stand. A preview expires
 * at its stored time or when its owner leaves. Board markers are read back as NBT compounds, and
 * expiry is forced by editing the preview stand's payload and letting the periodic update run.
 */
package net.alrinix.cobblemonleaderboards.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.alrinix.cobblemonleaderboards.DisplayServerTest;
import net.alrinix.cobblemonleaderboards.item.WandItemHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class BoardTest extends DisplayServerTest {
    /**
     * Reply to create when no complete selection exists; two tests expect it.
     */
    private static final String NO_SELECTION = "Select the board area first: use the leaderboard wand on two opposite corners of a wall.";

    @Test
    void wandSelectionPreviewsAndPlacesOneMarker() {
        run("join Steve 20 64 8 op");
        as("Steve", "leaderboard wand");
        assertTrue(WandItemHelper.isWand(launcher.player("Steve").getMainHandItem()));
        select("20 64 5 south", "22 65 5 south");
        CompoundTag preview = boards().getFirst();
        // The preview board's key is "preview:" followed by the owner's UUID.
        assertEquals("preview:" + launcher.player("Steve").getUUID(), preview.getString("key"));
        assertTrue(run("render Steve").containsAll(List.of("text \"Board Preview\" color=#FFD54F", "text \"3x2 south\" color=#B0BEC5")));

        assertEquals(List.of("Board preview hidden and wand selection cleared."), as("Steve", "leaderboard preview clear"));
        assertEquals(List.of(), boards());
        assertEquals(List.of(), run("render Steve"));
        // Clearing also drops the wand selection, so create fails until corners are chosen again.
        assertEquals(List.of(NO_SELECTION), as("Steve", "leaderboard create b battles board"));

        select("20 64 5 south", "22 65 5 south");
        assertEquals(List.of("Created leaderboard 'b' (battles_won, board, local)."), as("Steve", "leaderboard create b battles board"));
        CompoundTag board = boards().getFirst();
        assertEquals(1, boards().size());
        // Corners x 20..22 and y 64..65 give width 3 and height 2.
        assertEquals(List.of("b", 3, 2), List.of(board.getString("key"), board.getInt("width"), board.getInt("height")));
        // Centred on the wall, just outside the clicked south face.
        assertEquals(new Vec3(21.5, 65.0, 6.001), level().getEntity(def("b").displayEntityIds.getFirst()).position());
    }

    @Test
    void boardNeedsAFullWallSelectionAndACapableClientNear() {
        run("join Steve 20 64 8 op");
        as("Steve", "leaderboard wand");
        // A single clicked corner is not yet a selection.
        run("use Steve 20 64 5 south");
        assertEquals(List.of(NO_SELECTION), as("Steve", "leaderboard create b battles board"));
        // The second corner is off the plane z = 5 of the first clicked face, so it is refused, no
        // preview appears and create reports the bad selection.
        assertTrue(run("use Steve 22 65 7 south").contains("[to Steve] Both corners must lie on one wall, in the plane of the first clicked face. Use the wand again to start over."));
        assertEquals(List.of(), boards());
        assertEquals(List.of("Your wand selection does not lie flat on one wall."), as("Steve", "leaderboard create b battles board"));

        select("20 64 5 south", "20 65 5 south");
        // With no capable client near, the board definition is still created but no marker is
        // spawned.
        launcher.player("Steve").teleportTo(1000, 64, 1000);
        as("Steve", "leaderboard create far battles board");
        assertNotNull(def("far"));
        assertEquals(List.of(), boards());
    }

    /** Moves the preview's expiry to now plus inMs, then lets the 20-tick preview update run. */
    private void expireIn(long inMs) {
        // Finds the preview stand by its tag; orElseThrow fails the test if there is none.
        ArmorStand preview = stands().stream().filter(s -> s.getTags().contains(DisplayManager.PREVIEW_TAG)).findFirst().orElseThrow();
        CompoundTag payload = BoardMarkerHelper.getPayload(preview);
        payload.putLong("previewExpiresAt", System.currentTimeMillis() + inMs);
        BoardMarkerHelper.setPayload(preview, payload);
        tick(20);
    }

    @Test
    void previewCountsDownExpiresAndGoesWithItsOwner() {
        run("join Steve 20 64 8 op");
        run("join Alex 20 64 9");
        tick(1); // startup clean-up would take the preview
        as("Steve", "leaderboard wand");
        select("20 64 5 south", "22 65 5 south");
        // 65 400 ms ahead is expected to render as "1m 4s" or "1m 5s", depending on rounding and
        // the time that passes before the update.
        expireIn(65_400);
        assertTrue(boards().getFirst().getString("footer").matches("tr:cobblemon_leaderboards\\.board\\.preview\\.footer\\|1m [45]s"));
        // An expiry already in the past removes the preview on the next update.
        expireIn(-1);
        assertEquals(List.of(), boards());

        select("20 64 5 south", "22 65 5 south");
        assertEquals(1, boards().size());
        run("leave Steve");
        // Once its owner leaves, the preview is gone after the next 20-tick update, before its
        // expiry.
        tick(20);
        assertEquals(List.of(), boards());
    }
}
