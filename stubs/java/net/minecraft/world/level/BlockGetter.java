// Stand-in for Minecraft's BlockGetter (not the real library): a readable block area; the stand-in world has no blocks.
package net.minecraft.world.level;

public interface BlockGetter {
}
