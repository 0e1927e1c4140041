package net.alrinix.cobblemonleaderboards.client;

import java.util.function.ToIntFunction;

import net.alrinix.cobblemonleaderboards.service.LeaderboardService;

/**
 * Layout numbers for wall boards, shared by the server (grid size) and the client renderer. All
 * sizes are in board pixels, 128 per block; scales multiply the font's 9 px line height.
 */
public final class BoardLayout {
    private static final int MAX_COLUMNS = 3;
    private static final int ROWS_PER_BLOCK = 5;

    private BoardLayout() {
    }

    /**
     * One column per block of width, at most three, and five rows per block of height less two
     * for the header and footer; rows are then cut so the capacity stays within MAX_ENTRIES.
     * For example 2x2 gives 2 x 8 and 5x5 gives 3 x 10.
     */
    public static GridDimensions maxGridForBoard(int widthBlocks, int heightBlocks) {
        int columns = Math.max(1, Math.min(MAX_COLUMNS, widthBlocks));
        int rows = Math.max(1, heightBlocks * ROWS_PER_BLOCK - 2);
        rows = Math.min(rows, Math.max(1, LeaderboardService.MAX_ENTRIES / columns));
        return new GridDimensions(columns, rows);
    }

    public static int padX(int width) {
        return 8 + 4 * width;
    }

    public static int padTop(int height) {
        return 8 + 4 * height;
    }

    public static int padBottom(int height) {
        return 6 + 3 * height;
    }

    /** 1.8 on a one-block board, 5.0 on a five-block one. */
    public static float headerMaxScale(int height) {
        return 1.0f + 0.8f * height;
    }

    public static float footerMaxScale(int height) {
        return 0.8f + 0.35f * height;
    }

    /** Keeps body text readable on crowded boards and not oversized on sparse ones. */
    public static float clampBodyScale(float scale) {
        return Math.max(0.5f, Math.min(3.0f, scale));
    }

    public static int columnInnerPadding(int width) {
        return 4 + 2 * width;
    }

    /**
     * A footer that fits stays on one line. Otherwise it is split at the space that makes the
     * wider of the two lines as narrow as possible; text without spaces stays on one line.
     * A null or blank footer gives no lines.
     */
    public static FooterLines splitFooter(String footer, ToIntFunction<String> textWidth, float maxWidthPx) {
        if (footer == null || footer.isBlank()) {
            return new FooterLines("", "", 0);
        }
        String text = footer.trim();
        if (textWidth.applyAsInt(text) <= maxWidthPx) {
            return new FooterLines(text, "", 1);
        }
        int bestSplit = -1;
        int bestWidth = Integer.MAX_VALUE;
        for (int i = text.indexOf(' '); i >= 0; i = text.indexOf(' ', i + 1)) {
            int width = Math.max(textWidth.applyAsInt(text.substring(0, i).trim()),
                    textWidth.applyAsInt(text.substring(i + 1).trim()));
            if (width < bestWidth) {
                bestWidth = width;
                bestSplit = i;
            }
        }
        if (bestSplit < 0) {
            return new FooterLines(text, "", 1);
        }
        return new FooterLines(text.substring(0, bestSplit).trim(), text.substring(bestSplit + 1).trim(), 2);
    }

    public record GridDimensions(int columns, int rows) {
        public int capacity() {
            return columns * rows;
        }
    }

    /** first and second are "" when unused; lineCount is 0, 1 or 2. */
    public record FooterLines(String first, String second, int lineCount) {
    }
}
