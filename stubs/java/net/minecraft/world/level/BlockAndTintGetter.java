// Stand-in for Minecraft's BlockAndTintGetter (not the real library): the light a renderer reads.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter extends BlockGetter {
    /** The stand-in world has no blocks, so every position is under open sky. */
    default boolean canSeeSky(BlockPos pos) {
        return true;
    }
}
