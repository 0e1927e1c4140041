/*
 * Exercises the client side of board displays. It checks the capability flag kept for each joined
 * client, and the rendered frame of a board filled with fake ranking rows. Each render test joins
 * an op holding the wand, switches fake entries on for the body and off in finally, selects two
 * wall corners, creates a "battles" board and renders one frame. It then checks the textured quad,
 * the header texts and colours, the ranked rows in column order, the footer and the text
 * orientation for each facing.
 */
package net.alrinix.cobblemonleaderboards.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import net.alrinix.cobblemonleaderboards.DisplayServerTest;
import net.alrinix.cobblemonleaderboards.service.ClientBoardCapabilityTracker;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Text;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Vertex;
import net.minecraft.server.level.ServerPlayer;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class ClientTest extends DisplayServerTest {
    /**
     * In Java the doubled backslashes give \d and \|. The footer must read "Updated", one digit,
     * "s ago", then "next in" either 5m or 4m 50 to 59 s, then "every 5m".
     */
    private static final String FOOTER = "Updated \\ds ago \\| next in (5m|4m 5\\ds) \\| every 5m";

    @Test
    void joiningClientIsBoardCapableUntilItLeaves() {
        run("join Steve 0 64 0");
        ServerPlayer first = launcher.player("Steve");
        // Leaving clears the flag for that player object; the rejoin creates a new player object,
        // which must be flagged again.
        assertTrue(ClientBoardCapabilityTracker.isSupported(first));
        run("leave Steve");
        assertFalse(ClientBoardCapabilityTracker.isSupported(first));
        run("join Steve 0 64 0");
        assertTrue(ClientBoardCapabilityTracker.isSupported(launcher.player("Steve")));
    }

    /** Steve, holding the wand, sees fake rows while body runs. */
    private void withFakeRows(Runnable body) {
        run("join Steve 20 64 8 op");
        as("Steve", "leaderboard wand");
        // Fake entries are a server-wide debug switch, so finally turns it off even when the body
        // fails.
        run("leaderboard debug fake_entries true");
        try {
            body.run();
        } finally {
            run("leaderboard debug fake_entries false");
        }
    }

    /** Places a board with fake rows over that wall and returns the texts of one frame. */
    private List<Text> draw(String key, String first, String second) {
        select(first, second);
        as("Steve", "leaderboard create " + key + " battles board");
        run("render Steve");
        return launcher.lastFrame().texts();
    }

    private static Vector3f at(Text text) {
        // Passing the origin through the text's pose matrix gives the text's world position.
        return text.pose().transformPosition(new Vector3f());
    }

    private static List<String> ranked(List<Text> texts) {
        return texts.stream().map(Text::text).filter(t -> t.startsWith("#")).toList();
    }

    private static List<String> footer(List<Text> texts) {
        // Footer texts are told apart by their RGB colour, with the alpha byte masked off.
        return texts.stream().filter(t -> (t.color() & 0xFFFFFF) == 0x90A4AE).map(Text::text).toList();
    }

    @Test
    void drawsQuadHeaderColumnsAndFooter() {
        withFakeRows(() -> {
            // Corners x 20..22 and y 64..65 on the south face give a board 3 wide and 2 high.
            List<Text> texts = draw("b", "20 64 5 south", "22 65 5 south");
            List<Vertex> quad = launcher.lastFrame().vertices();
            // One quad of four vertices; edge lengths 3 and 2 match the wall size, and the texture
            // name carries the same 3x2.
            assertEquals(4, quad.size());
            assertTrue(quad.getFirst().renderType().toString().contains("cobblemon_leaderboards:textures/entity/leaderboard_board_3x2.png"));
            assertEquals(3f, quad.get(0).position().distance(quad.get(1).position()), 1e-4);
            assertEquals(2f, quad.get(1).position().distance(quad.get(2).position()), 1e-4);

            assertEquals(List.of("Leaderboard", "Battles Won"), texts.subList(0, 2).stream().map(Text::text).toList());
            assertEquals(List.of(0xFFD54F, 0xB0BEC5), texts.subList(0, 2).stream().map(Text::color).toList());
            // 24 fake rows fit on a 3x2 board. Row r is named PlayerNN with value (25 - r) * 7, so
            // #1 shows 168 and #24 shows 7.
            assertEquals(IntStream.rangeClosed(1, 24).mapToObj(r -> String.format("#%d Player%02d : %d", r, r, (25 - r) * 7)).toList(),
                ranked(texts));
            // Ranks 1 to 3 each get their own colour, distinct from the colour of #4.
            assertEquals(List.of(0xFFAA00, 0xAAAAAA, 0xCD7F32, 0xFFFFFF), texts.subList(2, 6).stream().map(Text::color).toList());
            // Columns fill top to bottom: #9 heads the second column, level with #1.
            Vector3f first = at(texts.get(2));
            assertTrue(at(texts.get(3)).y < first.y);
            // Texts 2 and 10 are #1 and #9, so each column holds eight rows on this board.
            assertEquals(first.y, at(texts.get(10)).y, 1e-4);
            assertTrue(at(texts.get(10)).x > first.x);
            assertTrue(texts.getLast().text().matches(FOOTER), texts.getLast().text());
            assertEquals(1, footer(texts).size());
            // Translation keys stored with a "tr:" prefix must never reach the frame in raw form.
            assertTrue(texts.stream().noneMatch(t -> t.text().startsWith("tr:")));
        });
    }

    @Test
    void gridCapacityAndFooterSplitFollowTheBoardSize() {
        withFakeRows(() -> {
            // Both corners on one block give a 1x1 board; 3 rows fit, and the footer wraps onto
            // two texts that still match the pattern when joined with a space.
            List<Text> small = draw("small", "20 64 5 south", "20 64 5 south");
            assertEquals(3, ranked(small).size());
            List<String> split = footer(small);
            assertEquals(2, split.size());
            assertTrue((split.get(0) + " " + split.get(1)).matches(FOOTER), split.toString());

            as("Steve", "leaderboard remove small");
            // A 5x5 wall holds 30 rows, with the footer back on one line.
            List<Text> large = draw("large", "30 64 5 south", "34 68 5 south");
            assertEquals(30, ranked(large).size());
            assertEquals(1, footer(large).size());
        });
    }

    @Test
    void textFacesOutOfTheClickedFaceAndReadsLeftToRight() {
        withFakeRows(() -> {
            for (Direction face : List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST)) {
                Vec3i n = face.getNormal();
                // The second corner moves one block along the wall: along x for north and south
                // faces, whose normal is along z, and along z for east and west faces.
                String second = n.getX() == 0 ? "21 64 5 " : "20 64 6 ";
                List<Text> texts = draw(face.getName(), "20 64 5 " + face.getName(), second + face.getName());
                Vector3f centre = new Vector3f();
                launcher.lastFrame().vertices().forEach(v -> centre.add(v.position()));
                // The average of the quad's four corners is the board's centre.
                centre.mul(0.25f);
                // 2x1: three rows a column, so #4 heads the second column, to the viewer's right.
                Vector3f first = at(texts.get(2));
                // The first row's offset from the centre must point along the face normal, so the
                // text sits in front of the clicked face.
                assertTrue(first.sub(centre, new Vector3f()).dot(n.getX(), 0, n.getZ()) > 0, face + ": text behind the board");
                // (n.z, 0, -n.x) is the normal turned a quarter turn; for south, (0, 0, 1) gives
                // (1, 0, 0). Going from #1 to #4 must move that way, to the viewer's right.
                assertTrue(at(texts.get(5)).sub(first).dot(n.getZ(), 0, -n.getX()) > 0, face + ": columns mirrored");
                // Each face's board is removed before the next one, so the four boards, all on the
                // same blocks, never overlap.
                as("Steve", "leaderboard remove " + face.getName());
            }
        });
    }
}
