package net.alrinix.cobblemonleaderboards.state;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Process-wide state: whether CobbleDollars is loaded and each player's wand selection. The map is
 * concurrent because the client and server threads of one game both reach it.
 */
public final class ModState {
    private static volatile boolean cobbleDollarsLoaded;
    private static final Map<UUID, WandSelection> SELECTIONS = new ConcurrentHashMap<>();

    private ModState() {
    }

    public static void setCobbleDollarsLoaded(boolean loaded) {
        cobbleDollarsLoaded = loaded;
    }

    public static boolean isCobbleDollarsLoaded() {
        return cobbleDollarsLoaded;
    }

    /** Wand selections by player UUID. */
    public static Map<UUID, WandSelection> selections() {
        return SELECTIONS;
    }

    /**
     * A board area picked with the wand. {@code face} is the face clicked for the first corner;
     * {@code second} stays null until the second use.
     */
    public record WandSelection(String dimension, BlockPos first, BlockPos second, Direction face) {
        public boolean isComplete() {
            return second != null;
        }
    }
}
