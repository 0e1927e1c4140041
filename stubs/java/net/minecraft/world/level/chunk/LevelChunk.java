// Stand-in for Minecraft's LevelChunk (not the real library): a loaded 16x16 column, no blocks kept.
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
