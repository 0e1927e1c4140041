// Stand-in for Minecraft's LevelRenderer (not the real library): just the packed light lookup.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public class LevelRenderer {
    /** Packed light (block light << 4 | sky light << 20); the stand-in world has daylight and no block light. */
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        int skyLight = level.canSeeSky(pos) ? 15 : 0;
        int blockLight = 0;
        return blockLight << 4 | skyLight << 20;
    }
}
